/*
 * Turns a device's privacy mask on or off by sending a PUT with an XML HardwareService document to
 * the ISAPI endpoint. doInBackground builds the body from its boolean parameter, takes the access
 * token from EZGlobalSDK and the serial from the HikDevice, and runs the call synchronously on the
 * background thread. onPostExecute chooses the failure callback only when an IOException was
 * stored.
 */
package com.welvera.camera.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.welvera.camera.models.HikDevice;
import com.videogo.openapi.EZGlobalSDK;

import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.PUT;

public class InPrivateTask extends AsyncTask<Boolean, Void, Boolean> {

    private Exception e;
    private TaskResult listener;
    private HikDevice device;

    // The setting hik.isapi.url can point the ISAPI service elsewhere.
    private final String url = System.getProperty("hik.isapi.url", "https://ieuopen.ezvizlife.com/api/hikvision/ISAPI/");

    public InPrivateTask(HikDevice device, TaskResult listener) {
        this.device = device;
        this.listener = listener;
    }

    public interface TaskResult {
        void onInPrivateSuccess(Boolean privateEnabled);

        void onInPrivateFail(Exception e);
    }

    @Override
    protected Boolean doInBackground(Boolean... params) {
        // The value is concatenated into the XML, so the element reads true or false, and a null
        // Boolean writes "null".
        Boolean privateEnable = params[0];

        // The body also sets the IR light to open and rotation to false, so every update writes
        // those values as well.
        String body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" +
                "<HardwareService version=\"2.0\" xmlns=\"http://www.hikvision.com/ver20/XMLSchema\">\n" +
                "<IrLightSwitch>\n" +
                "<mode>open</mode>\n" +
                "</IrLightSwitch>\n" +
                "<enablePrivateMask>" + privateEnable + "</enablePrivateMask>\n" +
                "<enableRotate>false</enableRotate>\n" +
                "</HardwareService>";

        // BASIC keeps the access token header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .build();

        RetrofitService service = retrofit.create(RetrofitService.class);
        // The body is sent as text/xml, matching the Content-Type that the interface annotation
        // sets.
        RequestBody bodyRequest = RequestBody.create(MediaType.parse("text/xml"), body);
        Call<ResponseBody> call = service.update(EZGlobalSDK.getInstance().getEZAccessToken().getAccessToken(), device.getSerial(), bodyRequest);
        try {
            Response<ResponseBody> response = call.execute();
            if (response.isSuccessful()) {
                ResponseBody responseBody = response.body();
                // Reading the body with string() consumes it and closes it; the content itself is
                // discarded.
                responseBody.string();
                return true;
            } else {
                Log.d("Retrofit", response.message());
            }


        } catch (IOException networkException) {
            this.e = networkException;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Boolean privateEnabled) {
        super.onPostExecute(privateEnabled);

        if (this.e == null) {
            listener.onInPrivateSuccess(privateEnabled);
        } else {
            listener.onInPrivateFail(this.e);
        }
    }

    /**
     * Uses the same headers and path as the read in GetInPrivateTask, but sends a PUT with the XML
     * body.
     */
    interface RetrofitService {
        @Headers({"Content-Type: text/xml"})
        @PUT("System/Hardware")
        Call<ResponseBody> update(@Header("EZO-AccessToken") String accessToken, @Header("EZO-DeviceSerial") String deviceId, @Body RequestBody body);
    }

}

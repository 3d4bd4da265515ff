/*
 * Reads a device's hardware settings from the ISAPI endpoint and reports whether its privacy mask
 * is enabled. doInBackground builds a Retrofit client whose XML converter maps the response to
 * Hardware, then enqueues the GET. Because the call is enqueued, doInBackground returns null at
 * once and onPostExecute has nothing to do. The listener is called only from the Retrofit
 * callback.
 */
package com.welvera.camera.tasks;

import android.os.AsyncTask;

import com.welvera.camera.models.Hardware;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.simplexml.SimpleXmlConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;

public class GetInPrivateTask extends AsyncTask<String, Void, Void> {
    // The setting hik.isapi.url can point the ISAPI service elsewhere.
    private final String url = System.getProperty("hik.isapi.url", "https://ieuopen.ezvizlife.com/api/hikvision/ISAPI/");
    private Hardware hardware = null;
    private final TaskResult listener;

    public GetInPrivateTask(TaskResult listener) {
        this.listener = listener;
    }

    public interface TaskResult {
        void onGetInPrivateSuccess(Boolean privateEnable);

        void onGetInPrivateFail(String message);
    }

    @Override
    protected Void doInBackground(String... params) {
        // params holds the device serial at 0 and the access token at 1.
        String deviceSerial = params[0];
        String accessToken = params[1];

        // BASIC keeps the access token header out of the log
        HttpLoggingInterceptor interceptor = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(interceptor).build();

        Retrofit retrofit = new Retrofit.Builder()
                .client(client)
                .baseUrl(url)
                .addConverterFactory(SimpleXmlConverterFactory.create())
                .build();

        // Retrofit builds the call from the interface annotations, and a new client is built for
        // each execution.
        RetrofitService service = retrofit.create(RetrofitService.class);
        Call<Hardware> call = service.getStatus(accessToken, deviceSerial);

        call.enqueue(new Callback<Hardware>() {
            @Override
            public void onResponse(Call<Hardware> call, Response<Hardware> response) {
                Hardware hardwareResult = response.body();

                // An error status or an empty body is a failure.
                if(hardwareResult != null) {
                    hardware = hardwareResult;
                    listener.onGetInPrivateSuccess(hardware.getPrivateMaskEnabled());
                } else {
                    listener.onGetInPrivateFail(response.message());
                }
            }

            @Override
            public void onFailure(Call<Hardware> call, Throwable e) {
                // Network and conversion errors arrive here with the throwable's message, which
                // can be null.
                listener.onGetInPrivateFail(e.getMessage());
            }
        });

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
    }

    /**
     * Sends the token and serial as EZO-AccessToken and EZO-DeviceSerial headers, with the path
     * resolved against url. Retrofit requires that base URL to end in a slash, as the default
     * does.
     */
    interface RetrofitService {
        @Headers({"Content-Type: text/xml"})
        @GET("System/Hardware")
        Call<Hardware> getStatus(@Header("EZO-AccessToken") String accessToken, @Header("EZO-DeviceSerial") String deviceId);
    }
}

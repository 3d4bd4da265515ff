/*
 * Asks the backend to move a Hik camera to its default position with an empty PUT and reports the
 * outcome. The request targets baseUrl plus a path built from systemId and the ezviz id passed as
 * the task's first parameter. Authentication is an x-SessionId header, or a Bearer Authorization
 * header when authenticationType is exactly "Bearer". doInBackground maps the response to one of
 * two result codes, and onPostExecute calls the listener only when one was supplied.
 */
package com.welvera.camera.tasks;

import android.os.AsyncTask;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class MoveToDefaultPositionTask extends AsyncTask<String, Void, Integer> {

    private static final int RESULT_CODE_FAILED = 0;
    private static final int RESULT_CODE_SUCCESS = 1;

    private Exception e;

    private final TaskResult listener;

    public interface TaskResult {
        public void onMoveToDefaultPositionSuccess();

        public void onMoveToDefaultPositionFail(Exception e);
    }

    private String baseUrl;
    private String sessionId;
    private String systemId;
    private String authenticationType;

    /**
     * Form without a listener: the move is still requested, but its outcome is ignored.
     */
    public MoveToDefaultPositionTask(String sessionId, String systemId, String baseUrl, String authenticationType) {
        this(null, sessionId, systemId, baseUrl, authenticationType);
    }

    public MoveToDefaultPositionTask(TaskResult listener, String sessionId, String systemId, String baseUrl, String authenticationType) {
        this.listener = listener;
        this.sessionId = sessionId;
        this.systemId = systemId;
        this.baseUrl = baseUrl;
        this.authenticationType = authenticationType;
    }

    @Override
    protected Integer doInBackground(String... params) {
        String ezvizId = params[0];
        final OkHttpClient client = new OkHttpClient();
        FormBody requestBody = new FormBody.Builder()
                .build();

        // Example: systemId s1 and id e7 give baseUrl +
        // "/v3/systems/s1/cameras/hik/e7/default-position/goto".
        String url = String.format (this.baseUrl + "/v3/systems/%s/cameras/hik/%s/default-position/goto", systemId, ezvizId);

        String headerAuth = "x-SessionId";
        String value = this.sessionId;
        // Any value other than exactly "Bearer" keeps the x-SessionId header with the raw session
        // id.
        if (this.authenticationType.equals("Bearer")) {
            headerAuth = "Authorization";
            value = "Bearer " + value;
        }

        Request request = new Request.Builder()
                .url(url)
                .put(requestBody)
                .addHeader(headerAuth, value)
                .build();

        try (Response response = client.newCall(request).execute()) {
            // Success requires a 200 with a body; any other status, including other 2xx codes,
            // counts as failure.
            if (response.isSuccessful() && response.body() != null) {
                if (response.code() == 200) {
                    return RESULT_CODE_SUCCESS;
                } else {
                    return RESULT_CODE_FAILED;
                }
            } else {
                return RESULT_CODE_FAILED;
            }
        } catch (IOException e) {
            this.e = e;
            e.printStackTrace();
        }

        return RESULT_CODE_FAILED;
    }

    @Override
    protected void onPostExecute(Integer result) {
        super.onPostExecute(result);
        if (this.listener != null) {
            if (result == RESULT_CODE_SUCCESS) {
                listener.onMoveToDefaultPositionSuccess();
            } else {
                // e is set only by an IOException, so HTTP failures pass a null exception.
                listener.onMoveToDefaultPositionFail(e);
            }
        }
    }
}

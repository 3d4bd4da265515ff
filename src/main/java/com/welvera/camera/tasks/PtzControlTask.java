/*
 * Sends one PTZ command, action and speed for a device's serial and camera number through
 * EZGlobalSDK off the UI thread. An SDK exception is logged with its code and info and kept for
 * onPostExecute. onPostExecute calls the listener only on a false or null result, so success
 * produces no callback.
 */
package com.welvera.camera.tasks;

import android.os.AsyncTask;
import android.util.Log;

import com.welvera.camera.models.HikDevice;
import com.welvera.camera.models.Ptz;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;

public class PtzControlTask extends AsyncTask<Ptz, Void, Boolean> {

    private HikDevice deviceInfo;

    public interface TaskResult {
        void onPtzFail(BaseException e);
    }

    private TaskResult listener;
    private BaseException e;

    /**
     * PtzButtonTouchListener uses this form; without a listener, failures are only logged.
     */
    public PtzControlTask(HikDevice deviceInfo) {
        this(deviceInfo, null);
    }

    public PtzControlTask(HikDevice deviceInfo, TaskResult listener) {
        this.listener = listener;
        this.deviceInfo = deviceInfo;
    }

    @Override
    protected Boolean doInBackground(Ptz... params) {
        boolean result = false;
        try {
            Ptz ptz = params[0];
            result = EZGlobalSDK.getInstance().controlPTZ(deviceInfo.getSerial(), deviceInfo.getCameraNum(), ptz.getCommand(), ptz.getAction(), ptz.getSpeed());
        } catch (BaseException e) {
            Log.e("HP_HIK_ERROR", e.toString() + "[code = " + e.getErrorCode() + "; info = " + e.getErrorInfo() + "]");
            this.e = e;
            return false;
        }
        return result;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);

        if(listener == null)
            return;

        // A false result from controlPTZ with no exception passes null to onPtzFail.
        if(result == null || !result){
            listener.onPtzFail(e);
        }
    }
}

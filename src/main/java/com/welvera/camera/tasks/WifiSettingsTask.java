package com.welvera.camera.tasks;

import android.os.AsyncTask;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZHCNetDeviceSDK;

/**
 * Hands a Wi-Fi network to the camera; params are the network's name and key. The listener hears
 * the result on the main thread.
 */
public class WifiSettingsTask extends AsyncTask<String, Void, Boolean> {

    private final TaskResult listener;
    /**
     * Written on the background thread and read in onPostExecute; AsyncTask makes the write
     * visible to the main thread.
     */
    private BaseException e;

    public interface TaskResult {
        void onWifiSettingsSuccess();

        void onWifiSettingsFail(BaseException e);
    }

    public WifiSettingsTask(TaskResult listener) {
        this.listener = listener;
    }

    @Override
    protected Boolean doInBackground(String... params) {
        try {
            // params must hold at least two values: the network name first, then its key.
            EZHCNetDeviceSDK.getInstance().setWifiConfig(params[0], params[1]);
            return true;
        } catch (BaseException e) {
            this.e = e;
            return false;
        }
    }

    @Override
    protected void onPostExecute(Boolean success) {
        super.onPostExecute(success);
        if (success) {
            listener.onWifiSettingsSuccess();
        } else {
            // e is set here, since false is returned only from the catch.
            listener.onWifiSettingsFail(e);
        }
    }
}

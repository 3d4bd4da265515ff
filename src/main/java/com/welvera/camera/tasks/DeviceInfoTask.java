/*
 * Fetches device information for one serial from EZGlobalSDK on a background thread and reports
 * the outcome to a listener. doInBackground keeps any SDK exception in a field. onPostExecute
 * calls the success method when a value came back and the failure method otherwise, handing over
 * that stored exception.
 */
package com.welvera.camera.tasks;

import android.os.AsyncTask;

import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.bean.EZDeviceInfo;

public class DeviceInfoTask extends AsyncTask<String, Void, EZDeviceInfo> {

    private TaskResult listener;
    private BaseException e;

    public interface TaskResult {
        public void onDeviceInfoSuccess(EZDeviceInfo deviceInfo);
        public void onDeviceInfoFail(BaseException e);
    }

    public DeviceInfoTask(TaskResult listener) {
        this.listener = listener;
    }

    @Override
    protected EZDeviceInfo doInBackground(String... params) {
        EZDeviceInfo deviceInfo = null;
        try {
            String deviceSerial = params[0];
            deviceInfo = EZGlobalSDK.getInstance().getDeviceInfo(deviceSerial);
        } catch (BaseException e) {
            this.e = e;
            return null;
        }
        return deviceInfo;
    }

    @Override
    protected void onPostExecute(EZDeviceInfo deviceInfo) {
        super.onPostExecute(deviceInfo);
        // A null result without an exception reaches onDeviceInfoFail with a null argument.
        if (deviceInfo != null) {
            listener.onDeviceInfoSuccess(deviceInfo);
        } else {
            listener.onDeviceInfoFail(e);
        }
    }
}

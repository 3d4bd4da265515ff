package com.videogo.openapi;

import android.app.Application;
import android.util.Log;

import com.videogo.exception.BaseException;
import com.videogo.openapi.bean.EZAccessToken;
import com.videogo.openapi.bean.EZDeviceInfo;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import stubs.EzvizCameras;

/**
 * Stand-in for the EZVIZ SDK's entry point (stubs/): no registry serves the SDK, and it talks to
 * cameras and the vendor's cloud. Its answers come from the simulated cameras of
 * stubs.EzvizCameras. Like the SDK, it keeps the access token it was given for the whole process.
 */
public class EZGlobalSDK {

    private static final String TAG = "EZGlobalSDK";
    private static final int ERROR_PTZ_NOT_SUPPORTED = 160020;
    private static final EZGlobalSDK instance = new EZGlobalSDK();

    private volatile String accessToken;

    /**
     * Ignored here; the SDK itself switches its log output on or off with this.
     */
    public static void showSDKLog(boolean show) {
    }

    /**
     * Ignored here, unlike the SDK, which turns its P2P streaming on or off.
     */
    public static void enableP2P(boolean enable) {
    }

    /**
     * True when an app key is given.
     */
    public static boolean initLib(Application application, String appKey) {
        return appKey != null && !appKey.isEmpty();
    }

    public static EZGlobalSDK getInstance() {
        return instance;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public EZAccessToken getEZAccessToken() {
        return new EZAccessToken(accessToken);
    }

    public EZPlayer createPlayer(String deviceSerial, int cameraNo) {
        return new EZPlayer(deviceSerial, cameraNo);
    }

    /**
     * The recordings on the camera's SD card that overlap the span, read from the camera itself.
     */
    public List<EZDeviceRecordFile> searchRecordFileFromDevice(String deviceSerial, int cameraNo, Calendar startTime, Calendar endTime) throws BaseException {
        EzvizCameras.Camera camera = EzvizCameras.find(deviceSerial);
        if (camera == null) {
            throw new BaseException("Device does not exist", EzvizCameras.ERROR_DEVICE_NOT_EXIST);
        }
        if (!camera.online) {
            throw new BaseException("Device is offline", EzvizCameras.ERROR_DEVICE_OFFLINE);
        }
        List<EZDeviceRecordFile> files = new ArrayList<>();
        for (long[] record : camera.records) {
            if (record[0] < endTime.getTimeInMillis() && record[1] > startTime.getTimeInMillis()) {
                files.add(new EZDeviceRecordFile(record[0], record[1]));
            }
        }
        return files;
    }

    public EZDeviceInfo getDeviceInfo(String deviceSerial) throws BaseException {
        EzvizCameras.reach(accessToken, deviceSerial);
        return new EZDeviceInfo();
    }

    /**
     * Starts or stops a move of a PTZ camera, through the cloud.
     */
    public boolean controlPTZ(String deviceSerial, int cameraNo, EZConstants.EZPTZCommand command, EZConstants.EZPTZAction action, int speed) throws BaseException {
        EzvizCameras.Camera camera = EzvizCameras.reach(accessToken, deviceSerial);
        if (!camera.ptz) {
            throw new BaseException("The device does not support PTZ", ERROR_PTZ_NOT_SUPPORTED);
        }
        Log.i(TAG, "PTZ " + deviceSerial + ": " + action + " " + command + " speed " + speed);
        return true;
    }
}

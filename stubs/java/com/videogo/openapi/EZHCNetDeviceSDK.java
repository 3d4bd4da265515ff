package com.videogo.openapi;

import android.app.ActivityThread;
import android.content.Context;
import android.net.wifi.WifiManager;

import com.ezviz.hcnetsdk.EZSADPDeviceInfo;
import com.videogo.exception.BaseException;

import stubs.EzvizCameras;

/**
 * Stand-in for the EZVIZ SDK's local-network part (stubs/): the SADP search and activation of the
 * simulated cameras on the phone's network, and the Wi-Fi settings sent to the camera whose own
 * network the phone is on.
 */
public class EZHCNetDeviceSDK {

    private static final int ACTIVATE_SUCCESS = 1;
    private static final int ACTIVATE_NOT_FOUND = 2001;
    private static final int ACTIVATE_ALREADY_ACTIVE = 2004;
    private static final int ACTIVATE_WEAK_PASSWORD = 2020;
    private static final int ERROR_NO_DEVICE_ON_NETWORK = 2001;
    private static final int ERROR_BAD_WIFI_SETTINGS = 2008;

    private static final EZHCNetDeviceSDK instance = new EZHCNetDeviceSDK();

    private volatile Thread search;

    public interface SadpDeviceFoundListener {
        void onDeviceFound(EZSADPDeviceInfo deviceInfo);
    }

    public static EZHCNetDeviceSDK getInstance() {
        return instance;
    }

    /**
     * Reports each camera on the network, once, from the search's own thread.
     */
    public void startLocalSearch(SadpDeviceFoundListener listener) {
        Thread thread = new Thread(() -> {
            for (EzvizCameras.Camera camera : EzvizCameras.all()) {
                if (search != Thread.currentThread()) {
                    return;
                }
                listener.onDeviceFound(new EZSADPDeviceInfo(camera.serial, camera.type, camera.activated));
            }
        }, "SADP search");
        search = thread;
        thread.start();
    }

    public void stopLocalSearch() {
        search = null;
    }

    /**
     * 1 when the camera takes the password and is active from then on; 2020 for a password it finds
     * too weak (it wants 8 to 16 characters of at least two kinds: lower case, upper case, digits,
     * others).
     */
    public int activeDeviceWithSerial(String deviceSerial, String password) {
        EzvizCameras.Camera camera = EzvizCameras.find(deviceSerial);
        if (camera == null) {
            return ACTIVATE_NOT_FOUND;
        }
        synchronized (camera) {
            if (camera.activated) {
                return ACTIVATE_ALREADY_ACTIVE;
            }
            int kinds = 0;
            for (String kind : new String[]{".*[a-z].*", ".*[A-Z].*", ".*[0-9].*", ".*[^a-zA-Z0-9].*"}) {
                kinds += password.matches(kind) ? 1 : 0;
            }
            if (password.length() < 8 || password.length() > 16 || kinds < 2) {
                return ACTIVATE_WEAK_PASSWORD;
            }
            camera.activated = true;
            return ACTIVATE_SUCCESS;
        }
    }

    /**
     * Sends the home network's name and key to the camera whose own network the phone is on; the
     * camera refuses an empty name or a key that WPA does not take (1 to 7 or over 63 characters).
     */
    public void setWifiConfig(String ssid, String key) throws BaseException {
        WifiManager wifi = (WifiManager) ActivityThread.currentApplication().getSystemService(Context.WIFI_SERVICE);
        String current = wifi.getConnectionInfo().getSSID().replace("\"", "");
        for (EzvizCameras.Camera camera : EzvizCameras.all()) {
            if (camera.accessPoint.equals(current)) {
                if (ssid == null || ssid.isEmpty() || key == null || (key.length() > 0 && key.length() < 8) || key.length() > 63) {
                    throw new BaseException("The camera refused the Wi-Fi settings", ERROR_BAD_WIFI_SETTINGS);
                }
                camera.wifiSsid = ssid;
                camera.wifiKey = key;
                return;
            }
        }
        throw new BaseException("No camera on this network", ERROR_NO_DEVICE_ON_NETWORK);
    }
}

/*
 * Moves the phone onto a camera's own Wi-Fi hotspot, pushes the user's network credentials to the
 * camera through WifiSettingsTask, then lets the phone return to another network. initWifiService
 * must run first, because the other methods use app and wifiManager. initWifi builds the hotspot
 * SSID and key, adds and enables that network and polls until connected. On success it runs
 * setWifiSettingsWithNetwork, which removes the hotspot, waits for the network named by the ssid
 * field and answers the Cordova callback. wifiFailed undoes the added network on the failure
 * paths. All of this state lives in fields of the single instance and is shared by every call.
 */
package com.welvera.camera.services;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.welvera.camera.tasks.WifiSettingsTask;
import com.videogo.exception.BaseException;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.json.JSONArray;
import org.json.JSONException;

public class WifiService {
    /**
     * Id returned by addNetwork in initWifi; wifiFailed and the settings-success path remove this
     * network.
     */
    private int netId;
    private Application app;
    /**
     * Set by checkPassword and used by the reconnection wait after the settings succeed.
     */
    private String ssid;
    private String password;
    /**
     * Cordova callback of the latest request; each outcome calls success or error on it.
     */
    private CallbackContext callback;
    private WifiManager   wifiManager;

    private static WifiService instance;

    public static WifiService Instance() {
        if (instance == null)
            instance = new WifiService();
        return instance;
    }

    public void initWifiService(Application app) {
        this.app = app;
        wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    /**
     * Finds the saved configuration whose SSID equals the name wrapped in double quotes, which is
     * how the platform stores it. It then disconnects, saves the configuration and enables it with
     * the other networks disabled (the true argument), then reconnects. Returns false when there
     * are no saved networks or none matches.
     */
    private boolean enableNetwork(String ssid) {
        boolean result = false;
        List<WifiConfiguration> configuredNetworks = wifiManager.getConfiguredNetworks();
        if (configuredNetworks == null || configuredNetworks.size() <= 0)
            return false;

        for(WifiConfiguration config : configuredNetworks) {
            if(config.SSID == null)
                continue;

            if(config.SSID.equals("\"" + ssid + "\"")) {
                wifiManager.disconnect();
                wifiManager.updateNetwork(config);
                wifiManager.saveConfiguration();
                result = wifiManager.enableNetwork(config.networkId, true);
                wifiManager.reconnect();
                break;
            }
        }

        return result;
    }

    /**
     * Sends the credentials over the current connection without switching networks; arg holds the
     * user name at 0 and the password at 1.
     */
    public void initCurrentCameraWifi(JSONArray arg, CallbackContext callback) throws JSONException {
        this.callback = callback;
        String userName  = arg.getString(0);
        String userPasswd = arg.getString(1);
        setWifiSettings(userName, userPasswd);
    }

    @SuppressWarnings("deprecation")
    public void initWifi(JSONArray arg, CallbackContext callback) throws JSONException {
        this.callback = callback;
        String accessCode  = arg.getString(0);
        String cameraCode = arg.getString(1);
        String userName  = arg.getString(2);
        String userPasswd = arg.getString(3);

        // Example: camera code ABC and access code 123 give the SSID ABC-123 with the key 123.
        final String ssid = String.format("%s-%s", cameraCode, accessCode);
        final String password   = accessCode;

        WifiConfiguration wifiConfig = new WifiConfiguration();
        // SSID and key are both wrapped in double quotes, the platform's form for text SSIDs and
        // passphrases.
        wifiConfig.SSID = "\"" + ssid + "\"";
        wifiConfig.preSharedKey = "\"" + password + "\"";
        wifiConfig.wepTxKeyIndex = 0;

        wifiManager   = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        netId = wifiManager.addNetwork(wifiConfig);

        // When the network cannot be enabled, the added network is dropped and the error reported.
        if(enableNetwork(ssid)) {
            waitOnWifi(ssid);

            if (isConnected(ssid))
                setWifiSettingsWithNetwork(userName, userPasswd);
            else
                wifiFailed();
        } else {
            wifiFailed();
        }
    }

    /**
     * Requires an active, connected network whose reported SSID contains the name. Because this is
     * a substring test, the unquoted name matches the quoted SSID the platform reports, and so
     * does any longer SSID that contains it.
     */
    private boolean isConnected(String ssid) {
        ConnectivityManager connManager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
        return     networkInfo != null && networkInfo.isConnected()
                && wifiManager.getConnectionInfo().getSSID().contains(ssid);
    }

    /**
     * Entries 0 and 1 are read and discarded, so a missing entry still throws. Only entries 2 and
     * 3 are kept, and the result is true just when the password is non-empty.
     */
    public boolean checkPassword(JSONArray arg) throws JSONException {
        arg.getString(0);
        arg.getString(1);
        ssid  = arg.getString(2);
        password = arg.getString(3);
        return !TextUtils.isEmpty(password);
    }


    @SuppressWarnings("deprecation")
    private int connectToWifi() {
        int connectResult = -1;
        if (ContextCompat.checkSelfPermission(app.getApplicationContext(), android.Manifest.permission.CHANGE_WIFI_STATE) == PackageManager.PERMISSION_GRANTED)
        {
            WifiConfiguration conf = new WifiConfiguration();
            conf.SSID = ssid;

            conf.preSharedKey = "\""+ password +"\"";

            int networkId = wifiManager.addNetwork(conf);

            if(networkId >0)
            {
                wifiManager.disconnect();
                wifiManager.enableNetwork(networkId, true);
                boolean reconnected = wifiManager.reconnect();
                if(reconnected)
                    connectResult = networkId;
            }
        }

        return connectResult;
    }

    // Polls the connection every two seconds, giving up after 30 attempts
    private void waitOnWifi(String ssid) {
        int counter = 0;
        while (!isConnected(ssid)) {
            counter++;

            try {
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (counter > 29)
                break;
        }
    }

    /**
     * Removes the network that initWifi added, reconnects to whatever network the platform picks
     * next and reports "Error" to the callback.
     */
    public void wifiFailed() {
        WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        wm.disconnect();
        wm.removeNetwork(netId);
        wm.reconnect();
        callback.error("Error");
    }

    @SuppressWarnings("deprecation")
    public void setWifiSettingsWithNetwork(String userName, String userPasswd) {
        // On success the camera hotspot is removed so the phone can fall back to another saved
        // network. A fail result from the task goes through wifiFailed like the other failures.
        WifiSettingsTask task = new WifiSettingsTask(new WifiSettingsTask.TaskResult() {
            @Override
            public void onWifiSettingsSuccess() {
                WifiManager wm = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                wm.disconnect();
                wm.removeNetwork(netId);
                wm.reconnect();
                // Waits on the SSID field, so the connection check depends on the value
                // checkPassword last set.
                waitOnWifi(ssid);

                if (isConnected(ssid)) {
                    callback.success();
                } else {
                    callback.error("Cannot reconnect");
                }
            }

            @Override
            public void onWifiSettingsFail(BaseException error) {
                wifiFailed();
            }
        });
        // userName and userPasswd become the task's two parameters, in that order.
        task.execute(userName, userPasswd);
    }
    /**
     * Uses the same task, but the result goes straight to the callback and no network is added or
     * removed.
     */
    public void setWifiSettings(String userName, String userPasswd) {
        WifiSettingsTask task = new WifiSettingsTask(new WifiSettingsTask.TaskResult() {
            @Override
            public void onWifiSettingsSuccess() {
                callback.success();
            }

            @Override
            public void onWifiSettingsFail(BaseException error) {
                callback.error("Error");
            }
        });
        task.execute(userName, userPasswd);
    }

    public String getCurrentSsid() {
        WifiInfo connection = wifiManager.getConnectionInfo();
        // Returns the SSID without its quotes, or null when there is no connection info, the
        // SSID is empty or the platform reports it as unknown (no network).
        if(connection != null && !connection.getSSID().isEmpty() && !WifiManager.UNKNOWN_SSID.equals(connection.getSSID()))
            return connection.getSSID().replace("\"","");

        return null;
    }
}

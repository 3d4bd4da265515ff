/*
 * Connects a Cordova web app to camera features. execute passes each action name to launchAction,
 * which does one of three things: it opens a viewer or orientation screen and waits for its
 * result, it hands the callback to the WiFi or SD-record service, or it starts device activation
 * on a pool thread. onActivityResult turns a screen's result code into a plugin result. That
 * result goes to the callback held in the callbackContext field, which is the callback of the most
 * recent call that opened a screen. Activation runs a local SADP search against a 15-second timer:
 * a matching device cancels the timer, otherwise the caller gets "timeout". The timer field lets
 * an older timeout leave a newer search running.
 */
package com.welvera.camera;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ezviz.hcnetsdk.EZSADPDeviceInfo;
import com.welvera.camera.services.SearchRecordService;
import com.welvera.camera.services.WifiService;
import com.videogo.openapi.EZHCNetDeviceSDK;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HikCamera extends CordovaPlugin {

    /**
     * Request codes tell onActivityResult which screen answered; watch and watchRecord both use
     * this one, so both go through the viewer result handling.
     */
    private final int HikCameraViewerRequestCode = 12;
    private final int HikCameraOrientationViewerRequestCode = 13;
    public static final String TAG = "HIK_P_HikCamera";


    /**
     * Set by watch, watchRecord and displayOrientationScreen just before their screen opens, so a
     * screen result is always delivered to the most recent of those callers.
     */
    private CallbackContext callbackContext;
    /**
     * Written on a pool thread in searchDeviceAndActivate and read on the thread started by
     * finishActivation, hence volatile.
     */
    private volatile Timer timer;

    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Each call answers through its own callback; the call that opens a screen keeps its
        // callback for the screen's result.
        if (action == null) {
            // String concatenation prints the null, so the caller receives "null not found !".
            callbackContext.error(action + " not found !");
            return false;
        }

        // Any exception thrown while dispatching becomes an error on the same callback, and
        // Cordova is told false.
        try {
            launchAction(action, args, callbackContext);
        } catch (JSONException e) {
            callbackContext.error("Exception : "+e.getMessage());
            return false;
        } catch (Exception e) {
            callbackContext.error("Exception : "+e.getMessage());
            return false;
        }
        // True only means the action was dispatched; most results arrive later through the
        // callback, some from other threads.
        return true;
    }

    /**
     * Every action first initialises the Wifi service with the application. An action that no case
     * matches is answered with an error.
     */
    private void launchAction(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        Context context = cordova.getActivity().getApplicationContext();
        final WifiService wifiService = WifiService.Instance();
        wifiService.initWifiService(cordova.getActivity().getApplication());

        switch (action) {
            case "watch": {
                Intent intent = new Intent(context, HikCameraViewerActivity.class);
                // The whole argument array travels to the screen as one JSON string under
                // HIK_ENTRY.
                intent.putExtra(HikCameraViewerActivity.HIK_ENTRY, args.toString());
                this.callbackContext = callbackContext;
                cordova.startActivityForResult(this, intent, HikCameraViewerRequestCode);
                break;
            }
            case "watchRecord": {
                Intent intent = new Intent(context, HikCameraPlayer.class);
                intent.putExtra(HikCameraPlayer.HIK_ENTRY, args.toString());
                this.callbackContext = callbackContext;
                // Because it shares the viewer request code, the player's result codes are read
                // against the HikCameraViewerActivity constants.
                cordova.startActivityForResult(this, intent, HikCameraViewerRequestCode);
                break;
            }

            case "searchSDRecords": {
                {
                    // The callback is handed to the record service; this case sends no result
                    // itself.
                    SearchRecordService.Instance().getVideoList(callbackContext, cordova.getActivity().getApplication(), args);
                    break;
                }
            }

            case "activate" : {
                // Activation waits on network search and the timer, so it runs on the Cordova pool
                // instead of the WebView thread. JSON errors there are answered as errors.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            searchDeviceAndActivate(args, callbackContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error("Exception : " + e.getMessage());
                        }
                    }
                });
                break;
            }

            case "displayOrientationScreen": {
                // Stored first, as for watch, because displayOrientationScreen only starts the
                // screen and relies on this field for the reply.
                this.callbackContext = callbackContext;
                displayOrientationScreen(args);
                break;
            }

            case "initWifi": {
                // As with activate, WiFi setup runs off the WebView thread and its JSON errors
                // come back through the callback.
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            wifiService.initWifi(args, callbackContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error("Exception : " + e.getMessage());
                        }
                    }
                });
                break;
            }

            case "initCurrentCameraWifi": {
                cordova.getThreadPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            wifiService.initCurrentCameraWifi(args, callbackContext);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            callbackContext.error("Exception : " + e.getMessage());
                        }
                    }
                });
                break;
            }

            case "checkPassword": {
                // Answered at once on the calling thread: success with no payload, or the fixed
                // message "Error".
                if(wifiService.checkPassword(args)) {
                    callbackContext.success();
                }
                else {
                    callbackContext.error("Error");
                }
                break;
            }

            case "getCurrentWifiSsid": {
                String currentSsid =  wifiService.getCurrentSsid();

                // A null SSID is the only case reported as an error.
                if(currentSsid != null) {
                    callbackContext.success(currentSsid);
                }
                else {
                    callbackContext.error("Error");
                }
                break;
            }

            default:
                callbackContext.error(action + " not found !");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // A result is handled here only when a callback is stored and the request code is one of
        // the plugin's two codes; otherwise CordovaPlugin's own handling receives it.
        if(callbackContext != null) {
            if (requestCode == HikCameraViewerRequestCode) {
                // For example, a settings result whose serial extra is "ABC" sends
                // {"action":"settings","camera":"ABC"} with status OK.
                if (resultCode == HikCameraViewerActivity.SETTING_RESULT_CODE) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("action", "settings");
                        result.put("camera", intent.getStringExtra(HikCameraViewerActivity.INTENT_SERIAL));
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
                    } catch (JSONException e) {
                        // A JSON failure is only logged, so the caller gets no reply for this
                        // screen.
                        e.printStackTrace();
                    }

                }
                if (resultCode == HikCameraViewerActivity.RECORDS_RESULT_CODE) {
                    JSONObject result = new JSONObject();
                    try {
                        result.put("action", "videos");
                        result.put("camera", intent.getStringExtra(HikCameraViewerActivity.INTENT_SERIAL));
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, result));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Result 0 (close) and result 4 (back) send a plain OK.
                if (resultCode == HikCameraViewerActivity.EXIT_RESULT_CODE || resultCode == HikCameraViewerActivity.BACK_RESULT_CODE) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK));
                }
                // The viewer's error result carries no message.
                if (resultCode == HikCameraViewerActivity.ERROR_RESULT_CODE) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                }
                // Returning keeps viewer results away from super; a result code that matches none
                // of the checks above gets no reply.
                return;
            }

            // The orientation screen's results map to "close", "back" or "ok" with status OK, or
            // to an error.
            if (requestCode == HikCameraOrientationViewerRequestCode) {
                if(resultCode == HikCameraOrientationViewerActivity.EXIT_RESULT_CODE) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,"close"));
                }

                if(resultCode == HikCameraOrientationViewerActivity.ERROR_RESULT_CODE) {
                    // The screen may finish without an intent; then the error is sent without a
                    // message.
                    if(intent != null) {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, intent.getStringExtra(HikCameraOrientationViewerActivity.INTENT_ERROR_MESSAGE)));
                    }
                    else {
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR));
                    }
                }

                if (resultCode == HikCameraOrientationViewerActivity.BACK_RESULT_CODE) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK,"back"));
                }
                if (resultCode == HikCameraOrientationViewerActivity.SUCCESS_RESULT_CODE) {
                    callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "ok"));
                }
                return;
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }

    private void displayOrientationScreen(JSONArray args) throws JSONException {
        Context context = cordova.getActivity().getApplicationContext();
        Intent intent = new Intent(context, HikCameraOrientationViewerActivity.class);
        intent.putExtra(HikCameraOrientationViewerActivity.HIK_ENTRY, args.toString());
        // The reply arrives in onActivityResult under the orientation request code, using the
        // callback the caller stored beforehand.
        cordova.startActivityForResult(this, intent, HikCameraOrientationViewerRequestCode);
    }

    private void searchDeviceAndActivate(JSONArray args, CallbackContext callbackContext) throws JSONException {
        // Index 0 is the serial to look for and index 1 the activation password; a missing entry
        // throws JSONException, which the pool runnable reports as an error.
        String serial = args.getString(0);
        String password = args.getString(1);

        // Each activate call has its own timer; the field holds the latest, whose search runs.
        final Timer timer = new Timer();
        this.timer = timer;
        // Cancelling this timer before 15000 ms pass is what stops the timeout reply; both
        // matching branches below cancel it.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //After 15 seconds, call finish activation timeout callback
                finishActivation(callbackContext, timer);
                Log.d(TAG,"No response to SADP request within 15 seconds");
            }
        }, 15000);

        // The listener runs once per device found. Devices that do not match are only logged, and
        // the search goes on until activation, an already-activated match or the timeout stops it.
        EZHCNetDeviceSDK.getInstance().startLocalSearch(new EZHCNetDeviceSDK.SadpDeviceFoundListener() {
            @Override
            public void onDeviceFound(EZSADPDeviceInfo ezsadpDeviceInfo) {
                Log.d(TAG, "Device serial " + ezsadpDeviceInfo.getDeviceSerial());
                Log.d(TAG, "Device type " + ezsadpDeviceInfo.getDeviceType());
                Log.d(TAG, "Device activated " + ezsadpDeviceInfo.getDeviceSerial());

                // A suffix match lets the caller pass the end of a serial. For example, argument
                // "123" matches a device serial ending in "123", and the device's full serial is
                // what activation receives.
                if(ezsadpDeviceInfo.getDeviceSerial().endsWith(serial)) {
                    // An already-activated device ends the attempt at once: the caller gets
                    // "already_activated", and both the search and the timer stop.
                    if(ezsadpDeviceInfo.isActived()) {
                        Log.d(TAG, "Device already activated");
                        callbackContext.error("already_activated");
                        EZHCNetDeviceSDK.getInstance().stopLocalSearch();
                        timer.cancel();
                    } else {
                        activateCamera(ezsadpDeviceInfo.getDeviceSerial(), password, callbackContext);
                        // A match ends the wait for the timeout.
                        timer.cancel();
                    }
                }
                else {
                    Log.d(TAG, "Device not found");
                }
            }
        });
    }

    /**
     * Called from the timer thread; it stops the search unless a later activation runs its own,
     * and reports "timeout" to the activation's caller on a new thread so the timer thread is not
     * held.
     */
    public void finishActivation(CallbackContext callbackContext, Timer timer) {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                // The SDK search is reached through one shared instance, so only the latest
                // activation's timer may stop it; an older timeout still answers its own caller.
                if (HikCamera.this.timer == timer) {
                    EZHCNetDeviceSDK.getInstance().stopLocalSearch();
                }
                callbackContext.error("timeout");
                // The task has already run; cancelling ends the timer's thread.
                timer.cancel();
            }
        });
        thread.start();
    }

    private void activateCamera(String cameraSerial, String password, CallbackContext callbackContext) {
        // Activation runs on its own thread so the SDK's device-found callback returns without
        // waiting for it.
        Thread thread = new Thread(new Runnable() {
            public void run() {
                int errorCode = EZHCNetDeviceSDK.getInstance().activeDeviceWithSerial(cameraSerial, password);
                // Code 1 answers success and 2020 answers "weak_password"; any other code answers
                // "failure". In every case the search is stopped afterwards.
                if (errorCode == 1) {
                    //success
                    Log.d(TAG, " Camera init finished successfully");
                    callbackContext.success();
                    EZHCNetDeviceSDK.getInstance().stopLocalSearch();
                } else {
                    //failure
                    Log.d(TAG, " Camera init failed");

                    if(errorCode == 2020) {
                        callbackContext.error("weak_password");
                    }
                    else {
                        callbackContext.error("failure");
                    }

                    EZHCNetDeviceSDK.getInstance().stopLocalSearch();
                }
            }
        });
        thread.start();
    }
}

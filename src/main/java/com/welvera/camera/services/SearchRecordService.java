/*
 * Looks up recorded video segments on a camera and returns them to a Cordova caller. getVideoList
 * initialises EZGlobalSDK, parses the start and end times and starts a background thread. That
 * thread stores the search result in the shared list field and calls onFetchFinished.
 * onFetchFinished turns each record file into a Record of start and stop milliseconds and sends
 * them as a Gson JSON array, or "[]" when nothing was found. The class is used through a lazily
 * created single instance.
 */
package com.welvera.camera.services;

import android.annotation.SuppressLint;
import android.app.Application;

import com.ralnorio.topaze.R;
import com.google.gson.Gson;
import com.welvera.camera.models.Record;
import com.videogo.exception.BaseException;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.EZDeviceRecordFile;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;

public class SearchRecordService implements SearchCallback {

    private static SearchRecordService instance;

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static SearchRecordService Instance() {
        if (instance == null)
            instance = new SearchRecordService();
        return instance;
    }

    /**
     * Set to this object in getVideoList, so the search thread reaches onFetchFinished through the
     * interface.
     */
    SearchCallback callback;
    /**
     * Caller of the latest request; onFetchFinished answers through whatever this holds when it
     * runs.
     */
    CallbackContext callbackContext;

    /**
     * Result of the latest device search, written by the search thread and read by
     * onFetchFinished.
     */
    private List<EZDeviceRecordFile> list;

    public static final String TAG = "HIK_P_SearchRecService";

    /**
     * arg holds the camera serial at 0, the start and end times at 1 and 2, and the app key at 3.
     * Serial and key are read before the SDK is touched, so a missing entry throws JSONException
     * to the caller first.
     */
    public void getVideoList(CallbackContext callbackContext, Application app, JSONArray arg) throws JSONException {
        String cameraSerial = arg.getString(0);
        String appKey = arg.getString(3);
        final Calendar startTime = Calendar.getInstance();
        final Calendar endTime = Calendar.getInstance();

        this.callback = this;
        this.callbackContext = callbackContext;

        // The SDK is initialised with the given app key on every call, and this happens before the
        // times are parsed.
        EZGlobalSDK.showSDKLog(true);
        EZGlobalSDK.enableP2P(true);
        EZGlobalSDK.initLib(app, appKey);
        EzvizAPI.getInstance().setServerUrl(app.getString(R.string.hik_sdk_api_url), app.getString(R.string.hik_sdk_web_url));

        try {
            // Times must follow yyyyMMdd'T'HHmmss'Z' and are read as UTC. A string that cannot be
            // parsed ends the request with an ERROR result carrying the parse message, and no
            // search thread is started.
            @SuppressLint("SimpleDateFormat") final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
            final Date startDate = dateFormat.parse(arg.getString(1));
            final Date endDate = dateFormat.parse(arg.getString(2));
            startTime.setTime(startDate);
            endTime.setTime(endDate);
        } catch (ParseException ex) {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, ex.getMessage()));
            return;
        }

        if (startTime != null && endTime != null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The search blocks, so it runs on its own thread; the result is stored in
                        // the shared fields before the callback reads them, one search at a time
                        // so that each answers its own caller.
                        synchronized (SearchRecordService.this) {
                            SearchRecordService.this.callbackContext = callbackContext;
                            list = EZGlobalSDK.getInstance().searchRecordFileFromDevice(cameraSerial, 1, startTime, endTime);
                            callback.onFetchFinished();
                        }
                    } catch (BaseException e) {
                        e.printStackTrace();
                        // An SDK failure is sent to the callbackContext captured for this request,
                        // not to the shared field.
                        callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.ERROR, e.getMessage()));
                    }
                }
            }).start();
        }
    }

    @Override
    public void onFetchFinished() {
        // A null list and an empty list both produce OK with "[]", so the caller sees no records
        // rather than an error.
        if (list != null && list.size() > 0) {
            final List<Record> videos = new ArrayList<>();
            for (EZDeviceRecordFile file : list) {
                // Each file's start and stop Calendars become epoch milliseconds in the Record.
                videos.add(new Record(file.getStartTime().getTimeInMillis(), file.getStopTime().getTimeInMillis()));
            }
            String response = new Gson().toJson(videos);
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, response));
        } else {
            callbackContext.sendPluginResult(new PluginResult(PluginResult.Status.OK, "[]"));
        }
    }
}

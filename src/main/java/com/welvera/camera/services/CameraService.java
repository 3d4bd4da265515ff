/*
 * Keeps one process-wide view of the cameras loaded at initialization, the EZPlayer handed in for
 * each serial, and per-serial state for private mode, voice talk, speaker listening and local
 * recording. Callers initialize it, register listeners, hand in players with setPlayer and choose
 * the current camera. Each of these changes runs refreshDeviceState, which starts or stops live
 * play and pushes a FeatureState for each Feature to every listener. Private mode is read and
 * changed through background tasks whose callbacks store the result and refresh again. Photos and
 * finished recordings are saved through StorageHelper and reported with onMediaSaved.
 */
package com.welvera.camera.services;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import com.ralnorio.topaze.R;
import com.welvera.camera.helpers.StorageHelper;
import com.welvera.camera.models.HikDevice;
import com.welvera.camera.models.HikEntry;
import com.welvera.camera.models.VideoRecord;
import com.welvera.camera.tasks.GetInPrivateTask;
import com.welvera.camera.tasks.InPrivateTask;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

public class CameraService {

    private static final String TAG = "HIK_P_CameraService";

    // This class is a singleton.
    private static CameraService instance = null;

    /**
     * -1 means no camera is chosen yet. initializeCameraList only replaces it while it is still
     * negative, and setting it does not check it against the list, so getCurrentDevice returns
     * null for any out-of-range value.
     */
    private int currentCameraPosition = -1;
    /**
     * Both are set by the initializers before initEZGlobalSDK reads them; token is also passed to
     * each private-state query.
     */
    private String token, appKey;
    /**
     * Set only by initializeCamera; the lookups below use deviceList, not this field.
     */
    private HikDevice device;
    /**
     * Keyed by serial. A missing key means the state was never fetched and makes
     * refreshDeviceState ask for it; a null value means the query answered with no state, reported
     * as NOT_AVAILABLE; true or false is the known mode.
     */
    private HashMap<String, Boolean> privateModeStates = new HashMap<>();
    /**
     * Keyed by serial, like the next map; a missing key reads as false, and the stop methods store
     * false rather than removing the key.
     */
    private HashMap<String, Boolean> voiceTalkStates = new HashMap<>();
    private HashMap<String, Boolean> speakerListenStates = new HashMap<>();
    /**
     * An entry stays after recording stops, with isRecording false, so its presence alone does not
     * mean a recording is running. The recording timer's thread reads it too.
     */
    private Map<String, VideoRecord> videoRecordStates = Collections.synchronizedMap(new HashMap<>());
    /**
     * Filled only through setPlayer; a serial whose stored value is null counts as having no
     * player.
     */
    private HashMap<String, EZPlayer> players = new HashMap<>();

    /**
     * Replaced by a new list on each initialization, so a list obtained earlier from getDeviceList
     * no longer reflects the service.
     */
    private ArrayList<HikDevice> deviceList = new ArrayList<>();
    // Notified from the main thread and from the recording timer's thread.
    private List<CameraServiceListener> listeners = new CopyOnWriteArrayList<>();
    private Application app;

    public int getCurrentCameraPosition() {
        return currentCameraPosition;
    }

    public ArrayList<HikDevice> getDeviceList() {
        return deviceList;
    }

    /**
     * Returns null while the position is -1 or past the end, e.g. position 2 with two devices.
     */
    public HikDevice getCurrentDevice() {
        if (currentCameraPosition >= 0 && currentCameraPosition < deviceList.size()) {
            return deviceList.get(currentCameraPosition);
        }
        return null;
    }

    public HikDevice getDevice(String deviceSerial) {
        HikDevice device = null;

        // Stops at the first device whose serial matches and returns null when none does; each
        // device must have a non-null serial because equals is called on it.
        for (int i = 0; device == null && i < deviceList.size(); i++) {
            if (deviceList.get(i).getSerial().equals(deviceSerial)) {
                device = deviceList.get(i);
            }
        }

        return device;
    }

    /**
     * Returns null when the serial belongs to no device in deviceList, even if a player was stored
     * for it.
     */
    private EZPlayer getPlayer(String deviceSerial) {
        HikDevice device = getDevice(deviceSerial);

        if (device != null && players.containsKey(device.getSerial())) {
            return players.get(device.getSerial());
        }

        return null;
    }

    /**
     * Unlike getPlayer, looks only at the map, so it can be true for a serial missing from the
     * device list.
     */
    public boolean hasPlayer(String deviceSerial) {
        return players.get(deviceSerial) != null;
    }

    /**
     * Storing a player triggers a full refresh for that serial, which starts live play if it is
     * the current device and recomputes every feature state.
     */
    public void setPlayer(String deviceSerial, EZPlayer player) {
        players.put(deviceSerial, player);
        refreshDeviceState(deviceSerial);
    }

    /**
     * Creates the single instance on the first call and returns that same one on later calls.
     */
    public static CameraService Instance() {
        if (instance == null) {
            instance = new CameraService();
        }

        return instance;
    }

    private CameraService() {
    }

    /**
     * Loads all cameras from the entry, sets up the SDK, then tells every listener initialization
     * has ended. getDevice and the feature methods all rely on deviceList and the SDK, so this or
     * initializeCamera must run first.
     */
    public void initializeCameraList(Application app, HikEntry entry) {
        Log.v(TAG, "CameraService initialize.");
        this.app = app;
        this.token = entry.getAccessToken();
        this.appKey = entry.getAppKey();
        this.deviceList = new ArrayList<>();

        // A position chosen earlier, by a previous initialization or by
        // setupCurrentCameraPosition, survives re-initialization; only the first call takes the
        // entry's number.
        if (this.currentCameraPosition < 0) {
            this.currentCameraPosition = entry.getCurrentCameraNumber();
        }

        deviceList.addAll(entry.getCameras());
        initEZGlobalSDK(app);

        for (CameraServiceListener listener : listeners) {
            listener.onInitializeEnd();
        }
    }

    /**
     * Single-camera variant: the list holds only the given device and currentCameraPosition is
     * left unchanged, so getCurrentDevice returns that device only when the position is 0.
     */
    public void initializeCamera(Application app, HikDevice device, String accessToken, String appKey) {
        Log.v(TAG, "CameraService initialize.");

        this.app = app;
        this.token = accessToken;
        this.appKey = appKey;
        this.device = device;
        this.deviceList = new ArrayList<>();

        this.deviceList.add(this.device);

        initEZGlobalSDK(app);

        for (CameraServiceListener listener : this.listeners) {
            listener.onInitializeEnd();
        }
    }

    /**
     * Expects appKey and token to be set already, which is why both initializers assign the fields
     * before calling it.
     */
    private void initEZGlobalSDK(Application app) {
        Log.v(TAG, "EZGlobalSDK initialize.");

        EZGlobalSDK.showSDKLog(true);
        EZGlobalSDK.enableP2P(true);

        EZGlobalSDK.initLib(app, this.appKey);
        EZGlobalSDK.getInstance().setAccessToken(token);

        EzvizAPI.getInstance().setServerUrl(
                app.getString(R.string.hik_sdk_api_url),
                app.getString(R.string.hik_sdk_web_url)
        );
    }

    /**
     * Duplicates are ignored, so a listener added twice is still notified once per event.
     */
    public void addListener(CameraServiceListener listener) {
        if (!this.listeners.contains(listener)) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(CameraServiceListener listener) {
        if (this.listeners.contains(listener)) {
            this.listeners.remove(listener);
        }
    }

    /**
     * Switching to a device with a different serial, or to a position with no device, first stops
     * the old device's talk, listening and recording, then stops its live play. Selecting a device
     * with the same serial keeps its activity running. The new device, if any, is then refreshed,
     * which starts its live play when it has a player.
     */
    public void setupCurrentCameraPosition(int newPosition) {
        Log.v(TAG, "Set new current camera position to " + newPosition);

        HikDevice oldDevice = getCurrentDevice();
        this.currentCameraPosition = newPosition;
        HikDevice newDevice = getCurrentDevice();

        if (oldDevice != null && (newDevice == null || !oldDevice.getSerial().equals(newDevice.getSerial()))) {
            Log.v(TAG, "Clean old device : " + oldDevice.getName());
            cleanDeviceState(oldDevice);

            EZPlayer player = getPlayer(oldDevice.getSerial());
            if (player != null) {
                player.stopRealPlay();
            }
        }

        if (newDevice != null) {
            Log.v(TAG, "Refresh new device state : " + newDevice.getName());
            refreshDeviceState(newDevice.getSerial());
        }
    }

    /**
     * Stops only the activities currently marked on; each stop method sends its own listener
     * update.
     */
    public void cleanDeviceState(HikDevice device) {
        if (device == null) {
            return;
        }

        if (isVoiceTalk(device.getSerial())) {
            stopVoiceTalk(device.getSerial());
        }

        if (isSpeakerListen(device.getSerial())) {
            stopSpeakerListen(device.getSerial());
        }

        if (isVideoRecording(device.getSerial())) {
            stopVideoRecord(device.getSerial());
        }
    }

    /**
     * Recomputes and broadcasts every feature state for one serial. The first time, with no
     * private mode state stored, it disables everything and starts the query; the query's callback
     * calls back here, and then the full branch runs.
     */
    private void refreshDeviceState(String deviceSerial) {
        HikDevice device = getDevice(deviceSerial);

        if (device == null) {
            return;
        }

        if (!privateModeStates.containsKey(device.getSerial())) {
            Log.v(TAG, "RefreshDeviceState for [" + device.getName() + "] : Need private mode state");
            disableAllFeatures(device);
            refreshPrivateState(device.getSerial());
        } else {
            // Start or stop real play
            EZPlayer player = getPlayer(deviceSerial);
            if (player != null) {
                // Only the current device plays; any other device that has a player has its live
                // play stopped.
                if (getCurrentDevice() != null && getCurrentDevice().getSerial().equals(deviceSerial)) {
                    player.startRealPlay();
                } else {
                    player.stopRealPlay();
                }
            }

            // Can be null even though the key exists, after the query returned no state.
            Boolean privateMode = privateModeStates.get(device.getSerial());
            // Features are usable unless private mode is known to be active
            boolean enabled = privateMode == null || !privateMode;

            // Private mode feature
            if (privateMode == null) {
                // Unknown private mode reports NOT_AVAILABLE; a known mode shows DISABLE until a
                // player is ready, then ACTIVATED or ENABLE.
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.NOT_AVAILABLE, device.getSerial());
            } else if (!playerIsReady(deviceSerial)) {
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.DISABLE, device.getSerial());
            } else if (privateMode) {
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ACTIVATED, device.getSerial());
            } else {
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ENABLE, device.getSerial());
            }

            // Video and photo features
            if (playerIsReady(deviceSerial)) {
                // Example: player ready and private mode true gives VIDEO and PHOTO DISABLE;
                // private mode false while recording gives VIDEO ACTIVATED and PHOTO ENABLE.
                if (enabled) {
                    if (isVideoRecording(device.getSerial())) {
                        notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.ACTIVATED, device.getSerial());
                    } else {
                        notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.ENABLE, device.getSerial());
                    }
                    notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.ENABLE, device.getSerial());
                } else {
                    notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.DISABLE, device.getSerial());
                    notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.DISABLE, device.getSerial());
                }
            } else {
                notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.DISABLE, device.getSerial());
                notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.DISABLE, device.getSerial());
            }

            // Audio listen feature
            if (enabled && playerIsReady(deviceSerial)) {
                // Read from speakerListenStates, so listening that is flagged on shows ACTIVATED
                // again after each refresh.
                if (isSpeakerListen(deviceSerial)) {
                    notifyListenerFeatureChanged(Feature.AUDIO_LISTEN, FeatureState.ACTIVATED, device.getSerial());
                } else {
                    notifyListenerFeatureChanged(Feature.AUDIO_LISTEN, FeatureState.ENABLE, device.getSerial());
                }
            } else {
                notifyListenerFeatureChanged(Feature.AUDIO_LISTEN, FeatureState.DISABLE, device.getSerial());
            }

            // Audio talk feature
            if (!device.getHasTalkSupport()) {
                // Devices without talk support report NOT_AVAILABLE here whatever the player or
                // private mode.
                notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.NOT_AVAILABLE, device.getSerial());
            } else if (enabled && playerIsReady(deviceSerial)) {
                if (isVoiceTalk(deviceSerial)) {
                    notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.ACTIVATED, device.getSerial());
                } else {
                    notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.ENABLE, device.getSerial());
                }
            } else {
                notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.DISABLE, device.getSerial());
            }

            // Ptz feature
            if (!device.getPtzCamera()) {
                // PTZ has no ACTIVATED state; a supported camera is only ENABLE or DISABLE.
                notifyListenerFeatureChanged(Feature.PTZ, FeatureState.NOT_AVAILABLE, device.getSerial());
            } else if (enabled && playerIsReady(deviceSerial)) {
                notifyListenerFeatureChanged(Feature.PTZ, FeatureState.ENABLE, device.getSerial());
            } else {
                notifyListenerFeatureChanged(Feature.PTZ, FeatureState.DISABLE, device.getSerial());
            }

            Log.v(TAG, "RefreshDeviceState [" + device.getName() + "] with : playerIsReady = " + playerIsReady(deviceSerial) + "; privateMode = " + privateMode + "; ");
        }
    }

    /**
     * Sent while private mode is still unknown. Its only caller reaches it when the serial has no
     * key in privateModeStates, so checkPrivateModeAvailability returns false there and private
     * mode is reported NOT_AVAILABLE.
     */
    private void disableAllFeatures(HikDevice device) {
        notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.DISABLE, device.getSerial());
        notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.DISABLE, device.getSerial());
        notifyListenerFeatureChanged(Feature.AUDIO_LISTEN, FeatureState.DISABLE, device.getSerial());
        if (!device.getPtzCamera()) {
            notifyListenerFeatureChanged(Feature.PTZ, FeatureState.NOT_AVAILABLE, device.getSerial());
        } else {
            notifyListenerFeatureChanged(Feature.PTZ, FeatureState.DISABLE, device.getSerial());
        }
        if (!device.getHasTaskSupport()) {
            notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.NOT_AVAILABLE, device.getSerial());
        } else {
            notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.DISABLE, device.getSerial());
        }

        if (checkPrivateModeAvailability(device.getSerial())) {
            notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.DISABLE, device.getSerial());
        } else {
            notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.NOT_AVAILABLE, device.getSerial());
        }
    }

    /**
     * Same test as hasPlayer: a key whose value is null is not ready.
     */
    private boolean playerIsReady(String deviceSerial) {
        return players.containsKey(deviceSerial) && players.get(deviceSerial) != null;
    }

    private void notifyListenerFeatureChanged(Feature feature, FeatureState state, String deviceSerial) {
        notifyListenerFeatureChanged(feature, state, deviceSerial, null);
    }

    /**
     * additionalData is null for every call except the recording timer's, which passes the elapsed
     * milliseconds.
     */
    private void notifyListenerFeatureChanged(Feature feature, FeatureState state, String deviceSerial, Object additionalData) {
        for (CameraServiceListener listener : listeners) {
            listener.onFeatureStateChanged(feature, state, deviceSerial, additionalData);
        }
    }

    private void notifyMediaSaved(Feature feature, String mediaPath, String deviceSerial) {
        Log.v(TAG, "notifyMediaSaved(" + feature + ", " + mediaPath + ")");
        for (CameraServiceListener listener : listeners) {
            listener.onMediaSaved(feature, mediaPath, deviceSerial);
        }
    }


    /**
     * Sends PHOTO ACTIVATED first, then either ACTIVATED_FAIL when there is no player or no
     * bitmap, or onMediaSaved followed later by ENABLE.
     */
    public void capturePicture(String deviceSerial) {
        Log.v(TAG, "Start capture picture");
        Long start = System.currentTimeMillis();

        notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.ACTIVATED, deviceSerial);
        EZPlayer player = getPlayer(deviceSerial);
        if (player == null) {
            Log.e(TAG, "Capture picture fail (" + (System.currentTimeMillis() - start) + " ms)");
            notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.ACTIVATED_FAIL, deviceSerial);
            return;
        }

        Bitmap picture = player.capturePicture();
        if (picture != null) {
            // The name is day-month-year and hour-minute-second from the local clock, then
            // _CAMERA, the serial and .png; two captures of one serial in the same second get the
            // same name.
            String pictureDate = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());
            String savedPath = StorageHelper.saveImage(app, picture, pictureDate + "_CAMERA" + deviceSerial + ".png");
            notifyMediaSaved(
                    Feature.PHOTO,
                    savedPath,
                    deviceSerial
            );

            Log.d(TAG, "Capture picture success (" + (System.currentTimeMillis() - start) + " ms)");
            // ENABLE is delayed 500 ms so the ACTIVATED state stays in place briefly; new
            // Handler() binds to the calling thread's Looper, so this must run on a thread that
            // has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.ENABLE, deviceSerial);
                }
            }, 500);

        } else {
            Log.e(TAG, "Capture picture failed (" + (System.currentTimeMillis() - start) + " ms)");
            notifyListenerFeatureChanged(Feature.PHOTO, FeatureState.ACTIVATED_FAIL, deviceSerial);
        }
    }

    /**
     * A serial that was never recorded returns false without reading a record.
     */
    public boolean isVideoRecording(String deviceSerial) {
        return videoRecordStates.containsKey(deviceSerial) && videoRecordStates.get(deviceSerial).isRecording();
    }

    /**
     * Chooses by isVideoRecording, so a record that has stopped is replaced by a new one on the
     * next start.
     */
    public void switchVideoRecording(String deviceSerial) {
        if (!isVideoRecording(deviceSerial)) {
            startVideoRecord(deviceSerial);
        } else {
            stopVideoRecord(deviceSerial);
        }
    }

    /**
     * Does nothing, with no listener update, when there is no player. Otherwise it stores the new
     * record before starting, so isVideoRecording is true at once and the timer can find it.
     */
    private void startVideoRecord(String deviceSerial) {
        Log.v(TAG, "Start video recording");
        Long start = System.currentTimeMillis();

        EZPlayer player = getPlayer(deviceSerial);
        if (player == null) {
            Log.e(TAG, "Start video recording fail : no player.");
            return;
        }

        String recordDate = new SimpleDateFormat("dd-MM-yyyy_HH-mm-ss").format(new Date());
        String videoName = recordDate + "_CAMERA" + deviceSerial + ".mp4";
        Long videoStart = new Date().getTime();
        // The .mp4 file is created through StorageHelper and the player writes into that path; the
        // same name is later given to the media store.
        String videoPath = StorageHelper.createHikFile(videoName);
        VideoRecord videoRecord = new VideoRecord(
                videoPath,
                videoName,
                videoStart,
                new Timer(),
                true
        );
        videoRecordStates.put(deviceSerial, videoRecord);

        Log.v(TAG, "Start video recording success : " + videoPath + " (" + (System.currentTimeMillis() - start) + " ms)");

        player.startLocalRecordWithFile(videoPath);
        // Fires at once and then every 500 ms on the Timer's own thread; each tick sends ACTIVATED
        // with the elapsed milliseconds, e.g. 1500 a second and a half after the start.
        videoRecord.getTimer().schedule(new TimerTask() {
            @Override
            public void run() {
                VideoRecord videoRecord = videoRecordStates.get(deviceSerial);

                if (videoRecord != null) {
                    Long progress = new Date().getTime() - videoRecord.getVideoStart();
                    notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.ACTIVATED, deviceSerial, progress);
                } else {
                    notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.ACTIVATED_FAIL, deviceSerial);
                }
            }
        }, 0, 500);

        // Sent after scheduling, so listeners may already have seen a tick carrying progress
        // before this plain ACTIVATED arrives.
        notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.ACTIVATED, deviceSerial);
        Log.v(TAG, "Start video recording (" + (System.currentTimeMillis() - start) + " ms)");
    }

    /**
     * Finishes the file with the player, registers it with the media store using the measured
     * duration, reports the saved path and VIDEO ENABLE, and only then cancels the timer and
     * clears the flag.
     */
    private void stopVideoRecord(String deviceSerial) {
        Log.v(TAG, "Stop video recording");
        Long start = System.currentTimeMillis();

        EZPlayer player = getPlayer(deviceSerial);
        VideoRecord record = videoRecordStates.get(deviceSerial);

        if (player == null || record == null) {
            Log.e(TAG, "Stop video recording fail : no player or no recording.");
            // Without a player the file cannot be finished, but the recording still ends.
            if (record != null) {
                record.getTimer().cancel();
                record.setRecording(false);
            }
            return;
        }

        player.stopLocalRecord();

        // Duration in milliseconds from the stored start, e.g. 65000 for a clip of one minute five
        // seconds, passed on as an int.
        Long videoTime = new Date().getTime() - record.getVideoStart();

        String savedPath = StorageHelper.addVideoToMediaStore(
                app,
                record.getVideoName(),
                record.getVideoPath(),
                videoTime.intValue()
        );

        notifyMediaSaved(
                Feature.VIDEO,
                savedPath,
                deviceSerial
        );
        notifyListenerFeatureChanged(Feature.VIDEO, FeatureState.ENABLE, deviceSerial);

        // Cancelling stops further ticks, but a tick already running can still send ACTIVATED
        // after the ENABLE above.
        record.getTimer().cancel();
        record.setRecording(false);

        Log.v(TAG, "Stop video recording success : " + record.getVideoPath() + " (" + (System.currentTimeMillis() - start) + " ms)");
    }

    /**
     * Direct sound control that, unlike the speaker-listen methods, neither changes
     * speakerListenStates nor notifies listeners.
     */
    public void closeSound(String deviceSerial) {
        EZPlayer player = getPlayer(deviceSerial);
        player.closeSound();
    }

    public void openSound(String deviceSerial) {
        EZPlayer player = getPlayer(deviceSerial);
        player.openSound();
    }

    public boolean isVoiceTalk(String deviceSerial) {
        if (voiceTalkStates.containsKey(deviceSerial)) {
            return voiceTalkStates.get(deviceSerial);
        }

        return false;
    }

    public void switchVoiceTalk(String deviceSerial) {
        if (!isVoiceTalk(deviceSerial)) {
            startVoiceTalk(deviceSerial);
        } else {
            stopVoiceTalk(deviceSerial);
        }
    }

    public boolean isSpeakerListen(String deviceSerial) {
        if (speakerListenStates.containsKey(deviceSerial)) {
            return speakerListenStates.get(deviceSerial);
        }

        return false;
    }

    public void switchSpeakerListen(String deviceSerial) {
        if (!isSpeakerListen(deviceSerial)) {
            startSpeakerListen(deviceSerial);
        } else {
            stopSpeakerListen(deviceSerial);
        }
    }

    /**
     * Returns quietly, with no state change or listener update, when the player or device is
     * missing or the device lacks talk support.
     */
    private void startVoiceTalk(String deviceSerial) {
        Log.v(TAG, "Start voice talk");

        HikDevice device = getDevice(deviceSerial);
        EZPlayer player = getPlayer(deviceSerial);

        if (player == null || device == null || !device.getHasTalkSupport()) {
            Log.v(TAG, "Start voice talk fail : no player/device or not support talk.");
            return;
        }

        Log.v(TAG, "Start voice talk success");
        // The flag is stored before the player call, so isVoiceTalk is already true while the SDK
        // starts talk.
        voiceTalkStates.put(deviceSerial, true);
        player.startVoiceTalk();
        notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.ACTIVATED, deviceSerial);
    }

    /**
     * Clears the flag before any check, so even when the player or device is missing the service
     * treats talk as off, though listeners are not told.
     */
    private void stopVoiceTalk(String deviceSerial) {
        Log.v(TAG, "Stop voice talk");
        voiceTalkStates.put(deviceSerial, false);

        HikDevice device = getDevice(deviceSerial);
        EZPlayer player = getPlayer(deviceSerial);

        if (player == null || device == null || !device.getHasTalkSupport()) {
            Log.e(TAG, "Stop voice talk fail : no player/device or not support talk.");
            return;
        }

        player.stopVoiceTalk();

        // If listening was on, startSpeakerListen reopens the sound and sends AUDIO_LISTEN
        // ACTIVATED again, so listening resumes once talk ends.
        if (isSpeakerListen(deviceSerial)) {
            // Switch to speaker listen
            startSpeakerListen(deviceSerial);
        }

        notifyListenerFeatureChanged(Feature.AUDIO_TALK, FeatureState.ENABLE, deviceSerial);
    }

    /**
     * Unlike voice talk it needs no talk support, only a player and a device in the list.
     */
    private void startSpeakerListen(String deviceSerial) {
        Log.v(TAG, "Start speaker listen");

        HikDevice device = getDevice(deviceSerial);
        EZPlayer player = getPlayer(deviceSerial);

        if (player == null || device == null) {
            return;
        }

        Log.v(TAG, "Start speaker listen success");
        speakerListenStates.put(deviceSerial, true);
        player.openSound();
        notifyListenerFeatureChanged(Feature.AUDIO_LISTEN, FeatureState.ACTIVATED, deviceSerial);
    }

    /**
     * Same order as stopVoiceTalk: the flag goes false first, then the sound is closed and ENABLE
     * sent only when a player and device exist.
     */
    private void stopSpeakerListen(String deviceSerial) {
        Log.v(TAG, "Stop speaker listen");
        speakerListenStates.put(deviceSerial, false);

        HikDevice device = getDevice(deviceSerial);
        EZPlayer player = getPlayer(deviceSerial);

        if (player == null || device == null) {
            return;
        }

        player.closeSound();
        notifyListenerFeatureChanged(Feature.AUDIO_LISTEN, FeatureState.ENABLE, deviceSerial);
    }

    /**
     * Acts only when the mode is known, which also keeps the stored Boolean read below from being
     * null. DISABLE is sent at once and stays until the task's callback reports the outcome.
     */
    public void switchPrivateMode(String deviceSerial) {
        if (!checkPrivateModeAvailability(deviceSerial)) {
            return;
        }

        HikDevice device = getDevice(deviceSerial);
        notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.DISABLE, deviceSerial);

        if (privateModeStates.get(device.getSerial())) {
            stopPrivateMode(deviceSerial);
        } else {
            startPrivateMode(deviceSerial);
        }
    }

    /**
     * False both when the state was never fetched, with no key, and when the query returned no
     * state, with a null value.
     */
    private boolean checkPrivateModeAvailability(String deviceSerial) {
        if (!privateModeStates.containsKey(deviceSerial)) {
            return false;
        }

        if (privateModeStates.get(deviceSerial) == null) {
            return false;
        }

        return true;
    }

    /**
     * Public entry point with the same known-mode guard; the control stays DISABLE until the
     * task's callback stores the new mode and refreshes the device.
     */
    public void startPrivateMode(String deviceSerial) {
        if (!checkPrivateModeAvailability(deviceSerial)) {
            return;
        }

        Log.v(TAG, "Start Private mode for : " + deviceSerial);
        HikDevice device = getDevice(deviceSerial);
        notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.DISABLE, deviceSerial);

        InPrivateTask task = new InPrivateTask(device, new InPrivateTask.TaskResult() {
            @Override
            public void onInPrivateSuccess(Boolean success) {
                Log.v(TAG, "Start Private mode success for : " + deviceSerial);

                // Any non-null result is taken as the mode turned on; a null result leaves it off
                // with ACTIVATED_FAIL.
                if (success != null) {
                    privateModeStates.put(deviceSerial, true);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ACTIVATED, deviceSerial);
                } else {
                    privateModeStates.put(deviceSerial, false);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ACTIVATED_FAIL, deviceSerial);
                }

                refreshDeviceState(deviceSerial);
            }

            @Override
            public void onInPrivateFail(Exception error) {
                // A failure stores false, so the mode is treated as off afterwards.
                privateModeStates.put(deviceSerial, false);
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ACTIVATED_FAIL, deviceSerial);
                refreshDeviceState(deviceSerial);
            }
        });
        // Passes true here and false in stopPrivateMode; that argument is the only difference
        // between the two task runs.
        task.execute(true);
    }

    private void stopPrivateMode(String deviceSerial) {
        if (!checkPrivateModeAvailability(deviceSerial)) {
            return;
        }

        HikDevice device = getDevice(deviceSerial);
        Log.v(TAG, "Stop Private mode for : " + device.getName());
        notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.DISABLE, deviceSerial);

        InPrivateTask task = new InPrivateTask(device, new InPrivateTask.TaskResult() {
            @Override
            public void onInPrivateSuccess(Boolean success) {
                Log.v(TAG, "Stop Private mode success for : " + deviceSerial + " with result : " + success);

                // Mirror of the start case: non-null means the mode is now off, null means it
                // stays on with ENABLE_FAIL.
                if (success != null) {
                    privateModeStates.put(deviceSerial, false);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ENABLE, deviceSerial);
                } else {
                    privateModeStates.put(deviceSerial, true);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ENABLE_FAIL, deviceSerial);
                }

                refreshDeviceState(deviceSerial);
            }

            @Override
            public void onInPrivateFail(Exception error) {
                Log.e(TAG, "Stop Private mode fail for " + deviceSerial, error);
                // Unlike the start failure, the stored mode is left as it was.
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ENABLE_FAIL, deviceSerial);
                refreshDeviceState(deviceSerial);
            }
        });
        task.execute(false);
    }

    /**
     * Asks for the current mode by serial and token; the device must be in the list, because its
     * name is read for the log.
     */
    private void refreshPrivateState(String deviceSerial) {
        Log.v(TAG, "Start get in private task : " + getDevice(deviceSerial).getName());

        GetInPrivateTask task = new GetInPrivateTask(new GetInPrivateTask.TaskResult() {
            @Override
            public void onGetInPrivateSuccess(Boolean success) {
                // The three answers become a null value, true or false in privateModeStates; each
                // stores a key, so the refresh that follows takes the full branch instead of
                // asking again.
                if (success == null) {
                    privateModeStates.put(deviceSerial, null);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.NOT_AVAILABLE, deviceSerial);
                } else if (success) {
                    privateModeStates.put(deviceSerial, true);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ACTIVATED, deviceSerial);
                } else {
                    privateModeStates.put(deviceSerial, false);
                    notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.ENABLE, deviceSerial);
                }

                refreshDeviceState(deviceSerial);
            }

            @Override
            public void onGetInPrivateFail(String msg) {
                // No key is stored on failure, so the next refreshDeviceState for this serial
                // disables all features and queries again.
                notifyListenerFeatureChanged(Feature.PRIVATE_MODE, FeatureState.AVAILABLE_FAIL, deviceSerial);
            }
        });
        task.execute(deviceSerial, token);
    }

    /**
     * onFeatureStateChanged arrives once per Feature on each refresh, and additionalData holds the
     * elapsed recording time only on VIDEO progress ticks.
     */
    public interface CameraServiceListener {
        void onInitializeEnd();

        void onFeatureStateChanged(Feature feature, FeatureState state, String deviceSerial, Object additionalData);

        void onMediaSaved(Feature feature, String mediaPath, String deviceSerial);
    }

    public enum Feature {
        PHOTO,
        VIDEO,
        AUDIO_TALK,
        AUDIO_LISTEN,
        PRIVATE_MODE,
        PTZ
    }

    /**
     * NOT_AVAILABLE marks a feature the device or its known state cannot offer; the values ending
     * in _FAIL report a task, capture or query that did not succeed.
     */
    public enum FeatureState {
        ENABLE,
        ENABLE_FAIL,
        DISABLE,
        DISABLE_FAIL,
        ACTIVATED,
        ACTIVATED_FAIL,
        NOT_AVAILABLE,
        AVAILABLE_FAIL
    }
}

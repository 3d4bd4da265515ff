/*
 * No video is received, decoded or drawn in this stub: it checks the simulated camera and posts
 * message codes from one worker thread, and a scheduled task times the end of a playback, whereas
 * the SDK's player streams and renders real video.
 */
package com.videogo.openapi;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.os.Handler;

import com.videogo.exception.BaseException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import stubs.EzvizCameras;

/**
 * Stand-in for the EZVIZ SDK's player (stubs/): it plays a simulated camera's live stream or a
 * span of its SD card and reports to the Handler it was given, from its own thread, with the SDK's
 * message codes. A stream needs a valid access token, an online camera and its verification code.
 */
public class EZPlayer {

    static final int MSG_REALPLAY_PLAY_SUCCESS = 102;
    static final int MSG_REALPLAY_PLAY_FAIL = 103;
    static final int MSG_REALPLAY_VOICETALK_SUCCESS = 113;
    static final int MSG_REALPLAY_VOICETALK_FAIL = 114;
    static final int MSG_REALPLAY_STOP_SUCCESS = 133;
    static final int MSG_VIDEO_SIZE_CHANGED = 134;
    static final int MSG_REMOTEPLAYBACK_PLAY_FINISH = 201;
    static final int MSG_REMOTEPLAYBACK_PLAY_SUCCESS = 205;
    static final int MSG_REMOTEPLAYBACK_PLAY_FAIL = 206;
    static final int MSG_REMOTEPLAYBACK_SEEK_SUCCESS = 217;

    private static final int ERROR_NO_VERIFY_CODE = 400035;
    private static final int ERROR_WRONG_VERIFY_CODE = 400036;
    private static final int ERROR_NO_RECORD = 400041;
    private static final int ERROR_TALK_NOT_SUPPORTED = 360010;

    private final String deviceSerial;
    private final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "EZPlayer");
        thread.setDaemon(true);
        return thread;
    });
    private volatile Handler handler;
    private volatile String verifyCode;
    private volatile EzvizCameras.Camera camera;
    private String recordPath;
    private long recordStart;
    private long playbackStart;
    private long playbackLength;
    private long playbackOffset;
    private long resumedAt = -1;
    private ScheduledFuture<?> playbackEnd;

    /**
     * The camera number is ignored in this stub, while the SDK's player uses it to choose which of
     * the device's cameras to play.
     */
    EZPlayer(String deviceSerial, int cameraNo) {
        this.deviceSerial = deviceSerial;
    }

    public boolean setHandler(Handler handler) {
        this.handler = handler;
        return true;
    }

    public void setPlayVerifyCode(String verifyCode) {
        this.verifyCode = verifyCode;
    }

    /**
     * This is only a null check; the stub draws nothing on the surface, whereas the SDK's player
     * renders video into it.
     */
    public boolean setSurfaceEx(SurfaceTexture surface) {
        return surface != null;
    }

    public boolean startRealPlay() {
        worker.execute(() -> {
            if (camera != null) {
                return;
            }
            try {
                EzvizCameras.Camera opened = open();
                send(MSG_VIDEO_SIZE_CHANGED, 0, opened.resolution);
                camera = opened;
                send(MSG_REALPLAY_PLAY_SUCCESS, 0, null);
            } catch (BaseException e) {
                send(MSG_REALPLAY_PLAY_FAIL, e.getErrorCode(), "errorCode=" + e.getErrorCode() + ", " + e.getErrorInfo());
            }
        });
        return true;
    }

    public boolean stopRealPlay() {
        worker.execute(() -> {
            if (camera != null) {
                camera = null;
                send(MSG_REALPLAY_STOP_SUCCESS, 0, null);
            }
        });
        return true;
    }

    /**
     * No sound is ever played in this stub, so both sound calls only return true.
     */
    public boolean openSound() {
        return true;
    }

    public boolean closeSound() {
        return true;
    }

    public boolean startVoiceTalk() {
        worker.execute(() -> {
            EzvizCameras.Camera current = camera;
            if (current != null && current.talk) {
                send(MSG_REALPLAY_VOICETALK_SUCCESS, 0, null);
            } else {
                send(MSG_REALPLAY_VOICETALK_FAIL, ERROR_TALK_NOT_SUPPORTED, "errorCode=" + ERROR_TALK_NOT_SUPPORTED);
            }
        });
        return true;
    }

    public boolean stopVoiceTalk() {
        return true;
    }

    /**
     * The frame on screen, or null while nothing plays.
     */
    public Bitmap capturePicture() {
        EzvizCameras.Camera current = camera;
        if (current == null) {
            return null;
        }
        // The SDK captures the decoded frame, but this stub returns a bitmap of one solid colour
        // at the stream's size.
        String[] size = current.resolution.split(":");
        Bitmap picture = Bitmap.createBitmap(Integer.parseInt(size[0]), Integer.parseInt(size[1]), Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.rgb(40, 120, (int) (System.currentTimeMillis() / 1000 % 256)));
        return picture;
    }

    /**
     * Records the live stream into the file until stopLocalRecord.
     */
    public synchronized boolean startLocalRecordWithFile(String path) {
        if (camera == null || recordPath != null) {
            return false;
        }
        recordPath = path;
        recordStart = System.currentTimeMillis();
        return true;
    }

    public synchronized void stopLocalRecord() {
        if (recordPath == null) {
            return;
        }
        // The stub writes one line of text here, not the recorded video that the SDK's player
        // saves.
        try (FileOutputStream out = new FileOutputStream(recordPath)) {
            out.write(("EZVIZ stream " + deviceSerial + ", " + (System.currentTimeMillis() - recordStart) + " ms\n").getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The file stays as far as it was written, as when a card is full.
        }
        recordPath = null;
    }

    /**
     * Plays the span from the SD card: play success and the stream's size, finish at its end; play
     * failure when the camera has no recording in it.
     */
    public boolean startPlayback(Calendar startTime, Calendar endTime) {
        worker.execute(() -> {
            try {
                EzvizCameras.Camera opened = open();
                boolean recorded = false;
                for (long[] record : opened.records) {
                    recorded |= record[0] < endTime.getTimeInMillis() && record[1] > startTime.getTimeInMillis();
                }
                if (!recorded) {
                    throw new BaseException("No recording in this span", ERROR_NO_RECORD);
                }
                playbackStart = startTime.getTimeInMillis();
                playbackLength = endTime.getTimeInMillis() - playbackStart;
                playbackOffset = 0;
                send(MSG_REMOTEPLAYBACK_PLAY_SUCCESS, 0, null);
                send(MSG_VIDEO_SIZE_CHANGED, 0, opened.resolution);
                play();
            } catch (BaseException e) {
                send(MSG_REMOTEPLAYBACK_PLAY_FAIL, e.getErrorCode(), "errorCode=" + e.getErrorCode() + ", " + e.getErrorInfo());
            }
        });
        return true;
    }

    public boolean pausePlayback() {
        worker.execute(this::pause);
        return true;
    }

    public boolean resumePlayback() {
        worker.execute(this::play);
        return true;
    }

    public boolean seekPlayback(Calendar time) {
        worker.execute(() -> {
            pause();
            playbackOffset = Math.max(0, Math.min(playbackLength, time.getTimeInMillis() - playbackStart));
            send(MSG_REMOTEPLAYBACK_SEEK_SUCCESS, 0, null);
            play();
        });
        return true;
    }

    public boolean stopPlayback() {
        worker.execute(this::pause);
        return true;
    }

    /**
     * Ends the player: it reports nothing more and its thread stops.
     */
    public void release() {
        handler = null;
        worker.shutdownNow();
    }

    private void play() {
        if (resumedAt < 0 && playbackLength > 0) {
            resumedAt = System.currentTimeMillis();
            playbackEnd = worker.schedule(() -> {
                resumedAt = -1;
                playbackOffset = playbackLength;
                send(MSG_REMOTEPLAYBACK_PLAY_FINISH, 0, null);
            }, playbackLength - playbackOffset, TimeUnit.MILLISECONDS);
        }
    }

    private void pause() {
        if (resumedAt >= 0) {
            playbackEnd.cancel(false);
            playbackOffset += System.currentTimeMillis() - resumedAt;
            resumedAt = -1;
        }
    }

    private EzvizCameras.Camera open() throws BaseException {
        EzvizCameras.Camera opened = EzvizCameras.reach(EZGlobalSDK.getInstance().getEZAccessToken().getAccessToken(), deviceSerial);
        if (verifyCode == null) {
            throw new BaseException("The device is encrypted", ERROR_NO_VERIFY_CODE);
        }
        if (!verifyCode.equals(opened.code)) {
            throw new BaseException("Wrong verification code", ERROR_WRONG_VERIFY_CODE);
        }
        return opened;
    }

    private void send(int what, int arg1, Object obj) {
        Handler target = handler;
        if (target != null) {
            target.obtainMessage(what, arg1, 0, obj).sendToTarget();
        }
    }
}

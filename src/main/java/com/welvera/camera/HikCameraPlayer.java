/*
 * Plays back a recorded camera clip in a full-screen activity, using the player SDK and a
 * TextureView. onCreate reads a JSON array extra for the device, credentials and clip window, sets
 * up the controls, and then sets up the SDK and starts playback of that window. The SDK reports
 * progress through messages on a main-thread Handler. Start messages launch a CountDownTimer that
 * drives the seek bar and time label, so the position shown comes from the timer and not from the
 * player. Pause, seek, lifecycle and finish events cancel or restart that timer, and all positions
 * are milliseconds from the clip start.
 */
package com.welvera.camera;

import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ralnorio.topaze.R;
import com.welvera.camera.controls.ExtendedTextureView;
import com.welvera.camera.helpers.MessageHelper;
import com.welvera.camera.helpers.RR;
import com.welvera.camera.models.HikDevice;
import com.welvera.camera.models.Size;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZPlayer;
import com.videogo.openapi.EzvizAPI;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Acts as its own Handler callback for player messages and as the surface listener for its
 * TextureView.
 */
public class HikCameraPlayer extends AppCompatActivity implements Handler.Callback, TextureView.SurfaceTextureListener {

    private ExtendedTextureView playerSurfaceView;
    private SurfaceTexture surfaceTexture;
    private EZPlayer player;
    private Handler playerHandler;
    /**
     * Video size last reported by a size message from the player. It is compared so that only a
     * change calls updatePlayerSize.
     */
    private Size cameraSize;
    /**
     * Size of the TextureView as last reported by onSurfaceTextureSizeChanged.
     */
    private Size playerSurfaceViewSize;
    private HikDevice device;
    private SurfaceHolder surfaceHolder;
    private AppCompatImageButton playButton, rewindButton, ffButton, soundButton;
    /**
     * True while playback is meant to run. The play button's icon and the timer restarts follow
     * it.
     */
    private boolean isPlaying;
    private SeekBar mSeekBar;
    private TextView videoTime, infoText;
    private CountDownTimer mCountDownTimer;
    /**
     * Length of the clip in milliseconds, end minus start. It is also the seek bar's maximum.
     */
    private long mFileDuration;
    /**
     * Position in milliseconds from the clip start, set on each timer tick.
     */
    private long mCurrentTime;
    /**
     * Seek target in milliseconds from the clip start, or -1 when no seek is pending.
     */
    private long mNewTime = -1;
    /**
     * elapsedRealtime at the last onPause. onResume uses it to move the timer on by the time spent
     * paused.
     */
    private long mPausedAt;
    private boolean isSoundOn;
    public static final String TAG = "HIK_P_CameraPlayer";
    /**
     * Intent extra key for the JSON array that describes the clip.
     */
    public static final String HIK_ENTRY = "HIK_ENTRY";
    private String serial;
    private String token;
    private String appKey;
    private Calendar startTime;
    private Calendar endTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "Create HikCameraViewerActivity");
        setContentView(RR.getLayout(this, "activity_hik_camera_player"));

        String entryJson = getIntent().getStringExtra(HIK_ENTRY);

        playerSurfaceView = findViewById(RR.getId(this, "camera_surface_view"));
        playerSurfaceView.setSurfaceTextureListener(this);

        playButton = findViewById(RR.getId(this, "main_play_button"));
        rewindButton = findViewById(RR.getId(this, "main_play_rewind"));
        ffButton = findViewById(RR.getId(this, "main_play_forward"));
        soundButton = findViewById(RR.getId(this, "main_sound_button"));
        mSeekBar = findViewById(RR.getId(this, "camera_seek_bar"));
        videoTime = findViewById(RR.getId(this, "camera_player_time"));
        infoText = findViewById(RR.getId(this, "information_text_view"));

        // Starts as playing, because playback starts in initPlayer without a tap. Sound starts
        // off.
        isPlaying = true;
        isSoundOn = false;

        try {
            // The array holds, by index: 0 serial, 1 name, 2 start time, 3 end time, 4 access
            // token, 5 verification code, 6 app key.
            JSONArray entry = new JSONArray(entryJson);
            serial = entry.getString(0);
            String name = entry.getString(1);
            this.token = entry.getString(4);
            String verificationCode = entry.getString(5);
            this.appKey = entry.getString(6);

            device = new HikDevice();
            device.setVerificationCode(verificationCode);
            device.setSerial(serial);
            device.setCameraNum(1);
            device.setName(name);

            // Times come as compact UTC stamps with a literal T and Z. Parsing them in UTC makes
            // the Dates exact instants.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'");
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            Date startTimeDate = sdf.parse(entry.getString(2));
            Date endTimeDate = sdf.parse(entry.getString(3));

            startTime = Calendar.getInstance();
            startTime.setTime(startTimeDate);

            endTime = Calendar.getInstance();
            endTime.setTime(endTimeDate);

            // For example, a 15-minute clip gives 900000, and the label shows 00:00 / 15:00.
            mFileDuration = endTimeDate.getTime() - startTimeDate.getTime();

            // Durations are printed as mm:ss of an epoch-based Date, with hours for a clip of an
            // hour or more. UTC keeps the zone offset out of the time.
            SimpleDateFormat formatter = new SimpleDateFormat(timePattern());
            formatter.setTimeZone(TimeZone.getTimeZone("UTC"));

            videoTime.setText(formatter.format(0) + " / " + formatter.format(mFileDuration));

        } catch (JSONException e) {
        } catch (ParseException e) {
            e.printStackTrace();
        }

        findViewById(RR.getId(this, "main_close_image_view")).setOnClickListener(view -> this.finish());

        playButton.setOnClickListener(view -> playPauseRecord());

        soundButton.setOnClickListener(view -> toggleSound());

        // Seek bar units are milliseconds, so progress maps straight to an offset from startTime.
        mSeekBar.setMax((int) mFileDuration);
        mSeekBar.setVisibility(View.VISIBLE);
        mSeekBar.setProgress(0);
        mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) mSeekBar.setProgress(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Stops timer ticks from moving the thumb while the user drags it.
                if (mCountDownTimer != null) mCountDownTimer.cancel();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Progress 300000 seeks to startTime plus five minutes. mNewTime keeps that offset
                // so the timer restarts from it when the player next reports a start.
                long newTime = seekBar.getProgress();
                Calendar newSeekTime = Calendar.getInstance();
                newSeekTime.setTimeInMillis(startTime.getTime().getTime() + newTime);
                mNewTime = newTime;
                mSeekBar.setProgress((int) newTime);
                player.seekPlayback(newSeekTime);
            }
        });

        // Runs last, after every view and listener is set, because it starts playback and the
        // player's messages update these views.
        initializeSDK();
    }

    /**
     * Counts down the rest of the clip from newTime, so elapsed time is duration minus time left.
     * With duration 900000 and newTime 300000 it runs 600000 ms, and a tick with 599000 left sets
     * mCurrentTime to 301000 and shows 05:01/15:00.
     */
    private void startTimer(Long time, Long newTime) {
        // Cancelling first keeps a single timer running.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        if (player != null) {
            Long ms = mFileDuration - newTime;
            mCountDownTimer = new CountDownTimer(ms, 1000) {
                public void onTick(long millisUntilFinished) {
                    mCurrentTime = mFileDuration - millisUntilFinished;
                    mSeekBar.setProgress((int) mCurrentTime);
                    SimpleDateFormat formatter = new SimpleDateFormat(timePattern());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    videoTime.setText(formatter.format(mFileDuration - millisUntilFinished) + "/" + formatter.format(mFileDuration));
                }

                public void onFinish() {
                    // The label is pinned to the full duration at the end, since the last tick can
                    // fall short of it.
                    SimpleDateFormat formatter = new SimpleDateFormat(timePattern());
                    formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    videoTime.setText(formatter.format(mFileDuration) + "/" + formatter.format(mFileDuration));
                }
            }.start();
        }
    }

    /**
     * Toggles on isPlaying. Pausing cancels the timer, which freezes mCurrentTime at the last
     * tick, and resuming restarts the timer from there.
     */
    private void playPauseRecord() {
        if (isPlaying) {
            player.pausePlayback();
            if (mCountDownTimer != null) mCountDownTimer.cancel();
            playButton.setImageResource(android.R.drawable.ic_media_play);
            isPlaying = false;
        } else {
            player.resumePlayback();
            startTimer(mFileDuration, mCurrentTime);
            playButton.setImageResource(android.R.drawable.ic_media_pause);
            isPlaying = true;
        }
    }

    /**
     * Does nothing before a player exists. It flips isSoundOn after the player call and swaps the
     * button image through Glide.
     */
    private void toggleSound() {
        if (player != null) {
            if (isSoundOn) {
                player.closeSound();
                Glide
                        .with(this.getApplicationContext())
                        .load(RR.getMipMap(this, "ic_sound_off"))
                        .into(soundButton);
                isSoundOn = !isSoundOn;
            } else {
                player.openSound();
                Glide
                        .with(this.getApplicationContext())
                        .load(RR.getMipMap(this, "ic_sound_on"))
                        .into(soundButton);
                isSoundOn = !isSoundOn;
            }
        }
    }

    /**
     * Called on start messages to run the timer from a pending seek or else from the current
     * position.
     */
    private void playRecord() {
        // A non-negative mNewTime means a seek is pending, a seek to the start included. It is
        // cleared so later restarts use mCurrentTime.
        if (mNewTime >= 0) {
            startTimer(mFileDuration, mNewTime);
            mNewTime = -1;
        } else {
            startTimer(mFileDuration, mCurrentTime);
        }
    }

    /**
     * Shows the play icon and marks playback stopped, so the next tap resumes.
     */
    private void reinitRecord() {
        playButton.setImageResource(android.R.drawable.ic_media_play);
        isPlaying = false;
    }

    /**
     * Creates the player for the serial and camera number 1 set in onCreate. The Handler is built
     * on the calling thread, the main thread here, so SDK messages reach handleMessage on the UI
     * thread. The verify code is set only when non-empty, before playback of the startTime to
     * endTime window begins.
     */
    private void initPlayer() {
        player = EZGlobalSDK.getInstance().createPlayer(device.getSerial(), device.getCameraNum());

        playerHandler = new Handler(this);
        player.setHandler(playerHandler);

        if (!device.getValidationCode().isEmpty()) player.setPlayVerifyCode(device.getValidationCode());

        player.startPlayback(startTime, endTime);

    }

    /**
     * The library is set up with the app key, then the token and server URLs are set, all before
     * initPlayer creates the player through the same SDK instance.
     */
    private void initializeSDK() {
        EZGlobalSDK.showSDKLog(true);
        EZGlobalSDK.enableP2P(true);
        EZGlobalSDK.initLib(getApplication(), appKey);
        EZGlobalSDK.getInstance().setAccessToken(this.token);
        EzvizAPI.getInstance().setServerUrl(getString(R.string.hik_sdk_api_url), getString(R.string.hik_sdk_web_url));
        initPlayer();
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        if (player != null) player.setSurfaceEx(surfaceTexture);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // Records the new view size. updatePlayerSize needs both this and cameraSize.
        playerSurfaceViewSize = new Size(width, height);
        surfaceTexture = surface;
        updatePlayerSize();
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.v(TAG, "SurfaceDestroyed for : " + device.getName());
        // The player lets go of the surface and the TextureView releases it.
        if (player != null) player.setSurfaceEx(null);
        return true;
    }

    @Override
    public boolean handleMessage(Message msg) {
        Log.v(TAG, "Message received for device " + device.getName() + " with message : " + msg.toString() + " [data = " + msg.getData() + "]");
        // Message codes are the player SDK's
        switch (msg.what) {
            // Reads the video size from the message and calls updatePlayerSize only when it
            // differs from the last one.
            case 134:
                Size size = MessageHelper.getSize(msg);
                if (cameraSize == null || !cameraSize.equals(size)) {
                    cameraSize = size;
                    updatePlayerSize();
                }
                Log.v(TAG, "Message received MSG_VIDEO_SIZE_CHANGED");
                return true;
            case 201:
                Log.v(TAG, "Message received MSG_REMOTEPLAYBACK_PLAY_FINISH");
                reinitRecord();
                return true;
            // Starts the timer and hides the information text.
            case 205:
                Log.v(TAG, "Message received MSG_REMOTEPLAYBACK_PLAY_START");
                playRecord();
                infoText.setVisibility(View.GONE);
                return true;
            case 206:
                Log.v(TAG, "Message received MSG_REMOTEPLAYBACK_PLAY_FINISH");
                reinitRecord();
                return true;
            case 215:
                Log.v(TAG, "Message received MSG_REMOTEPLAYBACK_PLAY_START");
                return true;
            case 216:
                Log.v(TAG, "Message received MSG_REMOTEPLAYBACK_PLAY_START");
                return true;
            case 217:
                // Starts the timer but leaves the information text as it is.
                playRecord();
                Log.v(TAG, "Message received MSG_REMOTEPLAYBACK_PLAY_START");
                return true;
            default:
                Log.e(TAG, "Message received no handled" + msg.toString() + " [data = " + msg.getData() + "]");
                break;
        }
        return false;
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "Destroy for : " + device.getName());
        // Assumes onCreate created the player. There is no null check here. The player is stopped,
        // detached from this activity and released.
        player.stopPlayback();
        player.setHandler(null);
        player.release();
        // Cancelling stops the timer's ticks from writing to the views once the activity is
        // destroyed.
        if (mCountDownTimer != null) mCountDownTimer.cancel();
    }

    private void updatePlayerSize() {
        // The body runs only when both the video size and the view size are known.
        if (cameraSize != null && playerSurfaceViewSize != null) {

        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onPause() {
        // Sound is closed without flipping isSoundOn; onResume opens it again, as the button shows.
        player.closeSound();
        if (mCountDownTimer != null) mCountDownTimer.cancel();
        // Recorded so that onResume can add the time spent away.
        mPausedAt = SystemClock.elapsedRealtime();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers the surface listener again on each resume.
        playerSurfaceView.setSurfaceTextureListener(this);
        // What onPause stopped starts again: the sound if it was on, and the timer, if it ran, at
        // the point that playback has reached meanwhile.
        if (isSoundOn) player.openSound();
        // For example, mCurrentTime 120000 and 30000 ms away restarts the timer at 150000.
        // Math.min keeps the start within the clip's duration.
        if (mCountDownTimer != null && isPlaying) startTimer(mFileDuration, Math.min(mFileDuration, mCurrentTime + SystemClock.elapsedRealtime() - mPausedAt));
    }

    private String timePattern() {
        // 3600000 ms is one hour, so a 5400000 clip shows 01:30:00 and a 900000 clip shows 15:00.
        return mFileDuration >= 3600000 ? "HH:mm:ss" : "mm:ss";
    }
}

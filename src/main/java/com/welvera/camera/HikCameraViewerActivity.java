/*
 * Hosts live viewing for a list of cameras. onCreate parses a JSON array from the launching intent
 * into a HikEntry, wires the buttons and registers with the shared CameraService, which calls back
 * onInitializeEnd once the cameras are set up. In portrait every camera gets a tab over a pager;
 * in landscape one HikCameraFragment fills the screen for the current device. The service then
 * reports per-feature states through onFeatureStateChanged, and the refresh methods redraw only
 * when the reported serial matches the current device. A recording in progress raises a warning
 * dialog before a locked tab change, a private-mode switch, a back press or a double-tap rotation.
 */
package com.welvera.camera;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.support.design.widget.TabLayout;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatImageButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.welvera.camera.adapters.HikCameraPageAdapter;
import com.welvera.camera.controls.ExtendedTabLayout;
import com.welvera.camera.controls.ExtendedViewPager;
import com.welvera.camera.helpers.DialogHelper;
import com.welvera.camera.helpers.RR;
import com.welvera.camera.helpers.ScreenHelper;
import com.welvera.camera.models.HikDevice;
import com.welvera.camera.models.HikEntry;
import com.welvera.camera.services.CameraService;
import com.welvera.camera.services.CameraService.Feature;
import com.welvera.camera.services.CameraService.FeatureState;
import com.welvera.camera.services.PtzButtonTouchListener;
import com.welvera.camera.tasks.MoveToDefaultPositionTask;
import com.videogo.openapi.EZConstants;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * This activity is in charge of the initialization of all connected cameras.
 */
@SuppressLint("ClickableViewAccessibility")
public class HikCameraViewerActivity extends AppCompatActivity implements TabLayout.OnTabSelectedListener,
        HikCameraFragment.PlayerChangeListener, CameraService.CameraServiceListener {

    public final static String TAG = "HIK_P_CameraActivity";
    /**
     * Intent extra key under which the caller passes the JSON array string that onCreate parses.
     */
    public static final String HIK_ENTRY = "HIK_ENTRY";

    /**
     * Shared instance from CameraService.Instance(). The device list, the current position and the
     * feature states are read back from it through getCurrentDevice and the is... queries, so this
     * activity keeps no camera state of its own.
     */
    private CameraService cameraService = CameraService.Instance();

    /**
     * Portrait-only: viewPager and tabLayout stay null in landscape, which is why later code
     * checks them for null before use.
     */
    private ExtendedViewPager viewPager;
    private ExtendedTabLayout tabLayout;
    private ImageView microShot;
    /**
     * Overlay that capturePicture makes visible and runs a fade animation on each time a capture
     * is started.
     */
    private FrameLayout cameraShot;
    /**
     * Pan and tilt arrows and the preset button. refreshPtzState shows or hides them and binds
     * their touch handlers to the current device.
     */
    private ImageView leftPtzButton;
    private ImageView rightPtzButton;
    private ImageView upPtzButton;
    private ImageView bottomPtzButton;
    private ImageView movePresetButton;

    /**
     * Shown when the service has no player for the current device, or on an AVAILABLE_FAIL
     * private-mode report.
     */
    private TextView liveErrorTextView;

    private AppCompatImageButton photoButton;
    /**
     * The labels under the buttons exist only in portrait. In landscape photoLabel, microLabel,
     * speakerLabel and privateLabel are null, and every use below is guarded.
     */
    private TextView photoLabel;

    private AppCompatImageButton videoButton;
    /**
     * Recording indicators. They are visible only while the VIDEO state is ACTIVATED, and
     * refreshVideoRecordingTime feeds them mm:ss text.
     */
    private TextView durationTextView;
    private ImageView durationImageView;

    private AppCompatImageButton microButton;
    private TextView microLabel;

    private AppCompatImageButton speakerButton;
    private TextView speakerLabel;

    private AppCompatImageButton privateButton;
    private TextView privateLabel;

    private AppCompatImageButton recordsButton;
    private AppCompatImageButton settingsButton;
    /**
     * Landscape-only dot that brings the collapsed bottom bar back; null in portrait.
     */
    private ImageView mainDotButton;

    /**
     * Landscape copy of the recording indicators shown with the bottom bar; null in portrait.
     */
    private ImageView durationUpImageView;
    private TextView durationUpTextView;

    /**
     * Pending orientation unlock posted from onResume. Both parts are kept so that onPause can
     * cancel it.
     */
    private Handler screenLockHandler;
    private Runnable screenLockRunnable;

    /**
     * Portrait pager adapter; null in landscape, and initializePlayer only touches it in portrait.
     */
    private HikCameraPageAdapter adapter;

    /**
     * Single dialog slot shared by the recording warnings and the media-saved messages. A new
     * warning dismisses the old dialog, while a saved message is dropped if a dialog is still
     * showing.
     */
    private AlertDialog dialog;

    /**
     * Landscape bottom control bar and its close button; both are null in portrait.
     */
    private View bottomBarConstraintLayout;
    private ImageView mainBarCloseImageView;

    /**
     * Read from the intent JSON in onCreate and passed to MoveToDefaultPositionTask when the
     * preset button is tapped.
     */
    private String sessionId;
    private String systemId;
    private String baseUrl;
    private String authenticationType;

    /**
     * Distinct request codes let onRequestPermissionsResult resume the action that asked. Photo
     * and video both need storage access but retry different methods.
     */
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_PHOTO = 100;
    private static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_VIDEO = 101;
    private static final int PERMISSIONS_REQUEST_RECORD_AUDIO = 110;

    /**
     * Result extra key that carries the current device serial back with SETTING_RESULT_CODE and
     * RECORDS_RESULT_CODE.
     */
    protected static final String INTENT_SERIAL = "serial";

    /**
     * Result codes the caller receives when this activity finishes. The code that was set tells
     * the caller what happened: a close, a settings or records request, a JSON parse failure or a
     * back press.
     */
    protected static final int EXIT_RESULT_CODE = 0;
    protected static final int SETTING_RESULT_CODE = 1;
    protected static final int RECORDS_RESULT_CODE = 2;
    protected static final int ERROR_RESULT_CODE = 3;
    protected static final int BACK_RESULT_CODE = 4;

    /**
     * Builds the UI for the current orientation, wires the controls that both layouts share and
     * registers for service callbacks. It then parses the intent JSON and hands it to the service.
     * The tabs or the fragment are created later, in onInitializeEnd.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "Create HikCameraViewerActivity");

        // Landscape runs fullscreen without a title. requestWindowFeature has to come before
        // setContentView, or the platform throws.
        if(!ScreenHelper.isPortrait(this)){
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        setContentView(RR.getLayout(this, "activity_hik_camera_viewer"));


        // Filled from the JSON below and handed to initializeCameraList.
        HikEntry entry = new HikEntry();

        String param = getIntent().getStringExtra(HIK_ENTRY);
        Log.v(TAG, "HikCameraViewerActivity init isPortrait = " + ScreenHelper.isPortrait(this));
        // The portrait layout carries the tab strip and the pager; the landscape layout carries a
        // collapsible bottom bar instead. Each branch binds only the views its own layout has.
        if (ScreenHelper.isPortrait(this)) {
            viewPager = findViewById(RR.getId(this, "main_view_pager"));
            tabLayout = findViewById(RR.getId(this, "main_tab_layout"));
            adapter = new HikCameraPageAdapter(this.getSupportFragmentManager(), false);
            viewPager.setAdapter(adapter);
            // These two listeners keep tabs and pages in step both ways: a tab tap moves the
            // pager, and a swipe moves the tab indicator.
            tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
            viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
            // While a recording runs, the tab strip is locked. A tap on another tab lands here
            // with the target position, and confirming the warning stops the recording and selects
            // that tab.
            tabLayout.setLockListener(new ExtendedTabLayout.LockListener() {
                @Override
                public void onTabChangedLocked(final int tabPosition) {
                    showVideoRecordingWarning(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            changeTabAndStopRecord(tabPosition);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });

                }
            });
            // Same handling for a swipe on the locked pager, with the position the swipe was
            // heading to.
            viewPager.setLockListener(new ExtendedViewPager.LockListener() {
                @Override
                public void onSwipeLockedListener(final int swipePosition) {

                    showVideoRecordingWarning(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            changeTabAndStopRecord(swipePosition);
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            });
            // Close sets the service position to -1, which initializePlayer reads as no choice
            // made, and finishes with EXIT_RESULT_CODE.
            findViewById(RR.getId(this, "main_close_image_view")).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(EXIT_RESULT_CODE);
                    cameraService.setupCurrentCameraPosition(-1);
                    finish();
                }
            });
            privateLabel = findViewById(RR.getId(this, "private_text_view"));
            microLabel = findViewById(RR.getId(this, "micro_text_view"));
            speakerLabel = findViewById(RR.getId(this, "speaker_text_view"));
            photoLabel = findViewById(RR.getId(this, "photo_text_view"));
        } else {
            bottomBarConstraintLayout = findViewById(RR.getId(this, "bottom_bar_constraint_layout"));
            durationUpTextView = findViewById(RR.getId(this, "duration_up_text_view"));
            durationUpImageView = findViewById(RR.getId(this, "record_up_image_view"));
            mainDotButton = findViewById(RR.getId(this, "main_dot_button"));
            mainBarCloseImageView = findViewById(RR.getId(this, "main_bar_close_image_view"));
            // Hiding the bar also hides the recording time above it, so only the dot is left to
            // bring the bar back.
            mainBarCloseImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    durationUpImageView.setVisibility(View.GONE);
                    durationUpTextView.setVisibility(View.GONE);
                    bottomBarConstraintLayout.setVisibility(View.GONE);
                    mainDotButton.setVisibility(View.VISIBLE);
                }
            });
            mainDotButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    HikDevice device = cameraService.getCurrentDevice();
                    // The recording time above the bar comes back only if the current device is
                    // recording; with no current device it stays hidden.
                    if (device == null || !cameraService.isVideoRecording(device.getSerial())) {
                        durationUpImageView.setVisibility(View.GONE);
                        durationUpTextView.setVisibility(View.GONE);
                    } else {
                        durationUpImageView.setVisibility(View.VISIBLE);
                        durationUpTextView.setVisibility(View.VISIBLE);
                    }
                    mainDotButton.setVisibility(View.GONE);
                    bottomBarConstraintLayout.setVisibility(View.VISIBLE);
                }
            });
        }
        // The views from here on exist in both layouts.
        microShot = findViewById(RR.getId(this, "micro_clip"));
        cameraShot = findViewById(RR.getId(this, "camera_clip"));

        durationTextView = findViewById(RR.getId(this, "duration_text_view"));
        durationImageView = findViewById(RR.getId(this, "record_image_view"));
        leftPtzButton = findViewById(RR.getId(this, "ptw_left_image_view"));
        rightPtzButton = findViewById(RR.getId(this, "ptw_right_image_view"));
        upPtzButton = findViewById(RR.getId(this, "ptw_up_image_view"));
        bottomPtzButton = findViewById(RR.getId(this, "ptw_down_image_view"));

        liveErrorTextView = findViewById(RR.getId(this, "live_error_text_view"));
        movePresetButton = findViewById(RR.getId(this, "move_preset_image_view"));

        photoButton = findViewById(RR.getId(this, "main_photo_button"));
        videoButton = findViewById(RR.getId(this, "main_video_button"));
        recordsButton = findViewById(RR.getId(this, "main_records_button"));
        microButton = findViewById(RR.getId(this, "main_micro_button"));
        speakerButton = findViewById(RR.getId(this, "main_speaker_button"));
        settingsButton = findViewById(RR.getId(this, "main_settings_button"));
        privateButton = findViewById(RR.getId(this, "main_private_button"));

        // Each action button goes through a method that checks its permission first. When the
        // grant arrives, onRequestPermissionsResult calls the same method again.
        photoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                capturePicture();
            }
        });

        videoButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                videoRecording();
            }
        });

        // Records are not opened here. The serial of the current device goes back to the caller
        // with RECORDS_RESULT_CODE, and the activity finishes.
        recordsButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                HikDevice device = cameraService.getCurrentDevice();
                Intent intent = new Intent();
                intent.putExtra(INTENT_SERIAL, device.getSerial());
                setResult(RECORDS_RESULT_CODE, intent);
                finish();
            }
        });

        microButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                voiceTalk();
            }
        });

        speakerButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                speakerListen();
            }
        });

        // Private mode switches directly when nothing is recording. During a recording the warning
        // comes first, and confirming it stops the recording before private mode switches.
        privateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final HikDevice device = cameraService.getCurrentDevice();
                if (cameraService.isVideoRecording(device.getSerial())) {
                    showVideoRecordingWarning(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            cameraService.switchVideoRecording(device.getSerial());
                            cameraService.switchPrivateMode(device.getSerial());
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    cameraService.switchPrivateMode(device.getSerial());
                }
            }
        });

        // Same as records: the current serial is returned with SETTING_RESULT_CODE for the caller
        // to act on.
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HikDevice device = cameraService.getCurrentDevice();
                Intent intent = new Intent();
                intent.putExtra(INTENT_SERIAL, device.getSerial());
                setResult(SETTING_RESULT_CODE, intent);
                finish();
            }
        });

        // Registered before initializeCameraList, so callbacks raised during initialization,
        // onInitializeEnd among them, reach this activity.
        cameraService.addListener(this);

        try {
            // The extra is an array whose element 1 is itself an array. In it, index 0 holds the
            // cameras as a JSON string, 1 the current serial, 2 the access token, 3 to 5 the
            // session, system and base URL, 7 the app key and 8 the authentication type.
            JSONArray hikArray = new JSONArray(param);
            hikArray = hikArray.getJSONArray(1);

            entry.setCurrentCameraSerial(hikArray.getString(1));
            entry.setAccessToken(hikArray.getString(2));
            this.sessionId = hikArray.getString(3);
            this.systemId = hikArray.getString(4);
            this.baseUrl = hikArray.getString(5);
            hikArray.getString(6); // value at index 6 is read but not used
            entry.setAppKey(hikArray.getString(7));
            this.authenticationType = hikArray.getString(8);

            // Element 0 is parsed again as a JSON array of strings, and each string becomes a
            // HikDevice through Gson. An empty array gives an empty device list.
            final JSONArray camerasArray = new JSONArray(hikArray.getString(0));
            final ArrayList<HikDevice> devices = new ArrayList<>();
            for (int i = 0; i < camerasArray.length(); i++) {
                final HikDevice device = new Gson().fromJson(camerasArray.getString(i), HikDevice.class);
                devices.add(device);
            }
            entry.setCameras(devices);

            //Initialize the service
            cameraService.initializeCameraList(getApplication(), entry);
        } catch (JSONException e) {
            // A malformed array or a missing index ends the screen with ERROR_RESULT_CODE. Devices
            // parsed before the failure are never passed to the service, because
            // initializeCameraList runs only after the loop.
            e.printStackTrace();

            setResult(ERROR_RESULT_CODE);
            finish();
        }
    }

    /**
     * Until the service has devices, the screen is held in portrait. Otherwise orientation is
     * locked now and freed after four seconds, or sooner if onInitializeEnd unlocks it first.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (cameraService.getDeviceList().size() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenHelper.lockOrientation(this);
        } else {
            ScreenHelper.lockOrientation(this);
            unlockScreenOrientationAfterTime();
        }
    }

    /**
     * Posts the unlock 4000 ms ahead on a Handler bound to the calling thread's looper, here the
     * main thread. Each call replaces the stored handler and runnable, so onPause cancels only the
     * latest one.
     */
    private void unlockScreenOrientationAfterTime() {
        screenLockHandler = new Handler();
        screenLockRunnable = new Runnable() {
            @Override
            public void run() {
                ScreenHelper.unlockOrientation(HikCameraViewerActivity.this);
            }
        };
        screenLockHandler.postDelayed(screenLockRunnable, 4000);
    }

    /**
     * In portrait, tab selection decides the current camera: the service position follows the tab
     * index. The selected tab title is drawn at full opacity and the others at 0.7.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        cameraService.setupCurrentCameraPosition(tab.getPosition());
        TextView tabText = (TextView) tab.getCustomView();
        if (tabText != null) {
            tabText.setAlpha(1);
        }
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
        TextView tabText = (TextView) tab.getCustomView();
        if (tabText != null) {
            tabText.setAlpha(0.7f);
        }
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * A double tap on the player switches between portrait and landscape. While the device is
     * recording, confirming the warning stops the recording and calls this method again to turn
     * the screen.
     */
    @Override
    public void onPlayerDoubleTap(final String deviceSerial) {
        if (cameraService.isVideoRecording(deviceSerial)) {

            showVideoRecordingWarning(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cameraService.switchVideoRecording(deviceSerial);
                    onPlayerDoubleTap(deviceSerial);
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
        } else {
            if (ScreenHelper.isPortrait(this)) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * In landscape, back returns to portrait instead of leaving. Only a back press in portrait
     * finishes, with BACK_RESULT_CODE and the position reset to -1. A recording on the current
     * device is stopped through the warning first.
     */
    @Override
    public void onBackPressed() {

        final HikDevice device = cameraService.getCurrentDevice();
        if (device != null && cameraService.isVideoRecording(device.getSerial())) {
            showVideoRecordingWarning(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(dialog != null) {
                        dialog.dismiss();
                    }
                    // The current device is read again here, since it may have changed while the
                    // dialog was open.
                    HikDevice activeDevice = cameraService.getCurrentDevice();
                    if(activeDevice != null && cameraService.isVideoRecording(activeDevice.getSerial())){
                        cameraService.switchVideoRecording(activeDevice.getSerial());
                    }
                    // With the recording stopped, back goes on as without one.
                    onBackPressed();
                }
            });
        } else {
            if (ScreenHelper.isPortrait(this)) {
                // The result is set first: finishing hands back the result set so far.
                cameraService.setupCurrentCameraPosition(-1);
                setResult(BACK_RESULT_CODE);
                super.onBackPressed();
                finish();
            } else {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        }
    }

    /**
     * The action is rerun only when the first result is a grant. A denial, or an empty result as
     * after an interrupted request, does nothing more.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch(requestCode) {
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_PHOTO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    capturePicture();
                }
                break;
            }
            case PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_VIDEO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    videoRecording();
                }
                break;
            }
            case PERMISSIONS_REQUEST_RECORD_AUDIO: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    voiceTalk();
                }
                break;
            }
        }
    }

    /**
     * Cancels the pending orientation unlock so that it cannot run after the activity has left the
     * foreground.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if(screenLockHandler != null) {
            screenLockHandler.removeCallbacks(screenLockRunnable);
        }
    }

    /**
     * Leaving the foreground ends recording, listening and talking on the current device. Each is
     * switched only when it is on, because the service calls toggle. The shared dialog is
     * dismissed and dropped.
     */
    @Override
    protected void onStop() {
        super.onStop();
        final HikDevice device = cameraService.getCurrentDevice();
        if(device != null) {
            String serial = device.getSerial();
            if (cameraService.isVideoRecording(serial)) {
                cameraService.switchVideoRecording(serial);
            }
            if (cameraService.isSpeakerListen(serial)) {
                cameraService.switchSpeakerListen(serial);
            }
            if (cameraService.isVoiceTalk(serial)) {
                cameraService.switchVoiceTalk(serial);
            }
        }
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * Clears the current device's state in the service and unregisters, so later service callbacks
     * no longer reach this activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cameraService.cleanDeviceState(cameraService.getCurrentDevice());
        cameraService.removeListener(this);
    }

    /**
     * Called from onInitializeEnd. In portrait it builds one tab per device, and only while the
     * strip is still empty. In landscape it puts a player for the current device into the fragment
     * container, and does nothing if there is no current device.
     */
    private void initializePlayer() {

        if (ScreenHelper.isPortrait(this)) {
            Log.v(TAG, "Initialize device list tabs [portrait]");
            if (tabLayout == null || tabLayout.getTabCount() == 0) {
                // The adapter is refreshed before the tabs are added, so the pager has pages for
                // the tabs to select.
                adapter.notifyDataSetChanged();
                // Widths are counted in quarters of the screen. At 1080 px a quarter is 270. A
                // lone tab gets 270 padding on each side and a width of 1080; the first and last
                // tabs get 810, padded 270 on their outer side; middle tabs get 540.
                int itemWidthPx = getResources().getDisplayMetrics().widthPixels;
                float oneSizePx = itemWidthPx / 4f;

                // Registered only now, so onTabSelected starts reporting positions once tabs
                // exist. addTab with setSelected true below then reports the chosen tab.
                tabLayout.addOnTabSelectedListener(this);

                for (int i = 0; i < cameraService.getDeviceList().size(); i++) {

                    final TabLayout.Tab tab = tabLayout.newTab();
                    final TextView tabText = (TextView) LayoutInflater.from(this)
                            .inflate(RR.getLayout(this, "view_hik_camera_title_view"), null);
                    if (cameraService.getDeviceList().size() <= 1) {
                        tabText.setPadding((int) oneSizePx, 0, (int) oneSizePx, 0);
                        tabText.setMinWidth((int) (4 * oneSizePx));
                        tabText.setMaxWidth((int) (4 * oneSizePx));
                    } else if (i == 0) {
                        tabText.setPadding((int) oneSizePx, 0, 0, 0);
                        tabText.setMinWidth((int) (3 * oneSizePx));
                        tabText.setMaxWidth((int) (3 * oneSizePx));
                    } else if (i == cameraService.getDeviceList().size() - 1) {
                        tabText.setPadding(0, 0, (int) oneSizePx, 0);
                        tabText.setMinWidth((int) (3 * oneSizePx));
                        tabText.setMaxWidth((int) (3 * oneSizePx));
                    } else {
                        tabText.setMinWidth((int) (2 * oneSizePx));
                        tabText.setMaxWidth((int) (2 * oneSizePx));
                    }

                    tabText.setText(cameraService.getDeviceList().get(i).getName());
                    tab.setCustomView(tabText);
                    // The tab that matches the service position is selected. With a negative
                    // position, as after close or back, the first tab is selected.
                    tabLayout.addTab(tab, (i == 0 && cameraService.getCurrentCameraPosition() < 0) ||
                            i == cameraService.getCurrentCameraPosition());
                }

                // Pops every back-stack entry inclusively, so back does not step through leftover
                // fragment transactions.
                getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }
        } else {

            Log.v(TAG, "Initialize device player [landscape]");
            HikDevice device = cameraService.getCurrentDevice();
            if (device != null) {
                Log.v(TAG, "Initialize video player in landscape. DeviceSerial = " + device.getSerial());
                FragmentManager fragmentManager = getSupportFragmentManager();
                // The stack is emptied and this replace is kept off it, so the container holds
                // exactly one player fragment that back cannot pop.
                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                ft.disallowAddToBackStack();
                HikCameraFragment cameraFragment = HikCameraFragment.instantiate(device, false);
                final int id = RR.getId(this, "main_view_fragment");
                ft.replace(id, cameraFragment);
                ft.commit();
            }
        }
    }

    /**
     * Stops recording on the current device, if any, then selects the requested tab. A position
     * with no tab only stops the recording.
     */
    private void changeTabAndStopRecord(int tabPosition) {
        HikDevice device = cameraService.getCurrentDevice();
        if (device != null && cameraService.isVideoRecording(device.getSerial())) {
            cameraService.switchVideoRecording(device.getSerial());
        }
        TabLayout.Tab tab = tabLayout.getTabAt(tabPosition);
        if (tab != null) {
            tab.select();
        }
    }

    /**
     * Replaces any open dialog with the recording warning. Cancel only dismisses it, so the
     * caller's okListener has to dismiss the dialog itself, and each caller here does.
     */
    private void showVideoRecordingWarning(View.OnClickListener okListener) {
        if (dialog != null) {
            dialog.dismiss();
        }
        dialog = DialogHelper.createDialog(this,
                getString(RR.getString(this, "hik.live.record.leave.warning.title")),
                getString(RR.getString(this, "hik.live.record.leave.warning.message")),
                getString(RR.getString(this, "hik.live.record.leave.warning.ok")),
                okListener,
                getString(RR.getString(this, "hik.live.record.leave.warning.cancel")),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Talking needs RECORD_AUDIO. Without it a request starts, and a grant calls this method
     * again.
     */
    private void voiceTalk() {
        if (hasPermission(Manifest.permission.RECORD_AUDIO,
                PERMISSIONS_REQUEST_RECORD_AUDIO,
                "hik.permission.record")) {
            this.cameraService.switchVoiceTalk(cameraService.getCurrentDevice().getSerial());
        }
    }

    /**
     * Listening needs no permission and toggles right away.
     */
    private void speakerListen() {
        this.cameraService.switchSpeakerListen(cameraService.getCurrentDevice().getSerial());
    }

    /**
     * Storage access is checked before the recording toggles. The VIDEO state report that follows
     * updates the button, the indicators and the locks.
     */
    private void videoRecording() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_VIDEO,
                "hik.permission.writestorage")) {
            this.cameraService.switchVideoRecording(cameraService.getCurrentDevice().getSerial());
        }
    }

    /**
     * The flash plays as soon as the request is made, before the service reports the result
     * through the PHOTO state and onMediaSaved.
     */
    private void capturePicture() {
        if (hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE_PHOTO,
                "hik.permission.writestorage")) {

            cameraShot.setVisibility(View.VISIBLE);
            cameraShot.startAnimation(AnimationUtils.loadAnimation(this, RR.getAnim(this, "fade_in_out")));
            this.cameraService.capturePicture(cameraService.getCurrentDevice().getSerial());
        }
    }

    /**
     * Returns true only when the permission is already held. Otherwise it shows a rationale toast
     * where the user denied it before, starts a request and returns false. After a request, the
     * action is retried from onRequestPermissionsResult.
     */
    private boolean hasPermission(String permission, int requestId, String message) {
        boolean isGranted = true;
        if (ContextCompat.checkSelfPermission(this,
                permission) != PackageManager.PERMISSION_GRANTED) {
            isGranted = false;
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    permission)) {

                Toast.makeText(this, RR.getString(this, message), Toast.LENGTH_LONG).show();
            }
            ActivityCompat.requestPermissions(this,
                    new String[]{permission},
                    requestId);
        }
        return isGranted;
    }

    /**
     * Service callback for the end of initializeCameraList. After the tabs or the fragment are
     * built, the selected tab position is pushed back to the service; landscape skips this because
     * tabLayout is null. Orientation is then freed ahead of the four-second fallback.
     */
    @Override
    public void onInitializeEnd() {
        //Recompute current position
        initializePlayer();
        if (tabLayout != null) {
            this.cameraService.setupCurrentCameraPosition(tabLayout.getSelectedTabPosition());
        }
        ScreenHelper.unlockOrientation(this);
    }

    /**
     * Single entry point for feature reports. Each branch hands off to a refresh method that drops
     * reports for devices other than the current one. For VIDEO, a non-null parameters value is
     * the elapsed recording time in milliseconds as a Long, and null means a state change.
     */
    @Override
    public void onFeatureStateChanged(Feature feature, FeatureState state, String deviceSerial, Object parameters) {

        switch (feature) {
            case AUDIO_TALK:
                refreshAudioTalkState(state, deviceSerial);
                break;
            case AUDIO_LISTEN:
                refreshAudioListenState(state, deviceSerial);
                break;
            case VIDEO:
                if(parameters == null) {
                    refreshVideoState(state, deviceSerial);
                }else{
                    refreshVideoRecordingTime((Long) parameters, deviceSerial);
                }
                break;
            case PTZ:
                refreshPtzState(state, deviceSerial);
                break;
            case PHOTO:
                refreshPhotoState(state, deviceSerial);
                break;
            case PRIVATE_MODE:
                refreshPrivateModeState(state, deviceSerial);
                break;
        }
    }

    /**
     * The current device is read on the calling thread, and the dialog is built on the UI thread.
     * Only PHOTO and VIDEO produce a message, and the serial is not compared, so a save from any
     * device is announced as long as some device is current.
     */
    @Override
    public void onMediaSaved(final Feature feature, final String mediaPath, String deviceSerial) {
        final HikDevice activeDevice = cameraService.getCurrentDevice();
        runOnUiThread(() -> {
            if(activeDevice != null) {
                Log.v(TAG, "onMediaSaved("+feature + "," + mediaPath + ")");
                if(feature == Feature.PHOTO || feature == Feature.VIDEO) {
                    String message = getString(RR.getString(this, feature == Feature.PHOTO ? "hik.media.dialog.photo.message" : "hik.media.dialog.video.message"));
                    showMediaSavedMessage(
                            getString(RR.getString(this, feature == Feature.PHOTO ? "hik.media.dialog.photo.title" : "hik.media.dialog.video.title")),
                            message);
                }
            }else{
                Log.v(TAG, "onMediaSaved(" + feature + "," + mediaPath + ") - ignored because no device");
            }
        });
    }

    /**
     * Shows a one-button message unless a dialog, such as a recording warning, is still on screen;
     * in that case the message is only logged. A dismissed dialog stays in the field but no longer
     * counts as showing.
     */
    @UiThread
    private void showMediaSavedMessage(String title, String message) {
        if(dialog == null || !dialog.isShowing()) {
            Log.v(TAG, "showMediaSavedMessage(" + message + ")");
            dialog = DialogHelper.createDialog(this,
                    title,
                    message,
                    getString(RR.getString(this, "hik.media.dialog.button")),
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    });
            dialog.show();
        }else{
            Log.v(TAG, "showMediaSavedMessage("+message+") - ignored ");
        }
    }

    /**
     * NOT_AVAILABLE hides the talk button and its label, DISABLE shows them with the button
     * disabled, ENABLE makes the button usable, and ACTIVATED marks it on and tints the label
     * colorUglyYellow. Like the other state handlers apart from the time update, it touches views
     * directly, so reports have to arrive on the main thread.
     */
    private void refreshAudioTalkState(FeatureState state, String emitterSerial) {
        HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(emitterSerial)){
            return;
        }

        switch (state) {
            case NOT_AVAILABLE:
                microButton.setEnabled(false);
                microButton.setVisibility(View.GONE);
                if(microLabel != null) {
                    microLabel.setVisibility(View.GONE);
                }
                break;
            case DISABLE:
                microButton.setEnabled(false);
                microButton.setActivated(false);
                microButton.setVisibility(View.VISIBLE);
                if(microLabel != null) {
                    microLabel.setVisibility(View.VISIBLE);
                    microLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
            case ENABLE:
                microButton.setEnabled(true);
                microButton.setActivated(false);
                microButton.setVisibility(View.VISIBLE);
                if(microLabel != null) {
                    microLabel.setVisibility(View.VISIBLE);
                    microLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
            case ACTIVATED:
                microButton.setEnabled(true);
                microButton.setActivated(true);
                microButton.setVisibility(View.VISIBLE);
                if(microLabel != null) {
                    microLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorUglyYellow")));
                }
                break;
        }
    }

    /**
     * Same pattern for the listen button, which also swaps its image through Glide: ic_sound_on
     * only when ACTIVATED, ic_sound_off in every other handled state.
     */
    private void refreshAudioListenState(FeatureState state, String emitterSerial) {
        HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(emitterSerial)){
            return;
        }

        switch (state) {
            case NOT_AVAILABLE:
                speakerButton.setEnabled(false);
                speakerButton.setVisibility(View.GONE);
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_sound_off"))
                        .into(speakerButton);
                if(speakerLabel != null) {
                    speakerLabel.setVisibility(View.GONE);
                }
                break;
            case DISABLE:
                speakerButton.setEnabled(false);
                speakerButton.setActivated(false);
                speakerButton.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_sound_off"))
                        .into(speakerButton);
                if(speakerLabel != null) {
                    speakerLabel.setVisibility(View.VISIBLE);
                    speakerLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
            case ENABLE:
                speakerButton.setEnabled(true);
                speakerButton.setActivated(false);
                speakerButton.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_sound_off"))
                        .into(speakerButton);
                if(speakerLabel != null) {
                    speakerLabel.setVisibility(View.VISIBLE);
                    speakerLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
            case ACTIVATED:
                speakerButton.setEnabled(true);
                speakerButton.setActivated(true);
                speakerButton.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_sound_on"))
                        .into(speakerButton);
                if(speakerLabel != null) {
                    speakerLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorUglyYellow")));
                }
                break;
        }
    }

    /**
     * Formats elapsed milliseconds as mm:ss on the UI thread. For 125000 ms, 125 % 60 gives 5
     * seconds and 2 minutes remain, so the text is 02:05. Minutes wrap at 60, so 3725000 ms also
     * reads 02:05.
     */
    private void refreshVideoRecordingTime(final long recordTime, final String emitterSerial) {
        HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(emitterSerial)){
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                int second = (int) (recordTime / 1000) % 60;
                int minute = (int) ((recordTime / (1000 * 60)) % 60);
                String time = String.format(Locale.getDefault(), "%02d:%02d", minute, second);

                // durationUpTextView exists only in landscape, hence the null check.
                durationTextView.setText(time);
                if (durationUpTextView != null) {
                    durationUpTextView.setText(time);
                }
            }
        });
    }

    /**
     * ACTIVATED shows the time indicators, sets the ic_video_off image and locks the tabs, the
     * pager and orientation, so the recorded camera stays on screen until the warning is
     * confirmed. ENABLE and DISABLE hide the indicators, restore ic_video_on and unlock all three;
     * DISABLE also disables the button.
     */
    private void refreshVideoState(FeatureState state, String emitterSerial) {
        HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(emitterSerial)){
            return;
        }
        switch (state) {
            case ENABLE:
                durationTextView.setVisibility(View.GONE);
                durationImageView.setVisibility(View.GONE);
                if (durationUpImageView != null) {
                    durationUpImageView.setVisibility(View.GONE);
                }
                if (durationUpTextView != null) {
                    durationUpTextView.setVisibility(View.GONE);
                }

                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_video_on"))
                        .into(videoButton);

                videoButton.setEnabled(true);
                if (tabLayout != null) {
                    tabLayout.unlock();
                }
                if (viewPager != null) {
                    viewPager.unlock();
                }
                ScreenHelper.unlockOrientation(this);
                break;
            case DISABLE:
                durationTextView.setVisibility(View.GONE);
                durationImageView.setVisibility(View.GONE);
                if (durationUpImageView != null) {
                    durationUpImageView.setVisibility(View.GONE);
                }
                if (durationUpTextView != null) {
                    durationUpTextView.setVisibility(View.GONE);
                }
                videoButton.setEnabled(false);
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_video_on"))
                        .into(videoButton);
                if (tabLayout != null) {
                    tabLayout.unlock();
                }
                if (viewPager != null) {
                    viewPager.unlock();
                }
                ScreenHelper.unlockOrientation(this);
                break;
            case ACTIVATED:
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_video_off"))
                        .into(videoButton);
                durationTextView.setVisibility(View.VISIBLE);
                durationImageView.setVisibility(View.VISIBLE);
                if (durationUpImageView != null) {
                    durationUpImageView.setVisibility(View.VISIBLE);
                }
                if (durationUpTextView != null) {
                    durationUpTextView.setVisibility(View.VISIBLE);
                }
                videoButton.setEnabled(true);
                if (tabLayout != null) {
                    tabLayout.lock();
                }
                if (viewPager != null) {
                    viewPager.lock();
                }

                ScreenHelper.lockOrientation(this);
                break;
        }
    }

    /**
     * First matches the live error text to whether the service has a player for this serial, then
     * redraws the private button for the reported state.
     */
    private void refreshPrivateModeState(FeatureState state, String emitterSerial) {
        HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(emitterSerial)){
            return;
        }

        liveErrorTextView.setVisibility(cameraService.hasPlayer(emitterSerial) ? View.GONE : View.VISIBLE);
        switch (state) {
            // No break: a failed switch-on shows its toast and then falls through to ENABLE, which
            // leaves the button in its off state.
            case ACTIVATED_FAIL:
                Toast.makeText(this, RR.getString(this, "hik.live.private.action.on.fail"), Toast.LENGTH_LONG).show();
            case ENABLE:
                privateButton.setActivated(false);
                privateButton.setEnabled(true);
                privateButton.clearColorFilter();
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_private_off"))
                        .into(privateButton);
                privateButton.setVisibility(View.VISIBLE);
                if(privateLabel != null) {
                    privateLabel.setVisibility(View.VISIBLE);
                    privateLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
            // No break here either: a failed switch-off shows its toast and falls into ACTIVATED,
            // so the button stays on.
            case ENABLE_FAIL:
                Toast.makeText(getApplicationContext(), RR.getString(this, "hik.live.private.action.off.fail"), Toast.LENGTH_LONG).show();
            case ACTIVATED:
                privateButton.setEnabled(true);
                privateButton.setActivated(true);
                privateButton.clearColorFilter();

                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(getApplicationContext(), "ic_private_on"))
                        .into(privateButton);
                privateButton.setVisibility(View.VISIBLE);
                if(privateLabel != null) {
                    privateLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorUglyYellow")));
                    privateLabel.setVisibility(View.VISIBLE);
                }
                break;
            case DISABLE:
                privateButton.setEnabled(false);
                privateButton.setActivated(false);
                privateButton.setVisibility(View.VISIBLE);
                Glide.with(getApplicationContext())
                        .load(RR.getMipMap(this, "ic_private_off"))
                        .into(privateButton);
                if(privateLabel != null) {
                    privateLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                    privateLabel.setVisibility(View.VISIBLE);
                }
                break;
            // Only forces the error text visible; the button keeps its last look.
            case AVAILABLE_FAIL:
                liveErrorTextView.setVisibility(View.VISIBLE);
                break;
            case NOT_AVAILABLE:
                privateButton.setEnabled(false);
                privateButton.setVisibility(View.GONE);
                if(privateLabel != null) {
                    privateLabel.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * NOT_AVAILABLE and DISABLE hide the pan, tilt and preset controls. ENABLE shows them and
     * binds new handlers to the current device, replacing any left from an earlier device. States
     * not listed leave the controls as they are.
     */
    private void refreshPtzState(FeatureState state, final String deviceSerial) {

        final HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(deviceSerial)){
            return;
        }

        switch (state) {
            case NOT_AVAILABLE:
            case DISABLE:
                leftPtzButton.setVisibility(View.GONE);
                rightPtzButton.setVisibility(View.GONE);
                upPtzButton.setVisibility(View.GONE);
                bottomPtzButton.setVisibility(View.GONE);
                movePresetButton.setVisibility(View.GONE);
                break;
            case ENABLE:
                leftPtzButton.setVisibility(View.VISIBLE);
                rightPtzButton.setVisibility(View.VISIBLE);
                upPtzButton.setVisibility(View.VISIBLE);
                bottomPtzButton.setVisibility(View.VISIBLE);
                movePresetButton.setVisibility(View.VISIBLE);

                // Each arrow sends its direction command for this device through its own
                // PtzButtonTouchListener.
                leftPtzButton.setOnTouchListener(new PtzButtonTouchListener(device, EZConstants.EZPTZCommand.EZPTZCommandLeft));
                rightPtzButton.setOnTouchListener(new PtzButtonTouchListener(device, EZConstants.EZPTZCommand.EZPTZCommandRight));
                upPtzButton.setOnTouchListener(new PtzButtonTouchListener(device, EZConstants.EZPTZCommand.EZPTZCommandUp));
                bottomPtzButton.setOnTouchListener(new PtzButtonTouchListener(device, EZConstants.EZPTZCommand.EZPTZCommandDown));
                // The preset button starts a MoveToDefaultPositionTask with the session values
                // parsed in onCreate and executes it with this serial.
                movePresetButton.setOnClickListener(view -> new MoveToDefaultPositionTask(sessionId, systemId, baseUrl, authenticationType).execute(deviceSerial));
               break;
        }
    }

    /**
     * While a capture is ACTIVATED the button stays disabled, so no second capture can start from
     * it until ENABLE or a failure arrives. States not listed leave the button unchanged.
     */
    private void refreshPhotoState(FeatureState state, String emitterSerial) {
        HikDevice device = cameraService.getCurrentDevice();
        if(device == null || !device.getSerial().equals(emitterSerial)){
            return;
        }

        switch (state) {

            case DISABLE:
                photoButton.setActivated(false);
                photoButton.setEnabled(false);
                if(photoLabel != null) {
                    photoLabel.setVisibility(View.VISIBLE);
                    photoLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
            case ACTIVATED:
                photoButton.setEnabled(false);
                photoButton.setActivated(true);
                if(photoLabel != null) {
                    photoLabel.setVisibility(View.VISIBLE);
                    photoLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorUglyYellow")));
                }
                break;
            // No break: the failure toast is followed by the ENABLE handling, which enables the
            // button again.
            case ACTIVATED_FAIL:
                Toast.makeText(this, RR.getString(this, "hik.live.photo.action.fail"), Toast.LENGTH_LONG).show();
            case ENABLE:
                photoButton.setActivated(false);
                photoButton.setEnabled(true);
                if(photoLabel != null) {
                    photoLabel.setVisibility(View.VISIBLE);
                    photoLabel.setTextColor(ContextCompat.getColor(this, RR.getColor(this, "colorEnabled")));
                }
                break;
        }
    }
}

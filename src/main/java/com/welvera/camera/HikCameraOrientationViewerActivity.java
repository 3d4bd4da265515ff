/*
 * Shows one camera so the user can check or adjust its orientation, then returns a result code to
 * the caller: EXIT from the close button, BACK from the back button, SUCCESS from the validate
 * button, and ERROR when the entry cannot be read. onCreate parses a JSON array from the HIK_ENTRY
 * extra into a HikDevice, the screen texts and the backend settings, then registers with
 * CameraService and starts camera initialisation. When the service calls onInitializeEnd,
 * initializePlayer puts a HikCameraFragment for the current device into the fragment container.
 * PTZ feature events for that device show or hide the four direction buttons and attach their
 * touch handlers.
 */
package com.welvera.camera;

import android.annotation.SuppressLint;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.camera.helpers.RR;
import com.welvera.camera.helpers.ScreenHelper;
import com.welvera.camera.models.HikDevice;
import com.welvera.camera.services.CameraService;
import com.welvera.camera.services.PtzButtonTouchListener;
import com.welvera.camera.tasks.FlipImageTask;
import com.videogo.openapi.EZConstants;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * The lint suppression covers the PTZ buttons, which receive touch listeners without a click
 * counterpart.
 */
@SuppressLint("ClickableViewAccessibility")
public class HikCameraOrientationViewerActivity extends AppCompatActivity implements HikCameraFragment.PlayerChangeListener, CameraService.CameraServiceListener {

    public static final String TAG = "HIK_P_CameraOActivity";

    public static final String HIK_ENTRY = "HIK_ENTRY";

    protected static final String INTENT_ERROR_MESSAGE = "error_message";
    /**
     * These codes are what the caller receives through setResult for each way the activity can
     * close.
     */
    protected static final int EXIT_RESULT_CODE = 0;
    protected static final int ERROR_RESULT_CODE = 1;
    protected static final int SUCCESS_RESULT_CODE = 2;
    protected static final int BACK_RESULT_CODE = 3;

    private String token;
    private String appKey;
    private HikDevice device;
    private String backendUrl;


    private CameraService cameraService = CameraService.Instance();

    private ImageView leftPtzButton;
    private ImageView rightPtzButton;
    private ImageView upPtzButton;
    private ImageView bottomPtzButton;
    private TextView titleTextView;
    private TextView detailTextView;
    private AppCompatButton flipButton;
    private AppCompatButton validButton;
    private TextView cameraTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is called when the Activity is started and should have an entry in extras.
        String entryJson = getIntent().getStringExtra(HIK_ENTRY);

        try {
            // The entry is positional: 0 serial, 1 verification code, 2 system id, 3 PTZ flag, 6
            // to 9 title, detail, flip and validate texts, 10 session id, 11 base URL, 12 token,
            // 13 app key, 14 authentication type. Any missing index or wrong type throws
            // JSONException, which the catch at the end turns into ERROR_RESULT_CODE and finishes
            // the activity.
            JSONArray hikEntry = new JSONArray(entryJson);
            // Only the serial is logged: the entry also holds the tokens, app key and verification code.
            Log.v(TAG, "Orientation entry for " + hikEntry.getString(0));

            device = new HikDevice();

            String serial = hikEntry.getString(0);
            String systemId = hikEntry.getString(2);
            hikEntry.getBoolean(4);
            hikEntry.getString(5);
            String title = hikEntry.getString(6);
            String detailText = hikEntry.getString(7);
            String flipText = hikEntry.getString(8);
            String validText = hikEntry.getString(9);
            String sessionId = hikEntry.getString(10);
            // A JSON null at index 11 falls back to the default base URL (the setting hik.backend.url).
            String baseUrl = hikEntry.isNull(11) ? System.getProperty("hik.backend.url", "http://203.0.113.10:8080/mediator-service") : hikEntry.getString(11);
            token = hikEntry.getString(12);
            appKey = hikEntry.getString(13);
            String authenticationType = hikEntry.getString(14);


            // The device is fixed to camera number 1, with no privacy mask and with task support,
            // whatever the entry holds beyond serial, code and PTZ flag.
            device.setSerial(hikEntry.getString(0));
            device.setVerificationCode(hikEntry.getString(1));
            device.setPtzCamera(hikEntry.getBoolean(3));
            device.setHasPrivacyMask(false);
            device.setHasTaskSupport(true);
            device.setCameraNum(1);

            // For base B and system S the template becomes
            // B/v3/systems/S/cameras/hik/%s/default-position/save, with %s left unfilled.
            backendUrl = baseUrl + "/v3/systems/" + systemId + "/cameras/hik/%s/default-position/save";

            this.setContentView(RR.getLayout(this, "activity_hik_camera_orientation_viewer"));
            // Portrait is requested before the init log, so the logged isPortrait value shows the
            // state at that moment.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Log.v(TAG, "HikCameraViewerActivity init isPortrait = " + ScreenHelper.isPortrait(this));

            View closeButton = findViewById(RR.getId(this, "main_close_image_view"));
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(EXIT_RESULT_CODE);
                    finish();
                }
            });

            View backButton = findViewById(RR.getId(this, "main_back_image_view"));
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });
            titleTextView = findViewById(RR.getId(this, "orientation_viewer_title"));
            // An empty string keeps the text already set in the layout; the same rule applies to
            // the detail, flip and validate texts below.
            if(!title.isEmpty()){
                titleTextView.setText(title);
            }
            detailTextView = findViewById(RR.getId(this, "orientation_viewer_tv"));
            if(!detailText.isEmpty()){
                detailTextView.setText(detailText);
            }

            leftPtzButton = findViewById(RR.getId(this, "ptw_left_image_view"));
            rightPtzButton = findViewById(RR.getId(this, "ptw_right_image_view"));
            upPtzButton = findViewById(RR.getId(this, "ptw_up_image_view"));
            bottomPtzButton = findViewById(RR.getId(this, "ptw_down_image_view"));
            flipButton = findViewById(RR.getId(this,"camera_flip_button"));
            if(!flipText.isEmpty()){
                flipButton.setText(flipText);
            }
            validButton = findViewById(RR.getId(this,"camera_valid_button"));
            if(!validText.isEmpty()){
                validButton.setText(validText);
            }


            flipButton.setOnClickListener(view -> {
                // Each tap starts a new FlipImageTask with the session, system, base URL and
                // authentication type from the entry, and passes the serial as the task argument.
                new FlipImageTask(sessionId,systemId,baseUrl,authenticationType).execute(serial);
            });

            validButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(SUCCESS_RESULT_CODE);
                    finish();
                }
            });





            // The listener is registered before initialisation starts, so the service's
            // onInitializeEnd, which builds the player, can reach this activity.
            cameraService.addListener(this);
            initialiseCamera();
        } catch (JSONException e) {
            e.printStackTrace();
            setResult(ERROR_RESULT_CODE);
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // With no devices in the service, portrait is requested again before the lock; otherwise
        // only the lock is applied.
        if (cameraService.getDeviceList().size() == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            ScreenHelper.lockOrientation(this);
        } else {
            ScreenHelper.lockOrientation(this);
        }
    }

    @Override
    public void onBackPressed() {
        setResult(BACK_RESULT_CODE);
        super.onBackPressed();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cleanup targets the service's current device, not the device built in onCreate.
        cameraService.cleanDeviceState(cameraService.getCurrentDevice());
        cameraService.removeListener(this);
    }

    private void initialiseCamera() {
        cameraService.initializeCamera(this.getApplication(), device, token, appKey);
    }

    private void initializePlayer() {
        Log.v(TAG, "Initialize device player [landscape]");
        // Position 0 is selected as the current camera, and the fragment is built for whatever
        // device the service then reports as current.
        cameraService.setupCurrentCameraPosition(0);
        HikDevice hikDevice = cameraService.getCurrentDevice();
        if (hikDevice != null) {
            Log.v(TAG, "Initialize video player. DeviceSerial = " + hikDevice.getSerial());

            FragmentManager fragmentManager = getSupportFragmentManager();
            // The back stack is cleared and the new fragment is not added to it, so back leaves
            // the activity instead of stepping through fragments. A repeated onInitializeEnd
            // replaces the previous fragment, whose onDestroy releases its own player.
            fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);

            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.disallowAddToBackStack();


           // The fragment is created with showError set, so play failures other than the
           // private-mode case are shown to the user.
           HikCameraFragment fragment = HikCameraFragment.instantiate(hikDevice, true);

            ft.replace(RR.getId(this, "main_view_fragment"), fragment);
            ft.commit();

        }

    }

    @Override
    public void onInitializeEnd() {
        this.initializePlayer();
    }

    @Override
    public void onFeatureStateChanged(CameraService.Feature sender, CameraService.FeatureState state, String deviceSerial, Object data) {
        switch (sender) {
            case PTZ:
                refreshPtzState(state, deviceSerial);
                break;
            default:
                break;
        }
    }

    private void refreshPtzState(CameraService.FeatureState state, String serial) {
        HikDevice source = cameraService.getCurrentDevice();
        // Events for any serial other than the current device's are ignored. DISABLE and
        // NOT_AVAILABLE hide all four buttons and ENABLE shows them, while any other state leaves
        // them unchanged. Each ENABLE attaches new touch listeners bound to the current device and
        // one direction each, replacing the earlier ones.
        if (source != null && source.getSerial().equals(serial)) {
            switch (state) {
                case DISABLE:
                case NOT_AVAILABLE:
                    leftPtzButton.setVisibility(View.GONE);
                    rightPtzButton.setVisibility(View.GONE);
                    upPtzButton.setVisibility(View.GONE);
                    bottomPtzButton.setVisibility(View.GONE);
                    break;

                case ENABLE:
                    leftPtzButton.setVisibility(View.VISIBLE);
                    rightPtzButton.setVisibility(View.VISIBLE);
                    upPtzButton.setVisibility(View.VISIBLE);
                    bottomPtzButton.setVisibility(View.VISIBLE);
                    leftPtzButton.setOnTouchListener(new PtzButtonTouchListener(source, EZConstants.EZPTZCommand.EZPTZCommandLeft));
                    rightPtzButton.setOnTouchListener(new PtzButtonTouchListener(source, EZConstants.EZPTZCommand.EZPTZCommandRight));
                    upPtzButton.setOnTouchListener(new PtzButtonTouchListener(source, EZConstants.EZPTZCommand.EZPTZCommandUp));
                    bottomPtzButton.setOnTouchListener(new PtzButtonTouchListener(source, EZConstants.EZPTZCommand.EZPTZCommandDown));
                    break;
            }
        }
    }

    @Override
    public void onMediaSaved(CameraService.Feature sender, String mediaPath, String deviceSerial) {

    }

    @Override
    public void onPlayerDoubleTap(String deviceSerial) {

    }
}

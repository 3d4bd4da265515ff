/*
 * Plays live video from one camera device in a TextureView through an EZPlayer that lives from
 * onCreate to onDestroy. Player events arrive as Messages on a Handler bound to this fragment and
 * are routed in handleMessage: a play success registers the player with the shared CameraService,
 * a play failure either starts private mode or shows an error, and a size change resizes the view.
 * The surface callbacks hand the texture to the player and record the view size, and
 * updatePlayerSize fits the video into that view once both sizes are known. CameraService feature
 * events for the same serial toggle the private-mode overlay, and the host Context must implement
 * PlayerChangeListener to receive double taps.
 */
package com.welvera.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welvera.camera.controls.ExtendedTextureView;
import com.welvera.camera.helpers.MessageHelper;
import com.welvera.camera.helpers.RR;
import com.welvera.camera.models.HikDevice;
import com.welvera.camera.models.Size;
import com.welvera.camera.services.CameraService;
import com.videogo.openapi.EZGlobalSDK;
import com.videogo.openapi.EZPlayer;

import java.security.InvalidParameterException;

public class HikCameraFragment extends Fragment implements TextureView.SurfaceTextureListener, Handler.Callback, CameraService.CameraServiceListener {
    public static final String TAG = "HIK_P_CameraFragment";
    public static final String CAMERA_PARCEL = "CAMERA_PARCEL";

    private static final String ARG_SHOW_ERROR = "ARG_SHOW_ERROR";

    private View cameraSurfaceViewContainer;
    private PlayerChangeListener listener;
    private HikDevice device;
    private ExtendedTextureView playerSurfaceView;
    private TextView informationTextView;
    private ImageView cameraImageView;
    private EZPlayer player;
    private Handler playerHandler;
    private View inPrivateLayout;
    private SurfaceTexture surfaceTexture;
    private SurfaceHolder surfaceHolder;
    private Size cameraSize;
    private Size playerSurfaceViewSize;
    private CameraService.FeatureState privateState = CameraService.FeatureState.NOT_AVAILABLE;
    private boolean showError;

    /**
     * The device and the error flag travel in the arguments bundle so they are still there when
     * the fragment is recreated; a fragment built with the bare constructor has no arguments, so
     * onCreate throws InvalidParameterException.
     */
    public static HikCameraFragment instantiate(HikDevice hikDevice, boolean showError) {
        HikCameraFragment hikCameraFragment = new HikCameraFragment();
        Bundle args = new Bundle();
        args.putParcelable(CAMERA_PARCEL, hikDevice);
        args.putBoolean(ARG_SHOW_ERROR, showError);
        hikCameraFragment.setArguments(args);
        return hikCameraFragment;
    }

    public HikCameraFragment() {
        super();
    }

    public interface PlayerChangeListener {
        void onPlayerDoubleTap(String deviceSerial);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host Context must implement PlayerChangeListener; if it does not, attaching
            // fails with a ClassCastException instead of failing later on the first double tap.
            listener = (PlayerChangeListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnHeadlineSelectedListener");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle arguments = getArguments();
        if (arguments == null) {
            throw new InvalidParameterException("Need device information to start HikCameraFragment.");
        }
        // The device from the arguments is required from here on, because the player, the logs and
        // every serial comparison read it.
        device = arguments.getParcelable(CAMERA_PARCEL);
        // The error text is shown by default when the flag is missing.
        showError = arguments.getBoolean(ARG_SHOW_ERROR, true);
        // The fragment registers with the service here and unregisters only in onDestroy, so
        // feature events can arrive while no view exists.
        CameraService.Instance().addListener(this);
        // The player and its Handler are created before any view exists, so the surface callbacks
        // can always hand the texture to an existing player.
        player = EZGlobalSDK.getInstance().createPlayer(device.getSerial(), device.getCameraNum());
        playerHandler = new Handler(this);
        player.setHandler(playerHandler);
        // The verification code is passed to the player only when it is non-empty; an empty code
        // leaves the player without one.
        if (!device.getValidationCode().isEmpty()) {
            player.setPlayVerifyCode(device.getValidationCode());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(RR.getLayout(getContext(), "fragment_hik_camera_view"), container, false);
        playerSurfaceView = view.findViewById(RR.getId(getContext(), "camera_surface_view"));
        cameraImageView = view.findViewById(RR.getId(getContext(), "camera_image_view"));
        informationTextView = view.findViewById(RR.getId(getContext(), "information_text_view"));
        cameraSurfaceViewContainer = view.findViewById(RR.getId(getContext(), "camera_surface_view_container"));
        inPrivateLayout = view.findViewById(RR.getId(getContext(), "camera_in_private_container"));
        // A new view shows the private-mode state heard so far, also while the fragment was hidden.
        inPrivateLayout.setVisibility(privateState == CameraService.FeatureState.ACTIVATED ? View.VISIBLE : View.GONE);

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        playerSurfaceView.setSurfaceTextureListener(this);
        final GestureDetector gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onPlayerDoubleTap(device.getSerial());
                }
                return super.onDoubleTap(e);
            }
        });

        cameraSurfaceViewContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning true consumes every touch, including ACTION_DOWN, so the container
                // keeps receiving the whole gesture and the detector can recognise the second tap.
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public boolean handleMessage(Message message) {
        Log.v(TAG, "Message received for device " + device.getName() + " with message : " + message.toString() + " [data = " + message.getData() + "]");
        // Every recognised code returns true; any other code is logged as an error and returns
        // false.
        switch (message.what) {
            case 113: // MSG_REALPLAY_VOICETALK_SUCCESS
                Log.v(TAG, "Message received MSG_REALPLAY_VOICETALK_SUCCESS");
                // Voice-talk success and failure move the service's sound for this serial in
                // opposite directions: success closes it and failure opens it.
                CameraService.Instance().closeSound(device.getSerial());
                return true;

            case 114: // MSG_REALPLAY_VOICETALK_FAIL
                Log.v(TAG, "Message received MSG_REALPLAY_VOICETALK_FAIL");
                CameraService.Instance().openSound(device.getSerial());
                return true;

            case 134: // MSG_VIDEO_SIZE_CHANGED
                Size size = MessageHelper.getSize(message);
                // A layout pass runs only on a real change, as decided by Size.equals. For
                // example, a first report of 1920x1080 stores the size and resizes, while a second
                // 1920x1080 report is skipped.
                if (cameraSize == null || !cameraSize.equals(size)) {
                    cameraSize = size;
                    updatePlayerSize();
                }
                Log.v(TAG, "Message received MSG_VIDEO_SIZE_CHANGED");
                return true;

            case 102: // MSG_REALPLAY_PLAY_SUCCESS
                // An existing player for this serial is not replaced here;
                // onSurfaceTextureAvailable, by contrast, always overwrites it.
                if (!CameraService.Instance().hasPlayer(device.getSerial())) {
                    CameraService.Instance().setPlayer(device.getSerial(), player);
                }
                Log.v(TAG, "Message received MSG_REALPLAY_PLAY_SUCCESS");
                // A successful play hides any error text left from an earlier failure.
                informationTextView.setVisibility(View.GONE);
                return true;

            case 103: // MSG_REALPLAY_PLAY_FAIL
                // Set private
                if (message.obj.toString().contains("errorCode=390037")) {
                    CameraService.Instance().startPrivateMode(device.getSerial());
                } else {
                    if (showError) {
                        informationTextView.setVisibility(View.VISIBLE);
                        informationTextView.setText(MessageHelper.getErrorMessage(message));
                    }
                    // Any other failure clears the service's player for this serial, and shows the
                    // error only when showError was set at creation.
                    CameraService.Instance().setPlayer(device.getSerial(), null);
                    Log.v(TAG, "Message received MSG_REALPLAY_PLAY_FAIL");
                }
                return true;

            case 133: // MSG_REALPLAY_STOP_SUCCESS
                Log.v(TAG, "Message received MSG_REALPLAY_STOP_SUCCESS");
                return true;
        }
        Log.e(TAG, "Message received no handled" + message.toString() + " [data = " + message.getData() + "]");
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "Destroy for : " + device.getName());
        // The service state is cleaned and the listener removed first, so no later feature event
        // reaches a destroyed fragment.
        CameraService.Instance().cleanDeviceState(device);
        CameraService.Instance().removeListener(this);
        if (device != null) {
            CameraService.Instance().setPlayer(device.getSerial(), null);
        }
        // The fragment's own player ends with it.
        player.setHandler(null);
        player.release();
    }

    /**
     * Both the video size from the player and the view size from the surface callbacks must be
     * known, so whichever arrives second triggers the resize. The cast requires the TextureView's
     * parent to be a ConstraintLayout. Fractional sizes are truncated by the int cast; for
     * example, a computed height of 1079.9 becomes 1079.
     */
    private void updatePlayerSize() {
        if (cameraSize != null && playerSurfaceViewSize != null) {
            Log.v(TAG, "Update player size for : " + device.getName());
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) playerSurfaceView.getLayoutParams();
            Size playerSize = Size.getCameraSizeInLayout(cameraSize, playerSurfaceViewSize);
            layoutParams.width = (int) playerSize.getWidth();
            layoutParams.height = (int) playerSize.getHeight();
            playerSurfaceView.setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onInitializeEnd() {

    }

    @Override
    public void onFeatureStateChanged(CameraService.Feature sender, CameraService.FeatureState state, String deviceSerial, Object data) {
        // Ignores events for other devices. While hidden the state is kept, and a new view shows it.
        if (!deviceSerial.equals(device.getSerial())) {
            return;
        }

        if (sender == CameraService.Feature.PRIVATE_MODE) {
            Log.v(TAG, "Private mode state changed : " + state.name());
            // Only a real change is recorded. The field is updated before the null check, so a
            // change heard while there is no view is still applied by onCreateView.
            if (privateState != state) {
                privateState = state;
                if (inPrivateLayout == null) {
                    return;
                }
                if (state == CameraService.FeatureState.ACTIVATED) {
                    inPrivateLayout.setVisibility(View.VISIBLE);
                } else {
                    inPrivateLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onMediaSaved(CameraService.Feature sender, String mediaPath, String deviceSerial) {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        surfaceTexture = surface;
        // The first size comes with the surface; later ones through onSurfaceTextureSizeChanged.
        playerSurfaceViewSize = new Size(width, height);
        updatePlayerSize();
        // The view size is recorded and applied before the surface is attached, so the first
        // frames go to a view that is already sized.
        player.setSurfaceEx(surface);
        // The player is registered with the service every time a surface becomes available,
        // replacing any player stored earlier for this serial.
        CameraService.Instance().setPlayer(device.getSerial(), player);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        // This is the only place later view sizes are recorded; without it the video would stay
        // sized for the first surface.
        playerSurfaceViewSize = new Size(width, height);
        surfaceTexture = surface;
        updatePlayerSize();
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        Log.v(TAG, "SurfaceDestroyed for : " + device.getName());
        // The player lets go of the surface and the TextureView releases it; a new one comes
        // through onSurfaceTextureAvailable.
        player.setSurfaceEx(null);
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}

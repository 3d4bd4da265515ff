/*
 * Cordova plugin that drives an IOTC camera for three actions: read its network details, change
 * its password, or show a live view. execute maps the action name through EagleCameraMethod and
 * checks the argument count. launchAction then disconnects any previous camera, and getInfo,
 * changePassword or watch builds a new MyCamera, connects it and sends IO-control requests. Every
 * camera callback is posted as a Message to handler, which parses the CGI replies, answers the
 * stored callbackContext or updates the live-view dialog. The updateUI flag separates the
 * dialog-based watch mode from the headless modes, which disconnect as soon as they have answered.
 */
package com.renvovia.plugins.ralnorio.eagleCamera;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.tutk.IOTC.AVIOCTRLDEFs;
import com.tutk.IOTC.Camera;
import com.tutk.IOTC.CameraListener;
import com.tutk.IOTC.IOTCAPIs;
import com.tutk.IOTC.IRegisterIOTCListener;
import com.tutk.IOTC.Monitor;
import com.tutk.IOTC.St_SInfo;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaPlugin;
import org.apache.cordova.PluginResult;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EagleCamera extends CordovaPlugin implements DialogInterface.OnDismissListener, IRegisterIOTCListener, CameraListener {

	public static final int REQUEST_CODE = 195543262;

	/**
	 * Error strings handed to reportError by updateStatus; each one is chosen by a session status
	 * code from 4 to 8.
	 */
	private static final String UNKNOWN_DEVICE = "UNKNOWN_DEVICE";

	private static final String WRONG_PASSWORD = "WRONG_PASSWORD";

	private static final String TIMEOUT = "TIMEOUT";

	private static final String UNSUPPORTED = "UNSUPPORTED";
	
	/**
	 * Brand string sent in the software-auth request that each action sends right after start.
	 */
	private static final String CAMERA_BRAND = "CAMERA_BRAND_KEY_PLACEHOLDER";

	private static final String CONNECT_FAILED = "CONNECT_FAILED";

	/**
	 * Keys of the JSON object that getInfo returns on success.
	 */
	private static final String IP_ADDRESS = "ipAddress";

	private static final String MAC_ADDRESS = "macAddress";

	private static final String FIRMWARE_VERSION = "firmwareVersion";

	/**
	 * CGI parameter names requested by getInfo; the reply must name them in this same order in its
	 * first three entries.
	 */
	private static final String IP_ADDRESS_PARAM = "network.current.ipaddress";

	private static final String MAC_ADDRESS_PARAM = "network.hwaddress";

	private static final String FIRMWARE_VERSION_PARAM = "device.firmware";

	/**
	 * Local message codes for handler, outside the 1 to 8 range that handleMessage reads as
	 * connection status.
	 */
	private static final int STS_SNAPSHOT_SCANED = 98;

	private static final int STS_CHANGE_CHANNEL_STREAMINFO = 99;

	private static final int RECEIVE_FRAME_DATA = 100;


	/**
	 * The only active camera; each action replaces it, and every listener callback ignores events
	 * from any other Camera instance.
	 */
	private MyCamera mCamera;

	/**
	 * Latest brightness and contrast values parsed from the imaging CGI reply.
	 */
	private String mContrastStr;

	private String mBrightnessStr;

	/**
	 * Channel shown in the live view; channel and frame callbacks for other channels are ignored.
	 */
	private int mSelectedChannel;

	/**
	 * Set by the first frame after the status panel is swapped for the video panel, so later
	 * frames change nothing.
	 */
	private boolean isCameraDisplayed;

	private LayoutInflater inflater;

	private Dialog dialog;

	private RelativeLayout statusLayout;

	private RelativeLayout mSoftMonitorLayout;

	private RelativeLayout mHardMonitorLayout;

	private ToggleButton toggleAudio;
	
	private Button closeLiveView;

	private TextView statusTxt;

	private TextView titleTxt;	

    /**
     * Imaging CGI group requested by watch; handleMessage recognises its reply by a first entry
     * that contains the brightness key.
     */
    private String imagingRequest = "group=imaging_0.brightness,imaging_0.contrast,imaging_0.sensor.mirror,imaging_0.sensor.flip,audio.enabled";

	private boolean mIsSoftwareDecode = true;

	private boolean isAudioEnable = false;


	private Application app;

	private Monitor softMonitor;

	/**
	 * Entries of the last get-CGI reply, split on semicolons.
	 */
	private String[] cgiResult;

	// CGI entries split as [key, value]
	String[] brightness;
	String[] contrast;
	String[] sensorMirror;
	String[] sensorFlip;

	private CallbackContext callbackContext;

	/**
	 * True only during watch; when false, status text and frames never touch the dialog and errors
	 * disconnect the camera instead of dismissing a dialog.
	 */
	private boolean updateUI = true;

	/**
	 * All camera callbacks are funnelled here, so the parsing, the callback replies and the view
	 * changes run on this handler's thread.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			byte[] data = bundle.getByteArray("data");

			St_SInfo sInfo = new St_SInfo();
			IOTCAPIs.IOTC_Session_Check(mCamera.getMSID(), sInfo);

			// AMega set CGI response
			if (msg.what == -33554429 && data != null) {

				Viasys_AVIOCTRLDEFs.AMEGIA_SMsgAVIoctrlSetCgiResp.parseContent(data);
				// The reply text is a semicolon-separated list of key=value entries; only the
				// first entry is inspected here.
				String[] resStr = new String(Viasys_AVIOCTRLDEFs.AMEGIA_Cgi.result).split(";");
				switch (resStr[0]) {
				case "imaging_0.brightness":
					brightness = resStr[0].split("=");
					break;
				case "imaging_0.contrast":
					contrast = resStr[0].split("=");
					break;
				default:
					break;
				}
			}

			// AMega get CGI response
			if (msg.what == -33554431 && data != null) {
				Viasys_AVIOCTRLDEFs.AMEGIA_SMsgAVIoctrlGetCgiResp.parseContent(data);
				
				cgiResult = new String(Viasys_AVIOCTRLDEFs.AMEGIA_Cgi.result).split(";");

				// A reply whose first three entries name the three getInfo parameters completes a
				// getInfo call; otherwise a reply starting with brightness is the imaging reply
				// requested by watch.
				if (isGetInfoResponse(cgiResult)) {
					getInfoSuccessCallback(cgiResult);
				} else if (cgiResult[0].contains("imaging_0.brightness")) {
					for (String cResult : cgiResult) {
						if (cResult.contains("imaging_0.brightness=")) {
							// For example the entry imaging_0.brightness=50 splits into the key
							// and "50", and "50" becomes mBrightnessStr.
							brightness = cResult.split("=");
							mBrightnessStr = brightness[1];
						}
						if (cResult.contains("imaging_0.contrast=")) {
							contrast = cResult.split("=");
							mContrastStr = contrast[1];
						} else if (cResult.contains("imaging_0.sensor.flip")) {
							sensorFlip = cResult.split("=");
						} else if (cResult.contains("imaging_0.sensor.mirror")) {
							sensorMirror = cResult.split("=");
						}
					}
				}
			}

			
			// Type 819 is handled as the reply to the 818 request sent by changePassword: a first
			// byte of 0 means success, any other value an error.
			if (msg.what == 819 ) {
				if ( data[0] == 0) {
					changePasswordSuccessCallBack();				
				} else {
					changePasswordErrorCallBack();
				}
			}			
			
			
			// Codes 1 to 8 come from receiveSessionInfo or receiveChannelInfo; updateStatus turns
			// 4 to 8 into errors and only shows the others.
			switch (msg.what) {
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				updateStatus(msg.what);
				break;
			case RECEIVE_FRAME_DATA:
				displayCameraView();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	public EagleCamera() {

	}

	/**
	 * Returning true only means the request was accepted; the real answer comes later from handler
	 * or onDismiss through the stored callbackContext. Unknown names, wrong argument counts and
	 * bad argument types are answered with an error and return false.
	 */
	@Override
	public boolean execute(String action, JSONArray args, CallbackContext callbackContext)  {
		this.callbackContext = callbackContext;
		EagleCameraMethod actionMethod = EagleCameraMethod.fromName(action);
		if (null == actionMethod) {
			callbackContext.error(action + " not found !");
		} else {
			try {
				if (!checkExpectedParameters(actionMethod, args, callbackContext)) {
					return false;
				}
				launchAction(actionMethod, args);
			} catch (JSONException e) {
				callbackContext.error("Exception : " + e.getMessage());
				return false;
			} catch (Exception e) {
				callbackContext.error("Exception : " + e.getMessage());
				return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * Only the count is checked here; a wrong type shows up later as a JSONException from
	 * getString or getInt, which execute turns into an error reply.
	 */
	private boolean checkExpectedParameters(EagleCameraMethod aMethod, JSONArray args, CallbackContext callbackContext) {
		if (aMethod.getExpectedParameters() != args.length()) {
			callbackContext.error(String.format("WRONG PARAMETERS NUMBERS. %1$d parameters expected", aMethod.getExpectedParameters()));
			return false;
		}
		return true;
	}

	private void launchAction(EagleCameraMethod actionMethod, JSONArray args) throws JSONException {
		// A new action replaces the camera, so the previous camera's session is closed first.
		if (null != mCamera) {
			mCamera.disconnect();
		}
		switch (actionMethod) {
		case GET_INFO:
			getInfo(args);
			break;
		case WATCH:
			watch(args);
			break;
		case CHANGE_PASSWORD:
			changePassword(args);
		default:
			break;
		}

	}

	/**
	 * Arguments are uid, login, current password and new password. The outcome arrives as message
	 * 819 and is answered by the password callbacks, which disconnect the camera.
	 */
	private void changePassword(JSONArray args) throws JSONException {
		String uid = args.getString(0);
		String login = args.getString(1);
		String password = args.getString(2);
		String newPassword = args.getString(3);
		// Headless mode, so connection status codes answer with errors but never touch a dialog.
		updateUI = false;
		MyCamera.init();
		mCamera = new MyCamera("Eagle Camera",uid, login, password);
		mCamera.registerIOTCListener(this);
		if (!mCamera.isSessionConnected()) {
			mCamera.connect(uid);
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, login, password);
			// The auth request goes out before the action's own request; getInfo and watch send it
			// in the same place.
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					-33554420,
					Viasys_AVIOCTRLDEFs.SMsgAVIoctrlSwAuthReq.parseContent(CAMERA_BRAND, ""));
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL, 818, 
				AVIOCTRLDEFs.SMsgAVIoctrlSetPasswdReq.parseContent(password, newPassword));
		}
	}
	
	/**
	 * Asks for IP, MAC and firmware in a single CGI request; the reply is matched by
	 * isGetInfoResponse and answered by getInfoSuccessCallback, while connection failures arrive
	 * as status codes in updateStatus.
	 */
	public void getInfo(JSONArray args) throws JSONException {
		String uid = args.getString(0);
		String login = args.getString(1);
		String password = args.getString(2);
		updateUI = false;
		MyCamera.init();
		mCamera = new MyCamera("Eagle Camera", uid, login, password);
		mCamera.registerIOTCListener(this);
		if (!mCamera.isSessionConnected()) {
			mCamera.connect(uid);
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, login, password);
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					-33554420,
					Viasys_AVIOCTRLDEFs.SMsgAVIoctrlSwAuthReq.parseContent(CAMERA_BRAND, ""));
			//List all the wanted parameters separated by `,`
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					-33554432,
					Viasys_AVIOCTRLDEFs.AMEGIA_SMsgAVIoctrlGetCgiReq.parseContent(String.format("%s,%s,%s", IP_ADDRESS_PARAM, MAC_ADDRESS_PARAM, FIRMWARE_VERSION_PARAM)));
		}
	}

	/**
	 * Arguments are uid, display name, login, password and channel. Builds a full-screen dialog
	 * from the host app's live_view layout, looked up by name with getIdentifier, connects the
	 * camera and starts the video stream on the chosen channel.
	 */
	public void watch(JSONArray args) throws JSONException {
		String uid = args.getString(0);
		String name = args.getString(1);
		String login = args.getString(2);
		String password = args.getString(3);
		mSelectedChannel = args.getInt(4);
		// Reset for each call so a new dialog starts on the status panel with audio off.
		isCameraDisplayed = false;
		isAudioEnable = false;
		updateUI = true;
		dialog = new Dialog(this.cordova.getActivity(), android.R.style.Theme_NoTitleBar);
		dialog.getWindow().getAttributes().windowAnimations = android.R.style.Animation_Dialog;
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.WHITE));
		dialog.setCancelable(true);
		dialog.setOnDismissListener(this);
		inflater = LayoutInflater.from(this.cordova.getActivity().getApplicationContext());

    	app = this.cordova.getActivity().getApplication();
    	String packageName = app.getPackageName(); 
		Resources resources = app.getResources();
		View mLayout = inflater.inflate(resources.getIdentifier("live_view", "layout", packageName), null);
		dialog.setContentView(mLayout);

		statusTxt = dialog.findViewById(resources.getIdentifier("txtStatus", "id", packageName));

		// Both listeners are registered: IOTC events drive status and replies, and CameraListener
		// events deliver frames.
		MyCamera.init();
		mCamera = new MyCamera(name, uid, login, password);
		mCamera.registerIOTCListener(this);
		mCamera.SetCameraListener(this);

		if (!mCamera.isSessionConnected()) {
			mCamera.connect(uid);
			mCamera.start(Camera.DEFAULT_AV_CHANNEL, login, password);
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					-33554420,
					Viasys_AVIOCTRLDEFs.SMsgAVIoctrlSwAuthReq.parseContent(CAMERA_BRAND, ""));
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					808,
					AVIOCTRLDEFs.SMsgAVIoctrlGetSupportStreamReq.parseContent());
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					816,
					AVIOCTRLDEFs.SMsgAVIoctrlDeviceInfoReq.parseContent());
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					53250,
					Viasys_AVIOCTRLDEFs.SMsgAVIoctrlSetTimeInfoReq.parseContent());
			mCamera.sendIOCtrl(
					Camera.DEFAULT_AV_CHANNEL,
					-33554432,
					Viasys_AVIOCTRLDEFs.AMEGIA_SMsgAVIoctrlGetCgiReq.parseContent(imagingRequest));
			mCamera.sendIOCtrl(Camera.DEFAULT_AV_CHANNEL,
					810,
					AVIOCTRLDEFs.SMsgAVIoctrlGetAudioOutFormatReq.parseContent());		
		}

		mSoftMonitorLayout = dialog.findViewById(resources.getIdentifier("softMonitorLayout", "id",packageName));
		mHardMonitorLayout = dialog.findViewById(resources.getIdentifier("hardMonitorLayout", "id",packageName));

		toggleAudio = dialog.findViewById(resources.getIdentifier("toggleAudio", "id", packageName));
		toggleAudio.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				toggleAudio();
			}
		});
		
		closeLiveView = dialog.findViewById(resources.getIdentifier("closeLiveView", "id", packageName));
		closeLiveView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		softMonitor = dialog.findViewById(resources.getIdentifier("softMonitor", "id", packageName));
		softMonitor.enableDither(mCamera.mEnableDither);
		softMonitor.attachCamera(mCamera, mSelectedChannel);
		// Stopping before starting restarts a channel that is already showing, using the current
		// software-decode setting.
		mCamera.stopShow(mSelectedChannel);
		mCamera.startShow(mSelectedChannel, true, mIsSoftwareDecode);

		final SurfaceView surfaceView = dialog.findViewById(resources.getIdentifier("hardMonitor", "id", packageName));
        Display display =  this.cordova.getActivity().getWindowManager().getDefaultDisplay();  
        Point point = new Point();  
        display.getSize(point);  
        int width = point.x;
        int height = point.y;
		// Size the hardware monitor once its layout has been measured
		if (point.x < point.y) {		
			surfaceView.getLayoutParams().width = width;
	    	handler.post(new Runnable() {

	            @Override
	            public void run() {
	                if(mHardMonitorLayout.getMeasuredHeight() == 0){ 
	                	handler.postDelayed(this, 200);
	                }else{  
	                	surfaceView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();                     
	                	surfaceView.setLayoutParams(surfaceView.getLayoutParams());
	                }
	            }
	        });			
		} else {
			surfaceView.getLayoutParams().height = height;
	    	handler.post(new Runnable() {

	            @Override
	            public void run() {
	                if(mHardMonitorLayout.getMeasuredHeight() == 0){ 
	                	handler.postDelayed(this, 200);
	                }else{  
	                	surfaceView.getLayoutParams().height = mHardMonitorLayout.getMeasuredHeight();                     
	                	surfaceView.setLayoutParams(surfaceView.getLayoutParams());
	                }
	            }
	        });				
		}

		// The dialog opens on the status panel; displayCameraView swaps in the video panel on the
		// first frame.
		statusLayout = dialog.findViewById(resources.getIdentifier("statusLayout", "id", packageName));
		statusLayout.setVisibility(View.VISIBLE);
		mSoftMonitorLayout.setVisibility(View.GONE);
		mHardMonitorLayout.setVisibility(View.GONE);

		// The existing window attributes are copied and set to MATCH_PARENT in both directions,
		// then applied once the dialog is showing.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.copyFrom(dialog.getWindow().getAttributes());
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		dialog.show();
		dialog.getWindow().setAttributes(params);
	}

	/**
	 * Codes 4 to 8 end the call with an error string, so 5 gives WRONG_PASSWORD and 6 gives
	 * TIMEOUT; any other code only updates the status text, and only in watch mode.
	 */
	public void updateStatus(int messageCode) {
		if (messageCode == 5) {
			reportError(WRONG_PASSWORD);
		} else if (messageCode == 4) {
			reportError(UNKNOWN_DEVICE);
		} else if (messageCode == 8) {
			reportError(CONNECT_FAILED);
		} else if (messageCode == 6) {
			reportError(TIMEOUT);
		} else if (messageCode == 7) {
			reportError(UNSUPPORTED);
		} else if (updateUI) {	
			statusTxt.setText(getStatusMessage(messageCode));
		}
	}

	/**
	 * The error callback runs on the UI thread. In watch mode the dismissal triggers onDismiss,
	 * which stops the stream and disconnects; in the headless modes the camera is disconnected
	 * here.
	 */
	private void reportError(final String errorMessage) {
		this.cordova.getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (callbackContext != null) {
					callbackContext.error(errorMessage);
				}
			}
		});
		if (updateUI) {
			dialog.dismiss();
		} else {
			if (null != mCamera) {
				mCamera.disconnect();
			}
		}
		
	}

	/**
	 * Called for each frame message; it only acts on the first one of a watch session.
	 */
	private void displayCameraView() {
		if (updateUI) {
			if (!isCameraDisplayed) {
				statusLayout.setVisibility(View.GONE);
				mSoftMonitorLayout.setVisibility(View.VISIBLE);
				mHardMonitorLayout.setVisibility(View.GONE);
				toggleAudio.setVisibility(View.VISIBLE);
				isCameraDisplayed = true;
			}
		}
		
	}

	/**
	 * Flips isAudioEnable and sets the button to match it, then starts or stops listening on the
	 * selected channel.
	 */
	private void toggleAudio() {
		if (null != toggleAudio && null != mCamera) {
			isAudioEnable = !isAudioEnable;
			toggleAudio.setChecked(isAudioEnable);
			if (isAudioEnable) {
				mCamera.startListening(mSelectedChannel, true, false);
			} else {
				mCamera.stopListening(mSelectedChannel);
			}
		}
	}

	/**
	 * Maps a status code to the name of a string resource in the host app; any code not listed
	 * falls back to the unknown-state text.
	 */
	private String getStatusMessage(int messageCode) {
		switch (messageCode) {
		case 1:
			return getStringResource("connection_state_connecting");
		case 2:
			return getStringResource("connection_state_connected");
		case 3:
			return getStringResource("connection_state_disconnected");
		case 4:
			return getStringResource("connection_state_unknown_device");
		case 5:
			return getStringResource("connection_state_wrong_password");
		case 8:
			return getStringResource("connection_state_failed");
		default:
			return getStringResource("connection_state_unknown");
		}
	}

	/**
	 * Runs for both the close button and reportError. It detaches the monitor before stopping the
	 * stream and disconnecting, then sends a final OK without keepCallback and clears
	 * callbackContext so later replies are dropped.
	 */
	@Override
	public void onDismiss(DialogInterface dialog) {
		if (null != mCamera) {
			softMonitor.deattachCamera();
			mCamera.stopListening(mSelectedChannel);
			mCamera.stopShow(mSelectedChannel);
			mCamera.disconnect();
		}
		if (null != callbackContext) {
			PluginResult result = new PluginResult(PluginResult.Status.OK);
			result.setKeepCallback(false);
			this.callbackContext.sendPluginResult(result);
			callbackContext = null;
		}
	}

	/**
	 * Channel result codes share handler's message-code space with session codes, so a code from 1
	 * to 8 reaches updateStatus.
	 */
	@Override
	public void receiveChannelInfo(Camera camera, int avChannel, int resultCode) {
		if ((mCamera == camera) && (avChannel == mSelectedChannel)) {

			Bundle bundle = new Bundle();
			bundle.putInt("avChannel", avChannel);
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}

	/**
	 * Only a signal is posted; the bitmap and timestamp are not passed on.
	 */
	@Override
	public void receiveFrameData(Camera camera, int avChannel, Bitmap bmp, long timestamp) {
		if (mCamera == camera && avChannel == mSelectedChannel) {
			Message msg = handler.obtainMessage();
			msg.what = RECEIVE_FRAME_DATA;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void receiveFrameDataForMediaCodec(Camera camera, int avChannel, byte[] buf, int length, int pFrmNo,
			byte[] pFrmInfoBuf, boolean isIframe, int codecId, long timestamp) {
	}

	@Override
	public void OnSnapshotComplete() {
	}

	/**
	 * Forwards every IO-control reply from the current camera with its type as msg.what, so
	 * handleMessage can pick out the CGI and password replies by type.
	 */
	@Override
	public void receiveIOCtrlData(Camera camera, int avChannel, int avIOCtrlMsgType, byte[] data) {
		if (mCamera == camera) {

			Bundle bundle = new Bundle();
			bundle.putString("requestDevice", ((MyCamera) camera).getUUID());
			bundle.putInt("avChannel", avChannel);
			bundle.putByteArray("data", data);
			Message msg = handler.obtainMessage();
			msg.what = avIOCtrlMsgType;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}

	}

	/**
	 * The stream-info message is posted only for the selected channel and falls to the default
	 * branch of handleMessage.
	 */
	@Override
	public void receiveFrameInfo(Camera camera, int avChannel, long bitRate, int frameRate, int onlineNm, int frameCount,
			int incompleteFrameCount) {
		if (mCamera == camera) {
			if (avChannel == mSelectedChannel) {
				Bundle bundle = new Bundle();
				bundle.putInt("avChannel", avChannel);
				Message msg = handler.obtainMessage();
				msg.what = STS_CHANGE_CHANNEL_STREAMINFO;
				msg.setData(bundle);
				handler.sendMessage(msg);
			}
		}
	}

	/**
	 * The session result code becomes msg.what, which is the 1 to 8 status that updateStatus
	 * reads.
	 */
	@Override
	public void receiveSessionInfo(Camera camera, int resultCode) {
		if (mCamera == camera) {
			Bundle bundle = new Bundle();
			Message msg = handler.obtainMessage();
			msg.what = resultCode;
			msg.setData(bundle);
			handler.sendMessage(msg);
		}
	}
	
    /**
     * Order matters: entry 0 must mention the IP, entry 1 the MAC and entry 2 the firmware, as
     * requested by getInfo.
     */
    private boolean isGetInfoResponse(String[] response) {
        return response[0].contains(IP_ADDRESS_PARAM) && 
        		response[1].contains(MAC_ADDRESS_PARAM) &&  
        		response[2].contains(FIRMWARE_VERSION_PARAM);
    }
    
    /**
     * The camera is disconnected before the values are extracted, since nothing more is read from
     * it. Each failed extraction has already sent an error, which the isFinished check then
     * respects.
     */
    private void getInfoSuccessCallback(String[] response) {
    	if (null != mCamera) {
    		mCamera.disconnect();	
    	}
    	
        String ipAddress = this.extractValue(response[0], IP_ADDRESS_PARAM);
        String macAddress = this.extractValue(response[1], MAC_ADDRESS_PARAM);
        String firmwareVersion = this.extractValue(response[2], FIRMWARE_VERSION_PARAM);
        // A bad entry has already been answered with an error.
        if (this.callbackContext != null && !this.callbackContext.isFinished()) {
            JSONObject cameraInfo = new JSONObject();
            try {
                cameraInfo.put(IP_ADDRESS, ipAddress);
                cameraInfo.put(MAC_ADDRESS, macAddress);
                cameraInfo.put(FIRMWARE_VERSION, firmwareVersion);
            } catch (JSONException e) {
            }
            this.callbackContext.success(cameraInfo);
        }
    }
    
    /**
     * A 819 reply whose first byte is 0 ends up here; the camera is disconnected and an empty JSON
     * object is returned.
     */
    private void changePasswordSuccessCallBack() {
    	if (null != mCamera) {
    		mCamera.disconnect();	
    	}
       	if (this.callbackContext != null) {
            JSONObject result = new JSONObject();
            this.callbackContext.success(result);
        }

    }

   private void changePasswordErrorCallBack() {
    	if (null != mCamera) {
    		mCamera.disconnect();	
    	}
       	if (this.callbackContext != null) {
            JSONObject result = new JSONObject();
            this.callbackContext.error(result);
        }

    }

    /**
     * Splits on "=" and strips single quotes: device.firmware='abc' gives "abc". A token with a
     * second "=" splits into three parts and, like a key that does not match, sends an error and
     * returns null.
     */
    private String extractValue(String token, String valueName) {
        String[] parameterArray = token.split("=");
        if (parameterArray.length == 2 &&  
        		parameterArray[0].replaceAll("'", "").equals(valueName)){
            return parameterArray[1].replaceAll("'", "");            
        }
        else {
        	callbackContext.error("Bad response for !" + valueName);
            return null;
        }
    }   
    
	/**
	 * app is only set by watch, and updateStatus only reaches this through getStatusMessage when
	 * updateUI is true, that is during watch.
	 */
	private String getStringResource(String name) {
		Resources resources = app.getResources();
		int stringId = resources.getIdentifier(name, "string", app.getPackageName());
		return resources.getString(stringId);
	}
	
}

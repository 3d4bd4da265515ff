package com.renvovia.plugins.ralnorio.eagleCamera;

import com.tutk.IOTC.Camera;

/**
 * The plug-in's camera: an IOTC Camera that knows the UID it was made for.
 */
public class MyCamera extends Camera {

	/**
	 * Whether the software monitor dithers the frames it draws.
	 */
	public boolean mEnableDither = false;

	private final String uid;

	public MyCamera(String name, String uid, String user, String password) {
		this.uid = uid;
	}

	/**
	 * Initialises the IOTC library; calling it again does nothing.
	 */
	public static void init() {
		Camera.init();
	}

	/**
	 * Answers the UID exactly as it was given to the constructor, null included.
	 */
	public String getUUID() {
		return uid;
	}
}

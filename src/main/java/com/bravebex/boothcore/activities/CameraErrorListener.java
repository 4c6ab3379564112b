package com.bravebex.boothcore.activities;

import android.hardware.Camera;

import com.bravebex.boothcore.util.DialogHelper;

/**
 * Creates an error dialog when the camera reports an error.
 *
 */
final class CameraErrorListener implements Camera.ErrorCallback {

	final CameraActivity activity;

	CameraErrorListener(CameraActivity activity) {
		this.activity = activity;
	}

	/**
	 * The raw what code goes into the text unmapped, so each distinct code gives its own message.
	 */
	public final void onError(int what, Camera cam) {
		DialogHelper.createErrorDialog(activity, "Camera error number "
				+ what).show();
	}
}

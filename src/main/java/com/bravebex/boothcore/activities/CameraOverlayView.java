/*
 * Shows the camera overlay drawable on top of the preview; when its layout changes it lays itself
 * out in the same box as CameraPreview, which is four thirds of the activity's screenHeight wide
 * and screenHeight tall.
 */
package com.bravebex.boothcore.activities;

import android.content.Context;
import android.widget.ImageView;

import com.bravebex.appclass.ResourceIds;

final class CameraOverlayView extends ImageView {

	final CameraActivity activity;

	CameraOverlayView(CameraActivity ca, Context context) {
		super(context);
		activity = ca;
		super.setImageResource(ResourceIds.getDrawableId("camera_overlay"));
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			int width  = activity.screenHeight;
			int height = 4*width/3;

			// width equals screenHeight, so offset is always 0; with a screenHeight of 480 the
			// view is laid out at (0, 0, 640, 480).
			int offset = (width - activity.screenHeight)/2;
			layout(0, -offset, height, width - offset);
		}
	}

}

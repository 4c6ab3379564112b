/*
 * Shows the start image from the temp directory in a FaceMarkersView so the user can place
 * markers. It then copies the four marker positions into the shared FaceLandmarks cache from
 * AppEnvironment and hands over to the compute activity.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import com.bravebex.app.activities.mComputeActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.views.FaceMarkersView;

/**
 * Displays an input picture and lets users place face markers.
 *
 */
public class PlaceMarkersActivity extends Activity {

	public FaceMarkersView markersView;

	/**
	 * Commit the currently set marker locations to the cache.
	 */
	public final void applyMarkers() {
		// Each marker's x and y are copied into a new Point, so a later marker move does not
		// change the values already stored.
		FaceLandmarks cache = AppEnvironment.getInstance(getApplicationContext()).getCache();
		cache.setLeftEye(new Point(markersView.getLeftEyeMarker().getX(), markersView.getLeftEyeMarker().getY()));
		cache.setRightEye(new Point(markersView.getRightEyeMarker().getX(), markersView.getRightEyeMarker().getY()));
		cache.setMouth(new Point(markersView.getMouthMarker().getX(), markersView.getMouthMarker().getY()));
		cache.setChin(new Point(markersView.getChinMarker().getX(), markersView.getChinMarker().getY()));

		// Hand over to the computing activity
		startActivity(new Intent(PlaceMarkersActivity.this, mComputeActivity.class));
		// Finishing removes this screen from the back stack, so pressing back from the compute
		// activity skips marker placement.
		finish();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		try {
			// The view receives the activity and the display size before the image loads. The
			// content view is only set once loading succeeds, so after a BitmapLoadException the
			// window stays empty under the error dialog.
			markersView = new FaceMarkersView(this.getApplicationContext(), null);

			Display display = getWindowManager().getDefaultDisplay();
			markersView.setActivity(this);
			markersView.setViewWidth(display.getWidth());
			markersView.setViewHeight(display.getHeight());
			markersView.loadFaceImage(AppConstants.tempDir
					+ AppConstants.getStartImageName());

			setContentView(markersView);

		} catch (BitmapLoadException e) {
			DialogHelper.createErrorDialog(
					this,
					getString(ResourceIds.getStringId("error_read_sd_card")))
					.show();
		}
	}
}

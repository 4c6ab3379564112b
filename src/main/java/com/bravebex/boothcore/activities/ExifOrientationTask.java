/*
 * Writes an EXIF orientation tag into the captured JPEG in the temp directory, the file
 * PhotoCaptureCallback saved, then closes CameraActivity with RESULT_OK. saveOrientation returns a
 * status string that onPostExecute turns into a read or write error dialog, or into finishing the
 * activity.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.view.View;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.util.DialogHelper;

import java.io.IOException;

final class ExifOrientationTask extends AsyncTask
{

	final CameraActivity activity;

	ExifOrientationTask(CameraActivity activity) {
		this.activity = activity;
	}

	private String saveOrientation()
	{
		ExifInterface exif = null;
		try {				
			exif = new ExifInterface(AppConstants.tempDir + AppConstants.getCameraImageName());
		}
		catch (IOException e) {
			return "ExternalStorageReaderException";
		}	

		//apply semi rotation
		activity.pictureRotation += 90;
		// Only a sum of exactly 90, 180 or 270 writes a tag (EXIF values 6, 3 and 8); any other
		// sum, such as 360, leaves the file's orientation as it was. For example, a back camera
		// with orientation 90 and display rotation 0 gives 90 + 90 = 180 and writes "3".
		switch (activity.pictureRotation) {
		case 90:exif.setAttribute(ExifInterface.TAG_ORIENTATION, "6");
		break;
		case 180:exif.setAttribute(ExifInterface.TAG_ORIENTATION, "3");
		break;
		case 270:exif.setAttribute(ExifInterface.TAG_ORIENTATION, "8");
		default: break; 
		}

		try {
			exif.saveAttributes();
		}
		catch (IOException e) {
			return "ExternalStorageWriterException";
		}			
		return "NoError";
	}

	@Override
	protected final Object doInBackground(Object... obj) {
		return saveOrientation();
	}

	@Override
	protected final void onPostExecute(Object obj) {
		String res = (String) obj;
		if (res.equals("ExternalStorageWriterException")) {
			DialogHelper.createErrorDialog(activity, activity.getString(ResourceIds.getStringId("error_write_sd_card"))).show();
		}
		else {
			if (res.equals("ExternalStorageReaderException")) {
				DialogHelper.createErrorDialog(activity, activity.getString(ResourceIds.getStringId("error_read_sd_card"))).show();
			}
			else {
				// Any result other than the two error strings counts as success.
				activity.cameraSurface.setVisibility(View.INVISIBLE);		

				Intent returnIntent = new Intent();
				activity.setResult(Activity.RESULT_OK, returnIntent);        
				activity.finish();
			}
		}	
	}
}

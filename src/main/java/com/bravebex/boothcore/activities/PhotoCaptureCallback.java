/*
 * Handles a taken picture. It switches CameraActivity's buttons to the review state, works out the
 * rotation from the camera's orientation and the display rotation, decodes a downsampled copy,
 * rotates it and crops it to the screen's shape for the preview view, then writes the untouched
 * JPEG bytes to the temp directory. The pictureRotation it leaves in the activity and the saved
 * file are what ExifOrientationTask later uses to tag the JPEG.
 */
package com.bravebex.boothcore.activities;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.util.Log;
import android.widget.Button;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.ImageStorage;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

final class PhotoCaptureCallback implements Camera.PictureCallback {

	final CameraActivity activity;

	PhotoCaptureCallback(CameraActivity ca) {
		activity = ca;
	}

	@Override
	public final void onPictureTaken(byte[] data, Camera camera)
	{
		Log.d("FatBooth", "onPictureTaken");

		//remove preview start button, update visibilities
		activity.useButton.setVisibility(Button.VISIBLE);
		activity.retakeButton.setVisibility(Button.VISIBLE);
		activity.takeButton.setVisibility(Button.INVISIBLE);
		activity.switchButton.setVisibility(Button.INVISIBLE);
		activity.capturing = false;
		// capturing is cleared because the camera stops its preview after taking a picture;
		// pictureRotation is reset so that a failed lookup below leaves it at 0.
		activity.pictureRotation = 0;

		BitmapFactory.Options options = new BitmapFactory.Options();
		// read the camera orientation through reflection and adjust it to the display rotation
		try {
			Class<?>[] classes = null;
			Class<?> myCamInfo = null;

			// The camera info is reached by reflection: find the nested class named CameraInfo,
			// create one, fill it with getCameraInfo(cameraIndex, info) and read its orientation
			// field. Any failure is only printed, and whatever rotation was reached is kept.
			if (activity.cameraClass != null) {
				classes = activity.cameraClass.getClasses();
				for(int i=0; i < classes.length; i++){
					if (classes[i].getSimpleName().compareTo("CameraInfo") == 0) myCamInfo = classes[i];
				}
				if (myCamInfo != null) {
					Method method;
					Object cameraInfo;
					cameraInfo = myCamInfo.newInstance(); 
					method = activity.cameraClass.getMethod("getCameraInfo", int.class, myCamInfo);
					method.invoke(null, activity.cameraIndex, cameraInfo);
					Field myField = cameraInfo.getClass().getDeclaredField("orientation");
					activity.pictureRotation = myField.getInt(cameraInfo);
					// For a camera index above 0 with display rotation 0, 180 is added; each
					// display rotation step then subtracts 90. For example, orientation 90, index
					// 0 and display rotation 1 give 90 - 90 = 0.
					if (activity.cameraIndex > 0) {
						if (activity.displayRotation == 0) activity.pictureRotation += 180;
					}
					activity.pictureRotation += (-90) * activity.displayRotation;
				}
			}
		} catch (NullPointerException _e) { 
			_e.printStackTrace();
		} catch (IllegalArgumentException _e) {
			_e.printStackTrace();
		} catch (IllegalAccessException _e) {
			_e.printStackTrace();
		} catch (InvocationTargetException _e) {
			_e.printStackTrace();
		} catch (SecurityException _e) {
			_e.printStackTrace();
		} catch (NoSuchMethodException _e) {
			_e.printStackTrace();
		} catch (NoSuchFieldException _e) {
			_e.printStackTrace();
		} catch (InstantiationException _e) {
			_e.printStackTrace();
		}

		// double the sample size until the decoded width is below twice the screen width
		Camera.Size size = activity.camera.getParameters().getPictureSize();						
		// Sample sizes are powers of two and start at 2; the do-while doubles at least once when
		// the width exceeds twice the screen width. With a width of 2592 and screenWidth 480 the
		// limit is 960, and 4 gives 648, which stops the loop.
		int inSample = 2;
		if (size.width > 2*activity.screenWidth) {
			do {
				inSample *= 2;
			} while (((float) size.width/(float) inSample) >= (2*activity.screenWidth));
		}

		options.inSampleSize = inSample;
		// RGB_565 uses 2 bytes per pixel instead of 4, halving the decoded bitmap's memory.
		options.inPreferredConfig = Bitmap.Config.RGB_565;

		activity.photoBitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);

		activity.photoBitmap = BitmapUtils.rotateBitmap(activity.photoBitmap, activity.pictureRotation);  

		// crop vertically when the picture is taller than the screen ratio relative to 4:3
		float aspectRatio = ((float) activity.screenHeight/(float) activity.screenWidth)/((float) 3/(float) 4);
		float currentRatio = (float) activity.photoBitmap.getHeight()/(float) activity.photoBitmap.getWidth();  
		if (currentRatio > aspectRatio) {
			activity.photoBitmap = BitmapUtils.cropBitmap(activity.photoBitmap, 0, (int) (((float) activity.photoBitmap.getHeight()/2) - (((float) activity.photoBitmap.getWidth()/2)*aspectRatio)), activity.photoBitmap.getWidth(), (int) (activity.photoBitmap.getWidth()*aspectRatio));
		}

		BitmapDrawable drawable = new BitmapDrawable(activity.photoBitmap);    
		activity.previewView.setBackgroundDrawable(drawable);

		FileOutputStream temp;
		try {
			if (!ImageStorage.fileExists(AppConstants.tempDir)) {
				// create directory
				File dir = new File(AppConstants.tempDir);
				dir.mkdirs();
				// create .nomedia file
				ImageStorage.createNoMediaFile(AppConstants.tempDir);
			}
			// The raw camera bytes are saved, not the rotated or cropped bitmap, so the
			// orientation has to be recorded in EXIF later. The directory and its .nomedia file
			// are created first when the temp directory is absent.
			temp = new FileOutputStream(AppConstants.tempDir + AppConstants.getCameraImageName());
			try {
				temp.write(data);
			} finally {
				temp.close();
			}

		} catch (FileNotFoundException e) {
			DialogHelper.createErrorDialog(activity, activity.getString(ResourceIds.getStringId("error_write_sd_card"))).show();
		} catch (IOException e) {
			DialogHelper.createErrorDialog(activity, activity.getString(ResourceIds.getStringId("error_write_sd_card"))).show();
		}

	}

}

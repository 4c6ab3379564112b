/*
 * Opens a camera when its surface is created, starts the preview when the surface changes and
 * releases the camera when the surface is destroyed. It keeps its state in fields of the shared
 * CameraActivity (camera, capturing), which PhotoCaptureCallback and the activity also read. The
 * surface callbacks must arrive in the order created, changed, destroyed: surfaceChanged only
 * starts a preview if surfaceCreated left a camera in activity.camera. If no camera can be opened
 * or attached to the surface, the activity is finished.
 */
package com.bravebex.boothcore.activities;

import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.boothcore.util.DialogHelper;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

@SuppressWarnings("deprecation")
final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {

	SurfaceHolder holder;
	final CameraActivity activity;

	CameraPreview(CameraActivity ca, Context context) {
		super(context);
		activity = ca;
		holder = getHolder();
		holder.addCallback(this);
		// Push buffers let the camera hardware write preview frames straight into the surface.
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	protected final void onLayout(boolean changed, int l, int t, int r, int b) {
		if (changed) {
			int width  = activity.screenHeight;
			int height = 4*width/3;

			int offset = (width - activity.screenHeight)/2;
			layout(0, -offset, height, width - offset);
		}
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		activity.camera = null;

		PackageManager packageManager = activity.getPackageManager();
		// A camera is chosen by index through cameraClass's open(int) only when there is more than
		// one camera, or when the device lacks the back camera feature; otherwise, or if that
		// reflective call fails, the no-argument Camera.open() below is used.
		if (activity.cameraCount > 1 || !packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			Method method;
			try {
				method = activity.cameraClass.getMethod("open", int.class);
				if (method != null) { 
					activity.camera = (Camera) method.invoke(null, activity.cameraIndex);
					// null is for static methods
				}
			} catch (RuntimeException e) {
				Log.e("ERROR CAM:", "Camera failed to open: " + e.getLocalizedMessage());
			} catch (NoSuchMethodException e) {
				Log.e("ERROR CAM:", "NoSuchMethodException " + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e("ERROR CAM:", "IllegalAccessException " + e.getLocalizedMessage());
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.e("ERROR CAM:", "InvocationTargetException " + e.getLocalizedMessage());
				e.printStackTrace();
			}
		}
		//if we didn't succeed to open the camera in the above lines, use the standard method
		if (activity.camera == null) {
			try {
				activity.camera = Camera.open();
			} catch (RuntimeException e) {
				DialogHelper.createErrorDialog(activity, "Fail to connect to camera service - Restart your phone").show();
				activity.camera = null;
			}
		}
		// From here on the camera is attached to this surface, so any failure must release it
		// before finishing, or the camera stays held.
		if (activity.camera != null) {
			try {
				activity.camera.setErrorCallback(activity.errorCallback);
				activity.camera.setPreviewDisplay(holder);
			} catch (IOException e) {
				activity.camera.release();
				activity.camera = null;
				activity.finish();
				return;
			}

			Camera.Parameters parameters = activity.camera.getParameters();

			// check max resolution available
			Camera.Size max = parameters.getSupportedPictureSizes().get(0);
			// max is replaced only by a size at least as large in both dimensions, so the result
			// depends on list order: for 640x480, 1280x720, 1024x768 the loop ends on 1280x720,
			// because 1024 is narrower than 1280.
			for (Camera.Size size : parameters.getSupportedPictureSizes()) {
				if (size.height >= max.height && size.width >= max.width) {
					max = size;
				}
			}
			parameters.setPictureSize(max.width, max.height);

			// getSupportedFlashModes can return null on cameras without a flash, so the flash mode
			// is only set to auto when the list exists and contains it.
			if (parameters.getSupportedFlashModes() != null) {
				for (String element : parameters.getSupportedFlashModes()) {
					if (element.compareTo(Camera.Parameters.FLASH_MODE_AUTO) == 0) {
						parameters.setFlashMode(Camera.Parameters.FLASH_MODE_AUTO);
						break;
					} 
				}
			}

			activity.camera.setParameters(parameters);    
		}
		else {
			activity.finish();
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		// Stopping and releasing here frees the camera for other apps; setting the field to null
		// tells surfaceChanged and other readers that no camera is open.
		if (activity.camera != null) {
			activity.camera.stopPreview();
			activity.camera.release();
			activity.camera = null;
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int w, int h)
	{
		// A running preview is stopped before the surface is reattached, because a size or format
		// change needs the preview restarted.
		if (activity.capturing && activity.camera != null) activity.camera.stopPreview();
		if (activity.camera != null) {			
			try {
				// Uses the holder field taken in the constructor rather than the parameter;
				// capturing becomes true so the next surface change stops this preview first.
				activity.camera.setPreviewDisplay(this.holder);
				activity.camera.startPreview();
				activity.capturing = true;
			} catch (IOException e) {
				activity.camera.release();
				activity.camera = null;
				activity.finish();
			}
		}
	}

}

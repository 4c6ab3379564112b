package com.bravebex.boothcore.activities;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;

import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.exceptions.NoFaceException;
import com.bravebex.boothcore.exceptions.SdCardException;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.FaceFinder;
import com.bravebex.boothcore.util.ImageSize;
import com.bravebex.boothcore.util.ImageStorage;

/**
 * loads the chosen image, detects a face on it, crops around the face and places the markers
 */
final class FaceCropTask extends AsyncTask<Object, Object, Object> {
    /**
     * Shared with FaceCropRetryListener, which crops this bitmap after a no-face result. It is not
     * recycled on that path.
     */
    Bitmap bitmap;
    final InputChoiceActivity activity;

    FaceCropTask(InputChoiceActivity activity) {
        bitmap = null;
        this.activity = activity;
    }

    @Override
    protected final Object doInBackground(Object... param) {
        // Runs off the UI thread. The returned error name is handled in onPostExecute.
        return this.cropToFace();
    }

    @Override
    protected final void onPostExecute(Object errorString) {
        // The result is always one of the strings set in cropToFace. "NoError" falls through to
        // the marker screen.
        if (((String) errorString).equals("ExternalStorageReaderException")) {
            /* Read error */
            DialogHelper.createErrorDialog(activity,
                    activity.getString(ResourceIds.getStringId("error_read_sd_card")))
                    .show();
        } else if (((String) errorString).equals("ExternalStorageWriterException")) {
            /* Write error */
            DialogHelper.createErrorDialog(activity,
                    activity.getString(ResourceIds.getStringId("error_write_sd_card")))
                    .show();
        } else if (((String) errorString).equals("NoFaceDetectedException")) {
            /* No faces found */
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            // Not cancelable, so the user must choose either the centered crop or cancel.
            dialog.setTitle(ResourceIds.getStringId("no_faces_detected_title"))
                    .setMessage(ResourceIds.getStringId("no_faces_detected_description"))
                    .setCancelable(false)
                    .setNegativeButton(activity.getString(ResourceIds.getStringId("no_faces_detected_cancel")),
                            new FaceCropCancelListener(this))
                    .setPositiveButton(activity.getString(ResourceIds.getStringId("no_faces_detected_try")),
                            new FaceCropRetryListener(this));
            AlertDialog alert = dialog.create();
            alert.show();
        } else {
            /* Proceed to marker placement screen */
            Intent intent = new Intent(activity, mPlaceMarkersActivity.class);
            activity.startActivity(intent);
        }
        /*
        * Close the ProgressDialog
        */
        try {
            // The progress dialog is dismissed on every outcome. Any exception thrown while
            // dismissing is ignored.
            activity.dialog.dismiss();
            activity.dialog = null;
        } catch (Exception ignored) {
        }
    }

    private String cropToFace() {
        /*
        * Check if the FaceFinder can find any faces.
        * Returns "NoError" on success, otherwise the name of the error.
        */
        FaceFinder finder = new FaceFinder();
        // Starts as the read error, so a null path and a BitmapLoadException both report a read
        // failure.
        String error = "ExternalStorageReaderException";
        /*
        * If no image path is found, for some reason, stop immediately.
        */
        if (activity.imagePath == null) {
            return error;
        }
        try {
            /*
            * Find out the image size.
            */
            ImageSize imageSize = ImageStorage.readImageSize(activity.imagePath);
            /*
            * Find out the smallest size needed so that memory problems don't occur!
            * scale calculated to check if there may be memory problems
            */
            int scale = 1;
            // Finds the smallest sample factor that brings the width below twice the screen width.
            // Example: 3000 px on a 480 screen: 3000/3 = 1000 is still >= 960, 3000/4 = 750, so
            // the scale is 4.
            if (imageSize.width > activity.screenWidth * 2) {
                while ((imageSize.width / scale) >= activity.screenWidth * 2) {
                    scale++;
                }
            }
            /*
            * Read the bitmap from the external storage in the scale calculated above.
            */
            bitmap = ImageStorage.loadSampledBitmap(activity.imagePath, scale);
            /*
             * Make the bitmap width even.
             */
            if (bitmap.getWidth() % 2 != 0) {
                // android.media.FaceDetector needs an even bitmap width, so one pixel is dropped
                // when the width is odd.
                bitmap = BitmapUtils.scaleBitmap(bitmap, bitmap.getWidth() - 1, bitmap.getHeight());
            }
            /*
            * Detect faces with FaceFinder.
            */
            finder.detectFaces(bitmap);

            /*
            * Take the face found by the FaceFinder.
            */
            FaceDetector.Face face = finder.findClosestFace();
            int eyeDistance = (int) face.eyesDistance();
            /*
            * Predict the future (of the cropping) so we can predict any errors.
            */
            int cropWidth = activity.getCropWidth(eyeDistance);
            int cropHeight = activity.getCropHeight(eyeDistance);
            /*
            * If the predicted height of the cropped bitmap is larger than
            * the height of the input image, compute the crop width from
            * the crop height so that the aspect ratio is kept.
            */
            if (((activity.screenHeight * cropWidth) / activity.screenWidth) > bitmap.getHeight()) {
                // Example: on a 480x800 screen a crop 600 wide needs a height of 1000. On a bitmap
                // 900 tall, the width is recomputed from cropHeight instead.
                cropWidth = (activity.screenWidth * cropHeight) / activity.screenHeight;

            }
            /*
            * Double check the crop width before proceeding to make sure it is valid.
            */
            if (cropWidth > bitmap.getWidth()) {
                cropWidth = bitmap.getWidth();
            }
            /*
            * Get the predicted correspondent height value for the crop width.
            */
            cropHeight = (activity.screenHeight * cropWidth) / activity.screenWidth;
            /*
            * Triple check and, if needed, modify crop width & height so that everything goes fine
            */
            if (cropHeight > bitmap.getHeight()) {
                // Both sides shrink by the same ratio to keep the screen aspect. Example: a
                // 600x1000 crop on a bitmap 900 tall becomes 540x900.
                cropWidth = (cropWidth * bitmap.getHeight()) / cropHeight;
                cropHeight = bitmap.getHeight();
            }
            /*
            * Predict the 'cropLeft' position so we can predict any errors.
            *
            * This is the important x value for the origin of the crop.
            */
            int cropLeft = activity.getCropLeft(FaceFinder.midPointOf(face).x, cropWidth);
            /*
            * Take step at avoiding an index out of bounds exception greater than width.
            */
            if ((cropLeft + cropWidth) > bitmap.getWidth()) {
                // The right edge is clamped before the left. Since cropWidth never exceeds the
                // bitmap width here, the crop always ends up inside the bitmap.
                cropLeft = bitmap.getWidth() - cropWidth;
            }
            /*
            * Take step at avoiding an index out of bounds exception less than 0.
            */
            if (cropLeft < 0) {
                cropLeft = 0;
            }
            /*
             * Predict the 'cropTop' position so we can predict any errors.
             *
             * This is the important y value for the origin of the crop.
             */
            int cropTop = activity.getCropTop(FaceFinder.midPointOf(face).y, eyeDistance, cropHeight);
            /*
            * Take step at avoiding an index out of bounds exception greater than height.
            */
            if ((cropTop + cropHeight) > bitmap.getHeight()) {
                // Same order as the horizontal case. cropHeight is at most the bitmap height at
                // this point.
                cropTop = bitmap.getHeight() - cropHeight;
            }
            /*
            * Take step at avoiding an index out of bounds exception less than 0.
            */
            if (cropTop < 0) {
                cropTop = 0;
            }
            /*
            * Cropped bitmap is scaled to given screen size
            */
            bitmap = BitmapUtils.cropBitmap(bitmap, cropLeft, cropTop, cropWidth, cropHeight);
            // The crop already has the screen aspect, so one factor, screenWidth/cropWidth, scales
            // both axes up to integer rounding.
            bitmap = BitmapUtils.scaleBitmap(bitmap, activity.screenWidth, activity.screenHeight);
            /*
            * Move the eyes' midpoint and distance into the coordinates of the cropped and scaled bitmap.
            */
            PointF eyesMP = FaceFinder.midPointOf(face);
            // The midpoint comes from the uncropped bitmap, so it is shifted by the crop origin
            // and then scaled. Example: (400,300) with the crop at (100,50) and width 600 on a 480
            // screen gives (300,250)*0.8 = (240,200).
            PointF eyesMPnew = new PointF(eyesMP.x - cropLeft, eyesMP.y - cropTop);
            float cropScale = (float) activity.screenWidth / (float) cropWidth;
            PointF newMidPoint = new PointF(eyesMPnew.x * cropScale, eyesMPnew.y * cropScale);
            // The compound assignment casts back to int, dropping the fraction: 75 * 0.8 gives 60.
            eyeDistance *= cropScale;
            /*
            * Save the bitmap to the temp directory.
            */
            ImageStorage.saveBitmap(bitmap, AppConstants.tempDir, AppConstants.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
            // Recycled only after a successful save; if saving throws, the bitmap stays in the
            // field.
            bitmap.recycle();
            bitmap = null;
            /*
			 * Place the markers on the crop.
			 */
            FaceLandmarks landmarks = AppEnvironment.getInstance(activity.getApplicationContext()).getCache();
            // The eyes sit half the eye distance either side of the midpoint, the mouth one eye
            // distance below it and the chin two.
            landmarks.setEyeDistance(eyeDistance);
            landmarks.setLeftEye(new Point((int) (newMidPoint.x - eyeDistance / 2), (int) (newMidPoint.y)));
            landmarks.setRightEye(new Point((int) (newMidPoint.x + eyeDistance / 2), (int) (newMidPoint.y)));
            landmarks.setMouth(new Point((int) (newMidPoint.x), (int) (newMidPoint.y + eyeDistance)));
            landmarks.setChin(new Point((int) (newMidPoint.x), (int) (newMidPoint.y + 2 * eyeDistance)));
            /*
            * Set error to "NoError".
            */
            error = "NoError";
        } catch (BitmapLoadException read) {
            /* Error reading */
        } catch (SdCardException write) {
            /* Error writing */
            error = "ExternalStorageWriterException";
        } catch (NoFaceException nofaces) {
            /*
            * Can't find any faces.
            */
            error = "NoFaceDetectedException";
        }
        /*
        * The error string gets returned.
        */
        return error;
    }
}

/*
 * Fallback used when no face was found. It crops the task's bitmap around its center to the
 * screen's aspect ratio, scales it to screen size, saves it as the start image and fills the
 * shared landmark cache with default markers before opening the marker screen. A write failure
 * shows an error dialog instead, and the dialog is cancelled either way.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Point;

import com.bravebex.app.activities.mPlaceMarkersActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.SdCardException;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.BitmapUtils;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.ImageStorage;

import android.content.Intent;

/**
 * when no face is detected, crops the center of the image and launches place markers activity
 */
final class FaceCropRetryListener implements DialogInterface.OnClickListener {

    final FaceCropTask task;

    FaceCropRetryListener(FaceCropTask task) {
        this.task = task;
    }

    public final void onClick(DialogInterface d, int id) {
        try {
            /*
            * Crop the image to a center portion with the aspect ratio of the device screen
            */
            int newHeight, newWidth, x, y;
            // A wide or square source keeps its full height and takes its width from the screen
            // ratio; for example, 1600x1200 on a 480x800 screen gives width 1200*480/800 = 720 and
            // x = 800-360 = 440.
            if (task.bitmap.getWidth() >= task.bitmap.getHeight()) {
                newHeight = task.bitmap.getHeight();
                newWidth = (task.bitmap.getHeight() * task.activity.screenWidth) / task.activity.screenHeight;
                x = task.bitmap.getWidth() / 2 - newWidth / 2; //center crop
                y = 0;
                // If that width overflows, the width is capped and the height derived instead; for
                // example, 1000x900 on an 800x480 screen gives width 1500 > 1000, so height
                // becomes 600 and y = 450-300 = 150.
                if (newWidth > task.bitmap.getWidth()) {
                    newWidth = task.bitmap.getWidth();
                    newHeight = (task.bitmap.getWidth() * task.activity.screenHeight) / task.activity.screenWidth;
                    y = task.bitmap.getHeight() / 2 - newHeight / 2; //center crop
                    x = 0;
                }
            } else {
                // A tall source goes through the same steps with the roles of width and height
                // swapped.
                newWidth = task.bitmap.getWidth();
                newHeight = (task.bitmap.getWidth() * task.activity.screenHeight) / task.activity.screenWidth;
                x = 0;
                y = task.bitmap.getHeight() / 2 - newHeight / 2; //center crop
                if (newHeight > task.bitmap.getHeight()) {
                    newHeight = task.bitmap.getHeight();
                    newWidth = (task.bitmap.getHeight() * task.activity.screenWidth) / task.activity.screenHeight;
                    x = task.bitmap.getWidth() / 2 - newWidth / 2; //center crop
                    y = 0;
                }
            }
            task.bitmap = BitmapUtils.cropBitmap(task.bitmap, x, y, newWidth, newHeight);
            // The crop already has the screen ratio, so scaling it to screen size keeps
            // proportions up to integer rounding.
            task.bitmap = BitmapUtils.scaleBitmap(task.bitmap, task.activity.screenWidth, task.activity.screenHeight);
            ImageStorage.saveBitmap(task.bitmap, AppConstants.tempDir, AppConstants.getStartImageName(), Bitmap.CompressFormat.PNG, 100);
            // The bitmap shared with the task is freed and cleared here, so the task holds no
            // reference to it afterwards.
            task.bitmap.recycle();
            task.bitmap = null;
            /*
			 * Place the markers at default positions on the crop.
			 */
            FaceLandmarks landmarks = AppEnvironment.getInstance(task.activity.getApplicationContext()).getCache();
            // Default markers place the eyes a fifth of the screen width apart on the upper-third
            // line, the mouth one eye distance lower and the chin two lower; on 480x800 this gives
            // eyes (192,266) and (288,266), mouth (240,362) and chin (240,458).
            int eyeDistance = task.activity.screenWidth / 5;
            landmarks.setEyeDistance(eyeDistance);
            landmarks.setLeftEye(new Point((int) (task.activity.screenWidth / 2 - eyeDistance / 2), (int) (task.activity.screenHeight / 3)));
            landmarks.setRightEye(new Point((int) (task.activity.screenWidth / 2 + eyeDistance / 2), (int) (task.activity.screenHeight / 3)));
            landmarks.setMouth(new Point((int) (task.activity.screenWidth / 2), (int) (task.activity.screenHeight / 3 + eyeDistance)));
            landmarks.setChin(new Point((int) (task.activity.screenWidth / 2), (int) (task.activity.screenHeight / 3 + 2 * eyeDistance)));
            Intent intent = new Intent(task.activity, mPlaceMarkersActivity.class);
            task.activity.startActivity(intent);
        } catch (SdCardException write) {
            /* Error writing */
            DialogHelper.createErrorDialog(task.activity,
                    task.activity.getString(ResourceIds.getStringId("error_write_sd_card")))
                    .show();
        }
        // This runs after either the success path or the error dialog.
        d.cancel();
    }
}

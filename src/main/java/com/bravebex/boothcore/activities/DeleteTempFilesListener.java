/*
 * Dialog button handler that removes four JPEG files of the current processing run and then leaves
 * the result screen. Each path joins a directory (files or thumbnails), the processing time read
 * from the settings and an "_r" or "_o" suffix, so all four files share one key.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.SettingsStore;

/**
 * deletes the result and original images with their thumbnails, then goes back
 */
final class DeleteTempFilesListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;

    DeleteTempFilesListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        ImageStorage.deleteFile(AppConstants.filesDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_r" + ".jpg");
        ImageStorage.deleteFile(AppConstants.filesDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_o" + ".jpg");
        ImageStorage.deleteFile(AppConstants.thumbsDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_r" + ".jpg");
        ImageStorage.deleteFile(AppConstants.thumbsDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_o" + ".jpg");
        // Navigation happens only after all four delete calls have run.
        activity.onBackPressed();
    }
}

package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.SdCardException;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.ImageStorage;
import com.bravebex.boothcore.util.MediaScanClient;
import com.bravebex.boothcore.util.SettingsStore;

import java.io.File;

/**
 * on save image, copies the image from the files directory to the output directory, creating it if needed
 */
final class SaveImageListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;

    SaveImageListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        /*
        * Check if the new directory exists, or create a new one if not.
        */
        File newDir = new File(AppConstants.outputDir);
        // mkdirs also creates any missing parent directories of the output path.
        if (!newDir.isDirectory()) {
            newDir.mkdirs();
        }
        /*
        * If the Result status is rendered, the rendered image is copied to the output directory.
        */
        try {
            // Only the status "rendered" selects the result file; any other status saves the
            // original.
            if (SettingsStore.getInstance(activity.getApplicationContext()).getResultStatus().equals("rendered")) {
                ImageStorage.copyFile(SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_r" + ".jpg", AppConstants.filesDir, AppConstants.outputDir);
                // The media scan runs after the copy so the gallery picks up the new file. It is
                // skipped when the copy throws.
                new MediaScanClient(activity, AppConstants.outputDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_r" + ".jpg", "image/jpeg");
            } else {
                /*
                * Else the original image is copied to the output directory.
                */
                ImageStorage.copyFile(SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_o" + ".jpg", AppConstants.filesDir, AppConstants.outputDir);
                new MediaScanClient(activity, AppConstants.outputDir + SettingsStore.getInstance(activity.getApplicationContext()).getProcessingTime() + "_o" + ".jpg", "image/jpeg");
            }
        } catch (SdCardException e) {
            // The same write error is shown whichever file failed to copy.
            DialogHelper.createErrorDialog(activity, activity.getString(ResourceIds.getStringId("error_write_sd_card"))).show();
        }
    }
}

package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

/**
 * when no face is detected, closes the dialog on cancel
 */
final class FaceCropCancelListener implements DialogInterface.OnClickListener {

    final FaceCropTask task;

    FaceCropCancelListener(FaceCropTask task) {
        this.task = task;
    }

    /**
     * Cancel only closes the no-face dialog; no crop is made and no screen is started.
     */
    public final void onClick(DialogInterface d, int id) {
        d.cancel();
    }
}

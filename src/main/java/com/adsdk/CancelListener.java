/*
 * Finishes the BaseActivity when the dialog is cancelled rather than closed by a button, so
 * backing out of the dialog also leaves the screen.
 */
package com.adsdk;

import android.content.DialogInterface;

class CancelListener implements DialogInterface.OnCancelListener {

    final BaseActivity activity;

    CancelListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}

/*
 * Dialog button handler that finishes the BaseActivity; it does exactly what CancelDialogListener
 * does, whichever button is pressed.
 */
package com.adsdk;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    FinishDialogListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

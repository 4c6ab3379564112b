/*
 * Closes the BaseActivity when the dialog button it is attached to is clicked, whichever button
 * that is.
 */
package com.adsdk;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    CancelDialogListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}

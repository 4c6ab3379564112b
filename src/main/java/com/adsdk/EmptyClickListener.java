/*
 * Dialog button handler that does nothing, so the button only closes the dialog as AlertDialog
 * buttons do by default.
 */
package com.adsdk;

import android.content.DialogInterface;

class EmptyClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    EmptyClickListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

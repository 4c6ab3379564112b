/*
 * Button handler that cancels the dialog it is attached to and leaves the result activity
 * untouched, although it holds a reference.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

/**
 * cancels the dialog when clicked
 */
final class ResultNoticeCancelListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;

    ResultNoticeCancelListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}

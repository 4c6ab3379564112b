/*
 * Dialog button handler that only cancels the dialog it belongs to; the click never reads the
 * stored activity reference.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;

/**
 * cancels the dialog when clicked
 */
final class ResultCancelListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;

    ResultCancelListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialogImp, int id) {
        dialogImp.cancel();
    }
}

/*
 * Dialog button listener that ignores which button was pressed and starts an ACTION_VIEW intent
 * for a market details URI naming one app package, launched from the result activity.
 */
package com.bravebex.boothcore.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

/**
 * opens the store page of the Twitter app
 */
final class TwitterDownloadListener implements DialogInterface.OnClickListener {
    final ResultActivity activity;

    TwitterDownloadListener(ResultActivity activity) {
        this.activity = activity;
    }

    public final void onClick(DialogInterface dialog, int id) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.twitter.android")));
    }
}

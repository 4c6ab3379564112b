/*
 * Click listener that parses its stored action string as a URI and starts an ACTION_VIEW activity
 * for it from the given activity, letting the system choose the handler.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * opens the action of a booth
 */
final class BoothOpenListener implements View.OnClickListener {
    final Activity activity;
    private final String action;

    BoothOpenListener(Activity activity, String action) {
        this.activity = activity;
        this.action = action;
    }

    public final void onClick(View v) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(action));
        activity.startActivity(intent);
    }
}

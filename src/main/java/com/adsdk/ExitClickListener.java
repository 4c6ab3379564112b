/*
 * View click handler that exits the whole app through AppUtils.exitApp instead of finishing only
 * this activity.
 */
package com.adsdk;

import android.view.View;

class ExitClickListener implements View.OnClickListener {

    final BaseActivity activity;

    ExitClickListener(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    @Override
    public void onClick(View v) {
        AppUtils.exitApp(activity);
    }
}

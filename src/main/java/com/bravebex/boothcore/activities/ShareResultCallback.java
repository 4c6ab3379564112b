/*
 * Login dialog callback for sharing from the result screen. On success it registers the activity's
 * Facebook session with the app environment, stores the session's token and expiry in the settings
 * and opens the share activity. On a service or dialog error it shows the error message. Every
 * outcome, including close and cancel, clears shareInProgress so that another share can start.
 */
package com.bravebex.boothcore.activities;

import android.content.Intent;
import android.os.Bundle;

import com.bravebex.app.activities.mFacebookShareActivity;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.DialogHelper;
import com.bravebex.boothcore.util.SettingsStore;
import com.social.login.LoginDialogError;
import com.social.login.LoginDialogListener;
import com.social.login.LoginServiceError;

/**
 * on facebook login, stores the session and opens the share screen, or shows the error
 */
final class ShareResultCallback implements LoginDialogListener {
    final ResultActivity activity;

    ShareResultCallback(ResultActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClose() {
        activity.shareInProgress = false;
    }

    @Override
    public final void onComplete(Bundle bundle) {
        // The token and expiry are read from the activity's session object, not from the bundle
        // passed to this callback.
        AppEnvironment.getInstance(activity.getApplicationContext()).setCallback(activity.facebookSession);
        SettingsStore.getInstance(activity.getApplicationContext()).setFbAccessExpires(activity.facebookSession.getAccessExpires());
        SettingsStore.getInstance(activity.getApplicationContext()).setFbAccessToken(activity.facebookSession.getAccessToken());
        Intent intent = new Intent(activity, mFacebookShareActivity.class);
        activity.startActivity(intent);
        activity.shareInProgress = false;
    }

    @Override
    public final void onServiceError(LoginServiceError fberror) {
        DialogHelper.createErrorDialog(activity, fberror.getMessage()).show();
        activity.shareInProgress = false;
    }

    @Override
    public final void onDialogError(LoginDialogError eError) {
        DialogHelper.createErrorDialog(activity, eError.getMessage()).show();
        activity.shareInProgress = false;
    }

    @Override
    public final void onCancel() {
        activity.shareInProgress = false;
    }
}

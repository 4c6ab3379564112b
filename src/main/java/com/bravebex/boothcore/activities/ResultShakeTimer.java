/*
 * Five-second countdown that, when it finishes, may show the shake hint image and play a shaking
 * animation on it in the result activity. The animation gets a listener that hides the image again
 * when it ends.
 */
package com.bravebex.boothcore.activities;

import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.util.SettingsStore;

/**
 * Start shaking animation on shake image after some time
 */
final class ResultShakeTimer extends CountDownTimer {

    final ResultActivity activity;

    public ResultShakeTimer(ResultActivity activity) {
        super(5000, 1000);
        this.activity = activity;
    }

    public final void onFinish() {
        // This runs only when the launch count leaves remainder 1 modulo 10, which means launches
        // 1, 11, 21 and so on.
        if (SettingsStore.getInstance(activity.getApplicationContext()).getLaunchCount() % 10 == 1) {
            activity.shakeImageView.setVisibility(View.VISIBLE);
            activity.shakeAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.getAnimId("shaking"));
            activity.shakeAnimation.setAnimationListener(new ShakeAnimationListener(this));
            // Twenty repeats in reverse mode make the image swing back and forth instead of
            // jumping back to its start.
            activity.shakeAnimation.setRepeatCount(20);
            activity.shakeAnimation.setRepeatMode(Animation.REVERSE); // animation will start from end point once ended.
            activity.shakeImageView.startAnimation(activity.shakeAnimation);
        }
    }

    public final void onTick(long millisUntilFinished) {
    }
}

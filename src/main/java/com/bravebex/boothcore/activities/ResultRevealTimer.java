/*
 * Three-second countdown whose finish marks the menu as not open, pauses shake detection and
 * reveals the top, top-pub and bottom menus. It then slides the two top views down and the bottom
 * one up, setting visibility before starting each animation.
 */
package com.bravebex.boothcore.activities;

import android.os.CountDownTimer;
import android.view.View;

/**
 * after three seconds, shows the menus and starts their animations
 */
final class ResultRevealTimer extends CountDownTimer {

    final ResultActivity activity;

    public ResultRevealTimer(ResultActivity activity) {
        super(3000, 1000);
        this.activity = activity;
    }

    public final void onFinish() {
        activity.menuOpen = false;
        activity.shakeDetectionPaused = true;
        activity.menuTop.setVisibility(View.VISIBLE);
        activity.menuBottom.setVisibility(View.VISIBLE);
        activity.menuTopPub.setVisibility(View.VISIBLE);
        activity.menuTopPub.startAnimation(activity.menuTopSlideDown);
        activity.menuTop.startAnimation(activity.menuTopSlideDown);
        activity.menuBottom.startAnimation(activity.menuBottomSlideUp);
    }

    public final void onTick(long millisUntilFinished) {
    }
}

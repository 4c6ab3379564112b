/*
 * Animation callback that hides the shake image, reached through the timer's activity, once the
 * shaking animation ends; start and repeat events are ignored. GONE also frees the view's layout
 * space.
 */
package com.bravebex.boothcore.activities;

import android.view.View;
import android.view.animation.Animation;

/**
 * on shake animation end, hides the shake image view
 */
final class ShakeAnimationListener implements Animation.AnimationListener {

    final ResultShakeTimer timer;

    ShakeAnimationListener(ResultShakeTimer timer) {
        this.timer = timer;
    }

    public final void onAnimationEnd(Animation animation) {
        this.timer.activity.shakeImageView.setVisibility(View.GONE);
    }

    public final void onAnimationRepeat(Animation animation) {
    }

    public final void onAnimationStart(Animation animation) {
    }
}

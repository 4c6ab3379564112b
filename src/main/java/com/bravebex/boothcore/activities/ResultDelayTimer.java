/*
 * One-shot one-second countdown that sets the result activity's shakeEnabled flag when it
 * finishes; ticks do nothing, since the tick interval equals the duration.
 */
package com.bravebex.boothcore.activities;

import android.os.CountDownTimer;

/**
 * notifies the result activity when the one-second delay ends
 */
final class ResultDelayTimer extends CountDownTimer {

    final ResultActivity activity;

    public ResultDelayTimer(ResultActivity activity) {
        super(1000, 1000);
        this.activity = activity;
    }

    public final void onFinish() {
        activity.shakeEnabled = true;
    }

    public final void onTick(long millisUntilFinished) {
    }
}

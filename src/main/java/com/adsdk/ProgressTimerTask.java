/*
 * Simulates loading progress on a Timer thread, posting each value to the activity's
 * progressHandler. Each run is one tick. Until accelerate is called, the value follows a curve
 * over durationSeconds. After that it rises by a fixed step until it reaches 98, when it is set to
 * 100, the bar is hidden and the task cancels itself. reset restarts the curve.
 */
package com.adsdk;

import java.util.TimerTask;

class ProgressTimerTask extends TimerTask {

    final BaseActivity activity;

    int tickCount = 0;
    boolean finished = false;
    // 进度预计时长
    int durationSeconds = 3;
    // 进度
    int progress = 0;
    // 进度增加步长
    int step = 0;

    ProgressTimerTask(BaseActivity baseActivity) {
        activity = baseActivity;
    }

    void accelerate() {
        finished = true;
        if (progress < 98) {
            // The step is a fifth of the remaining distance, at least 1; from 40 the step is 12,
            // giving 52, 64, 76, 88 and then 100 on the fifth tick.
            step = ((100 - progress) / 5);
            if (step == 0) {
                step = 1;
            }
        }
    }

    void reset(int duration) {
        tickCount = 0;
        durationSeconds = duration;
        finished = false;
        progress = 0;
    }

    /**
     * 此方法在新线程中运行
     */
    @Override
    public void run() {
        // 计算进度
        if (!finished) {
            tickCount++;
            // Tick 600 forces the finish, because once the curve reaches 98 or runs out of ticks
            // it posts nothing more until accelerate is called.
            if (tickCount == 600) {
                // 计时过长时直接加速完成
                accelerate();
            } else if (progress < 98 && tickCount < durationSeconds * 20 - 1) {
                // 抛物线进度曲线：在 tickCount = durationSeconds * 20 时达到100
                float quadCoef = 1f / (durationSeconds * 2 * durationSeconds * 2);
                float linearCoef = 10f / durationSeconds;
                // With durationSeconds 3, tick 30 gives -900/36 + 100 = 75, and tick 52 gives
                // about 98.2, stored as 98, after which the curve stops updating.
                progress = (int) (quadCoef * (-tickCount * tickCount) + linearCoef * tickCount);
                activity.progressHandler.obtainMessage(0, progress)
                        .sendToTarget();
            }

        } else {
            // 手动加速
            progress += step;

            // 接近完成时置为100%
            if (progress >= 98) {
                progress = 100;
                activity.progressHandler.obtainMessage(1).sendToTarget();
                // cancel only stops future runs, so 100 is still posted below; message 1 first
                // resets the text to 0%, and the later message 0 then shows 100%.
                cancel();
            }

            activity.progressHandler
                    .obtainMessage(0, progress).sendToTarget();
        }
    }
}

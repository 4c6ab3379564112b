/*
 * Background loop that repeatedly locks the surface canvas, has the given view draw on it and
 * posts it, until setRunning(false) is called from another thread.
 */
package com.bravebex.appclass;

import android.graphics.Canvas;
import android.view.SurfaceHolder;

final class DrawThread extends Thread {

    final YearsCounterView parentView;
    /**
     * volatile so a stop request from another thread is seen at the loop's next check.
     */
    private volatile boolean running = false;
    private SurfaceHolder holder;
    private YearsCounterView drawView;

    public DrawThread(YearsCounterView view, SurfaceHolder holder,
                      YearsCounterView drawView) {
        super();
        this.parentView = view;
        this.holder = holder;
        this.drawView = drawView;
    }

    public final void setRunning(boolean run) {
        running = run;
    }

    @Override
    public final void run() {
        Canvas canvas;
        while (running) {
            canvas = null;
            try {
                // Блокировка холста
                canvas = holder.lockCanvas();
                // Without a canvas, drawing is skipped, finally has nothing to unlock, and the
                // loop tries again.
                if (canvas == null)
                    continue;

                // Drawing holds the holder's monitor, so other code locking the same holder waits
                // for the frame.
                synchronized (holder) {
                    drawView.onDraw(canvas);
                }

            } finally {
                // В блоке finally, чтобы не попасть в
                // ситуацию, когда возникнет исключение
                // и холст останется заблокированным
                if (canvas != null) {
                    // Разблокируем холст
                    holder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

}

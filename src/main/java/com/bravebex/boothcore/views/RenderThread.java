/*
 * Runs the input-and-render loop for FaceMarkersView on its own thread. The UI thread hands
 * touches in through handleTouch, which keeps only the newest one. Each loop pass takes that event
 * if there is one, updates the view's selection, marker position, button state and loupe corner,
 * then draws one frame by calling the view's onDraw on a locked surface canvas. The loop continues
 * while the running flag is true; the view sets it when the surface is created and clears it when
 * the surface is destroyed.
 */
package com.bravebex.boothcore.views;

import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

final class RenderThread extends Thread {
    private SurfaceHolder holder;
    /**
     * Holds the touch state this thread edits. FaceMarkersView passes itself both here and as
     * view, so both fields refer to the same object.
     */
    final FaceMarkersView owner;
    // This is a processed touch event taken from the UI thread
    private volatile MotionEvent pendingEvent = null;
    /* Whether this thread should continue running or not. It is
    set to true in SurfaceView's surfaceCreated, and set to
    false in its surfaceDestroyed. */
    private volatile boolean running = false;
    private FaceMarkersView view;

    public RenderThread(FaceMarkersView owner, SurfaceHolder holder, FaceMarkersView view) {
        super();
        this.owner = owner;
        this.holder = holder;
        this.view = view;
    }

    /**
     * A MOVE with nothing selected is rewritten in place as a DOWN, so a finger that lands off
     * every marker and then slides onto one picks it up. An event not yet taken is overwritten, so
     * several moves between two passes collapse into the last one.
     */
    public final synchronized void handleTouch(MotionEvent motionEvent) {
        if (owner.selectedMarker == null && motionEvent.getAction() == MotionEvent.ACTION_MOVE)
        {
            motionEvent.setAction(MotionEvent.ACTION_DOWN);
        }
        this.pendingEvent = motionEvent;
    }

    public final void setRunning(boolean run) {
        running = run;
    }

    @Override
    public final void run() {
        Canvas c;
        // Passes run back to back with no pause, and each pass handles at most one event.
        while (running) {
            c = null;
            if (this.pendingEvent != null) {
                MotionEvent motionEvent;
                synchronized (this) {
                    // taken under the lock, so that an event handed on meanwhile is kept for the next turn
                    motionEvent = this.pendingEvent;
                    this.pendingEvent = null;
                }
                owner.touchX = (int) motionEvent.getX();
                owner.touchY = (int) motionEvent.getY();

                // Hits are tested in fixed order: left eye, right eye, mouth, chin, Ready. The
                // first sprite that contains the point wins, so an overlap goes to the earlier
                // one. A press on none of them leaves the selection unchanged.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    if (owner.leftEyeMarker.contains(owner.touchX, owner.touchY)) {
                        owner.dragOffsetX = owner.leftEyeMarker.getX() - owner.touchX;
                        owner.dragOffsetY = owner.leftEyeMarker.getY() - owner.touchY;
                        owner.selectedMarker = owner.leftEyeMarker;
                    } else if (owner.rightEyeMarker.contains(owner.touchX, owner.touchY)) {
                        owner.dragOffsetX = owner.rightEyeMarker.getX() - owner.touchX;
                        owner.dragOffsetY = owner.rightEyeMarker.getY() - owner.touchY;
                        owner.selectedMarker = owner.rightEyeMarker;
                    } else if (owner.mouthMarker.contains(owner.touchX, owner.touchY)) {
                        owner.dragOffsetX = owner.mouthMarker.getX() - owner.touchX;
                        owner.dragOffsetY = owner.mouthMarker.getY() - owner.touchY;
                        owner.selectedMarker = owner.mouthMarker;
                    } else if (owner.chinMarker.contains(owner.touchX, owner.touchY)) {
                        owner.dragOffsetX = owner.chinMarker.getX() - owner.touchX;
                        owner.dragOffsetY = owner.chinMarker.getY() - owner.touchY;
                        owner.selectedMarker = owner.chinMarker;
                    } else if (owner.readyButtonMarker.contains(owner.touchX, owner.touchY)) {
                        owner.dragOffsetX = owner.readyButtonMarker.getX() - owner.touchX;
                        owner.dragOffsetY = owner.readyButtonMarker.getY() - owner.touchY;
                        owner.selectedMarker = owner.readyButtonMarker;
                    }

                    // The first selection of any kind starts hiding the info popup.
                    if (owner.selectedMarker != null) {
                        owner.popupRising = false;
                        // On a press, touch plus offset equals the marker's own position, so the
                        // marker stays put. On later moves it follows the finger at that offset: a
                        // marker at x 200 touched at 210 gets offset -10, and a finger at 260 puts
                        // it at 250.
                        owner.selectedMarker.setX(owner.touchX + owner.dragOffsetX);
                        owner.selectedMarker.setY(owner.touchY + owner.dragOffsetY);

                        if (owner.selectedMarker == owner.readyButtonMarker) {
                            owner.readyButtonPressed = true;
                        }
                    }
                } else if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
                    if (owner.selectedMarker != null) {
                        owner.selectedMarker.setX(owner.touchX + owner.dragOffsetX);
                        owner.selectedMarker.setY(owner.touchY + owner.dragOffsetY);
                    }
                } else {
                    // Any action other than DOWN or MOVE ends the gesture. A press that began on
                    // Ready applies the markers wherever the finger is lifted, and that call runs
                    // on this thread.
                    if (owner.readyButtonPressed) {
                        owner.readyButtonPressed = false;

                        owner.activity.applyMarkers();
                    }
                    owner.selectedMarker = null;
                }

                // The loupe corner tracks the marker position, centred on it horizontally and
                // raised by the loupe height plus a sixth of it. A 120-pixel eye loupe therefore
                // sits 140 pixels above the marker.
                if (owner.selectedMarker == owner.leftEyeMarker || owner.selectedMarker == owner.rightEyeMarker) {
                    /* マーカーがあるピクセル位置に虫眼鏡を配置するようにする.
                       虫眼鏡の画像では実際にトリミングして拡大表示される画像の縁が拡大される画像よりも大きくなっているので、位置を調整している. */
                    owner.loupeX = owner.touchX + owner.dragOffsetX - owner.loupeEyeSize / 2;
                    owner.loupeY = owner.touchY + owner.dragOffsetY - owner.loupeEyeSize - owner.loupeEyeSize / 6;
                } else if (owner.selectedMarker == owner.mouthMarker || owner.selectedMarker == owner.chinMarker) {
                    owner.loupeX = owner.touchX + owner.dragOffsetX - owner.loupeMouthWidth / 2;
                    owner.loupeY = owner.touchY + owner.dragOffsetY - owner.loupeMouthHeight - owner.loupeMouthHeight / 6;
                }
            }

            try {
                // lockCanvas may return null when the surface is not ready, and then the frame is
                // skipped. The finally block posts the canvas only if it was locked, even when
                // onDraw throws.
                c = holder.lockCanvas();
                if (c != null) {
                    synchronized (holder) {
                        view.onDraw(c);
                    }
                }
            } finally {
                if (c != null) {
                    holder.unlockCanvasAndPost(c);
                }
            }
        }

    }
}

/*
 * Shows the user's face with four draggable markers (left eye, right eye, mouth, chin), a Ready
 * button and a sliding info popup, all drawn on a SurfaceView by a separate RenderThread. The
 * constructor reads the cached face landmarks and loads the background. loadFaceImage must then be
 * called, after the size setters, to load the face and every sprite and to place the markers on
 * the landmarks. RenderThread turns touches into changes to the package-private fields here
 * (selection, drag offset, loupe corner, button state) and calls onDraw on every loop pass. While
 * a marker is dragged, a loupe shows the face around it, lifted above the finger inside an eye- or
 * mouth-shaped mask.
 */
package com.bravebex.boothcore.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.activities.PlaceMarkersActivity;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.model.FaceLandmarks;
import com.bravebex.boothcore.model.MarkerSprite;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.ImageStorage;

/**
 * Implements SurfaceHolder.Callback so the render thread's life follows the surface: it is started
 * when the surface is created and stopped and joined when it is destroyed.
 */
public class FaceMarkersView extends SurfaceView implements SurfaceHolder.Callback {

    private Bitmap backgroundBitmap;
    private Bitmap faceBitmap;
    private Bitmap eyeBitmap;
    private Bitmap loupeEyeOverlay;
    private Bitmap loupeMouthOverlay;
    private Bitmap loupeLabelBackground;
    private Bitmap infoPopupBitmap;
    MarkerSprite leftEyeMarker;
    MarkerSprite rightEyeMarker;
    MarkerSprite mouthMarker;
    MarkerSprite chinMarker;
    MarkerSprite readyButtonMarker;
    private Bitmap readyButtonOn;
    private Bitmap readyButtonOff;
    private int viewWidth;
    private int viewHeight;
    int touchX;
    int touchY;
    /**
     * Top edge of the info popup in pixels. It starts at -40, partly above the view, and onDraw
     * changes it on every frame while popupAnimating is true.
     */
    private int popupOffsetY = -40;
    /**
     * Cleared for good once the popup has slid back to -40 or above it; after that the popup is no
     * longer drawn.
     */
    private boolean popupAnimating = true;
    /**
     * Set false by RenderThread on the first press of any marker or the button, which turns the
     * popup's slide from downward to upward.
     */
    boolean popupRising = true;
    /**
     * Sprite being dragged, or null. RenderThread sets it on ACTION_DOWN and clears it on release,
     * and onDraw uses it to choose which label and loupe to show.
     */
    MarkerSprite selectedMarker = null;
    /**
     * Marker position minus touch position at the moment of the press, so the marker keeps its
     * distance from the finger instead of jumping under it.
     */
    int dragOffsetX = 0;
    int dragOffsetY = 0;
    /**
     * True from a press on the Ready button until release; while true the on bitmap is drawn, and
     * on release activity.applyMarkers() is called.
     */
    boolean readyButtonPressed = false;

    private RenderThread renderThread;

    private Context context;

    /**
     * 検出された顔の各パーツの位置.
     */
    private FaceLandmarks landmarks = null;

    public FaceMarkersView(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // Landmarks are read only here, and loadFaceImage dereferences them, so the cache must
        // already hold a result when the face image is loaded.
        landmarks = AppEnvironment.getInstance(context).getCache();

        backgroundBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_background"));

        // The thread is only created here; surfaceCreated starts it.
        getHolder().addCallback(this);
        renderThread = new RenderThread(this, getHolder(), this);
        setFocusable(true);
    }

    public MarkerSprite getLeftEyeMarker() {
        return leftEyeMarker;
    }

    public void setViewWidth(int viewWidth) {
        this.viewWidth = viewWidth;
    }

    public void setActivity(PlaceMarkersActivity activity) {
        this.activity = activity;
    }

    /**
     * Receives applyMarkers() when Ready is released. The call runs on the render thread and
     * dereferences this field, so it has to be set before the user can press Ready.
     */
    PlaceMarkersActivity activity;

    /**
     * ユーザーの顔が写った画像をリソースとしてロードするとともに、アラインメント済みの画像用のカーソルを設定する.
     * @param imagePath 画像リソースのパス.
     * @throws BitmapLoadException 画像のロードに失敗した場合.
     */
    public void loadFaceImage(final String imagePath) throws BitmapLoadException {

        // Loaded first because the loupe copy below is built from it. onDraw draws nothing while
        // this or textPaint is still null.
        faceBitmap = ImageStorage.loadSampledBitmap(imagePath, 0);

        // SRC_IN keeps face pixels only where the layer already holds mask pixels. onDraw relies
        // on this to cut out the loupe shape.
        maskPaint = new Paint();
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));

        textPaint = new Paint();
        textPaint.setFilterBitmap(true);
        textPaint.setAntiAlias(true);
        textPaint.setColor(context.getResources().getColor(ResourceIds.getColorId("grey_light")));
        textPaint.setStyle(Paint.Style.FILL);
        // Reads viewHeight at call time, so setViewHeight must come first. With a 1920-pixel view
        // the text size is 1920 / 38 = 50 pixels.
        textPaint.setTextSize(viewHeight / 38);

        loupeEyeOverlay =
                BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_loupe_eye_overlay"));
        loupeMouthOverlay =
                BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_loupe_mouth_overlay"));

        infoPopupBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_message"));

        loupeLabelBackground =
                BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_loupe_label_background"));

        // Side of the eye loupe square, taken from the overlay's width. It sets the face shift
        // below and the loupe positions in RenderThread.
        loupeEyeSize = loupeEyeOverlay.getWidth();

        eyeMask = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_loupe_eye_mask"));

        loupeMouthWidth = loupeMouthOverlay.getWidth();
        loupeMouthHeight = loupeMouthOverlay.getHeight();

        mouthMask = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_loupe_mouth_mask"));

        // ルーペ内に表示する顔画像を、ルーペの表示位置に合わせて上にずらして用意する.
        maskedFace = Bitmap.createBitmap(faceBitmap.getWidth(), faceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(maskedFace);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The face is shifted up by loupeEyeSize/2 + loupeEyeSize/6. With a 120-pixel loupe that
        // is 80 pixels. RenderThread puts the loupe corner 140 pixels above the marker, so its
        // centre is 80 pixels above, and that centre shows the face exactly at the marker. Rows
        // shifted above the top are lost.
        canvas.drawBitmap(faceBitmap, 0, -loupeEyeSize / 2 - loupeEyeSize / 6, paint);

        eyeBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_eye"));
        Bitmap mouthBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_mouth"));
        Bitmap chinBitmap = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_chin"));
        // Markers start at the detected landmark coordinates; both eyes share one bitmap.
        leftEyeMarker = new MarkerSprite(eyeBitmap, landmarks.getLeftEye().x, landmarks.getLeftEye().y);
        rightEyeMarker = new MarkerSprite(eyeBitmap, landmarks.getRightEye().x, landmarks.getRightEye().y);
        mouthMarker = new MarkerSprite(mouthBitmap, landmarks.getMouth().x, landmarks.getMouth().y);
        chinMarker = new MarkerSprite(chinBitmap, landmarks.getChin().x, landmarks.getChin().y);

        readyButtonOn = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_bt_ready_on"));
        readyButtonOff = BitmapFactory.decodeResource(context.getResources(), ResourceIds.getDrawableId("markers_bt_ready_off"));
        // Placed from viewWidth and viewHeight as set at call time. onDraw draws the button at a
        // fixed spot computed from the view size, and RenderThread uses this sprite only for hit
        // testing and dragging.
        readyButtonMarker = new MarkerSprite(readyButtonOff, viewWidth / 2, viewHeight - readyButtonOn.getHeight());
    }

    public MarkerSprite getRightEyeMarker() {
        return rightEyeMarker;
    }

    public void setViewHeight(int viewHeight) {
        this.viewHeight = viewHeight;
    }

    public MarkerSprite getMouthMarker() {
        return mouthMarker;
    }

    public MarkerSprite getChinMarker() {
        return chinMarker;
    }

    /**
     * RenderThread calls this with the surface canvas, not the view system. It paints in layers,
     * each on top of the last: face, popup, background, button, markers, label, loupe frame,
     * masked face, then the marker icon in the loupe.
     */
    @Override // SurfaceView
    protected void onDraw(Canvas canvas) {
        if (faceBitmap != null && textPaint != null) {
            canvas.drawBitmap(faceBitmap, 0, 0, textPaint);

            //--- Info popup
            if (popupAnimating) {
                if (popupRising) {
                    // The popup slides by viewHeight/96 per frame. With a 1920-pixel view it steps
                    // 20 pixels from -40 and stops at 160 (viewHeight/12) after ten frames.
                    if (popupOffsetY < viewHeight / 12) {
                        popupOffsetY += (viewHeight / 96);
                    }
                } else {
                    // Slides back up by the same step. The frame that finds it at -40 or above
                    // clears the flag, and that frame still draws the popup.
                    if (popupOffsetY > -40) {
                        popupOffsetY -= (viewHeight / 96);
                    } else {
                        popupAnimating = false;
                    }
                }
                canvas.drawBitmap(infoPopupBitmap, null, new Rect(viewWidth / 8, popupOffsetY, (viewWidth * 7) / 8, popupOffsetY + (viewHeight / 6)), textPaint);
                textPaint.setTextAlign(Paint.Align.LEFT);
                // Both lines start at the same x, viewWidth/7 left of centre, and sit
                // viewHeight/30 apart inside the popup rectangle.
                canvas.drawText(context.getString(ResourceIds.getStringId("markers_info_popup_one")), (viewWidth / 2) - (viewWidth / 7), popupOffsetY + viewHeight / 14, textPaint);
                canvas.drawText(context.getString(ResourceIds.getStringId("markers_info_popup_two")), (viewWidth / 2) - (viewWidth / 7), popupOffsetY + viewHeight / 14 + viewHeight / 30, textPaint);
            }

            //--- Background
            canvas.drawBitmap(backgroundBitmap, null, new Rect(0,0,viewWidth,viewHeight), textPaint);

            //--- DONE button
            if (readyButtonPressed) {
                // The button is centred horizontally, with its bottom a sixth of its own height
                // above the view bottom.
                canvas.drawBitmap(readyButtonOn, null, new Rect((viewWidth / 2) - (readyButtonOn.getWidth() / 2), (viewHeight - readyButtonOn.getHeight()) - (readyButtonOn.getHeight() / 6), (viewWidth / 2) + (readyButtonOn.getWidth() / 2), viewHeight - (readyButtonOn.getHeight() / 6)), textPaint);
            } else {
                canvas.drawBitmap(readyButtonOff, null, new Rect((viewWidth / 2) - (readyButtonOff.getWidth() / 2), (viewHeight - readyButtonOff.getHeight()) - (readyButtonOff.getHeight() / 6), (viewWidth / 2) + (readyButtonOff.getWidth() / 2), viewHeight - (readyButtonOff.getHeight() / 6)), textPaint);
            }
            textPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("Ready", viewWidth / 2, viewHeight - (readyButtonOn.getHeight() * 2 / 3) + textPaint.getTextSize() / 3, textPaint);

            //--- Eye markers
            canvas.drawBitmap(leftEyeMarker.getDisplayBitmap(), leftEyeMarker.getLeft(), leftEyeMarker.getTop(), textPaint);
            canvas.drawBitmap(rightEyeMarker.getDisplayBitmap(), rightEyeMarker.getLeft(), rightEyeMarker.getTop(), textPaint);

            // Angle of the line from the left eye to the right eye in degrees, with y flipped
            // because screen y grows downward. If the right eye is 10 pixels higher across 100
            // pixels, this is atan2(10, 100), about 5.7 degrees.
            final float rotation = (float)(180.0 * Math.atan2(leftEyeMarker.getTop() - rightEyeMarker.getTop(), rightEyeMarker.getLeft() - leftEyeMarker.getLeft()) / Math.PI);

            //--- Mouth marker
            canvas.save();
            // Rotating by the negative angle about the sprite's centre tilts the mouth marker with
            // the eye line; save and restore keep the rotation off later drawing.
            canvas.rotate(-rotation, mouthMarker.getLeft() + mouthMarker.getBitmap().getWidth() / 2, mouthMarker.getTop() + mouthMarker.getBitmap().getHeight() / 2);
            canvas.drawBitmap(mouthMarker.getDisplayBitmap(), mouthMarker.getLeft(), mouthMarker.getTop(), textPaint);
            canvas.restore();

            //--- Chin marker
            canvas.save();
            // The chin marker gets the same tilt about its own centre.
            canvas.rotate(-rotation, chinMarker.getLeft() + chinMarker.getBitmap().getWidth() / 2, chinMarker.getTop() + chinMarker.getBitmap().getHeight() / 2);
            canvas.drawBitmap(chinMarker.getDisplayBitmap(), chinMarker.getLeft(), chinMarker.getTop(), textPaint);
            canvas.restore();

            //--- Labels
            if (selectedMarker != null && selectedMarker != readyButtonMarker) {
                // Each label sits centred over the selected marker, loupeEyeSize above its top for
                // every marker kind. The divisors that lift the background and the text differ per
                // marker.
                textPaint.setTextAlign(Paint.Align.CENTER);
                if (selectedMarker != null && selectedMarker == leftEyeMarker) {
                    canvas.drawBitmap(loupeLabelBackground, (selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2) - loupeLabelBackground.getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 1.2f, textPaint);
                    canvas.drawText(context.getString(ResourceIds.getStringId("markers_left_eye")), selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 10, textPaint);
                } else if (selectedMarker != null && selectedMarker == rightEyeMarker) {
                    canvas.drawBitmap(loupeLabelBackground, (selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2) - loupeLabelBackground.getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 1.2f, textPaint);
                    canvas.drawText(context.getString(ResourceIds.getStringId("markers_right_eye")), selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 10, textPaint);
                } else if (selectedMarker != null && selectedMarker == mouthMarker) {
                    canvas.drawBitmap(loupeLabelBackground, (selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2) - loupeLabelBackground.getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 1.1f, textPaint);
                    canvas.drawText(context.getString(ResourceIds.getStringId("markers_mouth")), selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 6, textPaint);
                } else if (selectedMarker != null && selectedMarker == chinMarker) {
                    canvas.drawBitmap(loupeLabelBackground, (selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2) - loupeLabelBackground.getWidth() / 2, selectedMarker.getTop() - loupeEyeSize - loupeLabelBackground.getHeight() / 1.4f, textPaint);
                    canvas.drawText(context.getString(ResourceIds.getStringId("markers_chin")), selectedMarker.getLeft() + selectedMarker.getBitmap().getWidth() / 2, selectedMarker.getTop() - loupeEyeSize, textPaint);
                }
            }

            // The frame goes down before the masked face, so the face cut-out lands on top of it.
            // Both are centred on the same loupe square at loupeX, loupeY.
            if (selectedMarker != null) {
                if (selectedMarker == leftEyeMarker || selectedMarker == rightEyeMarker) {
                    canvas.drawBitmap(loupeEyeOverlay, loupeX + loupeEyeSize / 2 - loupeEyeOverlay.getWidth() / 2, loupeY + loupeEyeSize / 2 - loupeEyeOverlay.getHeight() / 2, textPaint);
                } if (selectedMarker == mouthMarker || selectedMarker == chinMarker) {
                    canvas.drawBitmap(loupeMouthOverlay, loupeX + loupeMouthWidth / 2 - loupeMouthOverlay.getWidth() / 2, loupeY + loupeMouthHeight / 2 - loupeMouthOverlay.getHeight() / 2, textPaint);
                }
            }

            /////// Đoạn code cắt mặt //////////////
            int layer = canvas.saveLayer(0, 0, faceBitmap.getWidth(), faceBitmap.getHeight(), null, Canvas.MATRIX_SAVE_FLAG | Canvas.HAS_ALPHA_LAYER_SAVE_FLAG);

            // The layer starts empty, and the mask for the selected kind is drawn first at the
            // loupe corner. With no selection there is no mask, and SRC_IN then leaves the layer
            // empty.
            if (selectedMarker != null) {
                if (selectedMarker == leftEyeMarker || selectedMarker == rightEyeMarker) {
                    canvas.drawBitmap(eyeMask, loupeX, loupeY, null);
                    /////// Đoạn code xử lí miệng/////////////////
                } else if (selectedMarker == mouthMarker || selectedMarker == chinMarker) {
                    canvas.drawBitmap(mouthMask, loupeX, loupeY, null);
                }
            }

            // Only the shifted face pixels that fall on the mask remain; restoring the layer
            // composites that shape onto the surface.
            canvas.drawBitmap(maskedFace, 0, 0, maskPaint);
            canvas.restoreToCount(layer);

            // The marker icon is drawn again at the loupe centre so the user sees the marker
            // against the face shown inside the loupe.
            if (selectedMarker != null) {
                if (selectedMarker == leftEyeMarker || selectedMarker == rightEyeMarker) {
                    canvas.drawBitmap(eyeBitmap, loupeX + loupeEyeSize / 2 - eyeBitmap.getWidth() / 2, loupeY + loupeEyeSize / 2 - eyeBitmap.getHeight() / 2, textPaint);
                }
                if (selectedMarker == mouthMarker || selectedMarker == chinMarker) {
                    if (selectedMarker == mouthMarker) {
                        canvas.save();

                        // Mouth and chin icons get the eye-line tilt about the loupe centre,
                        // matching their sprites on the face.
                        canvas.rotate(-rotation, loupeX + loupeMouthWidth / 2, loupeY + loupeMouthHeight / 2);
                        canvas.drawBitmap(mouthMarker.getBitmap(), loupeX + loupeMouthWidth / 2 - mouthMarker.getBitmap().getWidth() / 2, loupeY + loupeMouthHeight / 2 - mouthMarker.getBitmap().getHeight() / 2, textPaint);
                        canvas.restore();
                    } else if (selectedMarker == chinMarker) {
                        canvas.save();

                        canvas.rotate(-rotation, loupeX + loupeMouthWidth / 2, loupeY + loupeMouthHeight / 2);
                        canvas.drawBitmap(chinMarker.getBitmap(), loupeX + loupeMouthWidth / 2 - chinMarker.getBitmap().getWidth() / 2, loupeY + loupeMouthHeight / 2 - chinMarker.getBitmap().getHeight() / 2, textPaint);
                        canvas.restore();
                    }
                }
            }
        }
    }

    @Override // SurfaceView
    public boolean onTouchEvent(MotionEvent event) {
        // The event waits for the render thread's next pass. Returning true keeps the rest of the
        // gesture coming to this view.
        renderThread.handleTouch(event);
        return true;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A Thread can be started only once, so a thread that ended after an earlier
        // surfaceDestroyed is replaced by a new one.
        if (renderThread.getState() == Thread.State.TERMINATED) {
            renderThread = new RenderThread(this, getHolder(), this);
        }
        renderThread.setRunning(true);
        renderThread.start();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        boolean retry = true;
        renderThread.setRunning(false);
        // Waits until the thread has finished its current pass and left the loop, retrying the
        // join after any interrupt.
        while (retry) {
            try {
                renderThread.join();
                retry = false;
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Top-left corner of the loupe. RenderThread derives it from the dragged marker's position.
     */
    int loupeX;
    int loupeY;

    /**
     * Width of the eye overlay, also used as the loupe height and as the label offset for every
     * marker.
     */
    int loupeEyeSize;
    private Bitmap eyeMask;

    /**
     * Size of the mouth overlay, used for both the mouth and chin loupes.
     */
    int loupeMouthWidth;
    int loupeMouthHeight;
    private Bitmap mouthMask;

    /**
     * Copy of the face, the same size but shifted up, used only inside the loupe.
     */
    private Bitmap maskedFace;

    private Paint maskPaint;

    /**
     * Paint for every bitmap and text in onDraw except the mask pass. Text alignment set on it
     * carries over, so onDraw sets it again before each text block.
     */
    private Paint textPaint;
}

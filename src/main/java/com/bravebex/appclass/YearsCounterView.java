/*
 * Shows a four-digit year as an odometer-style counter on a transparent SurfaceView layered on
 * top. setValue splits the number into target digits. While rollingDigits is non-zero, onDraw
 * advances the rightmost rollingDigits digits once per tickInterval milliseconds and draws them
 * from the numbers strip's second column; the other digits show their target from the first
 * column. A DrawThread built with this view and its holder is started when the surface is created
 * and joined when it is destroyed.
 */
package com.bravebex.appclass;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.wonders.facetime.R;

import java.util.Calendar;

public class YearsCounterView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * targetDigits holds the value given to setValue. digits holds the rolling display, and each
	 * setValue resets it to the target.
	 */
	private int[] targetDigits = new int[] { 2, 0, 0, 0 };
	private int[] digits = new int[] { 2, 0, 0, 0 };
	/**
	 * Expected to be 0..4. Columns from index 4 - rollingDigits to 3 spin, and 0 leaves them all
	 * still.
	 */
	private int rollingDigits = 0;
	private double lastTickTime;
	private int tickInterval;
	private int columnWidth;
	private Bitmap numbersBitmap;
	private Bitmap backgroundBitmap;
	private Bitmap shadowBitmap;
	private Rect sourceRect;
	private float digitWidth;
	private float digitHeight;
	private Paint paint;
	private DrawThread drawThread;

	public YearsCounterView(Context context, int rollingDigits, int year) {
		super(context);
		initialize(rollingDigits, year);
	}

	public YearsCounterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(0, Calendar.getInstance().get(Calendar.YEAR));
	}

	private void initialize(int rollingDigits, int year) {
		numbersBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.years_numbers);
		backgroundBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.year_counter_background);
		shadowBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.year_counter_shadow);
		// Each column is 1.2 times the background width, which leaves a gap between tiles. The
		// fixed surface size is four columns wide.
		columnWidth = (int)(backgroundBitmap.getWidth() * 1.2f);
		setZOrderOnTop(true);
		getHolder().setFormat(PixelFormat.TRANSPARENT);
		getHolder().setFixedSize(columnWidth * 4, backgroundBitmap.getHeight());
		tickInterval = 28;
		// The numbers strip holds two columns and ten rows, with a digit's value as its row.
		digitWidth = numbersBitmap.getWidth() / 2f;
		digitHeight = numbersBitmap.getHeight() / 10f;
		sourceRect = new Rect(0, 0, (int)digitWidth, (int)digitHeight);
		setValue(year, System.currentTimeMillis(), rollingDigits);
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		getHolder().addCallback(this);
		setFocusable(true);
		drawThread = new DrawThread(this, getHolder(), this);
	}

	public final void setRollingDigits(int rollingDigits) {
		this.rollingDigits = rollingDigits;
	}

	/**
	 * Splits the value by decimal place, so 4321 gives 4, 3, 2, 1. The first slot takes all of
	 * value / 1000, so values should stay below 10000.
	 */
	public final void setValue(int value, double time, int rollingDigits) {
		this.lastTickTime = time;
		this.rollingDigits = rollingDigits;
		this.targetDigits[0] = value / 1000;
		this.targetDigits[1] = (value / 100) % 10;
		this.targetDigits[2] = (value / 10) % 10;
		this.targetDigits[3] = value % 10;
		for (int i = 0; i < 4; i++)
			this.digits[i] = this.targetDigits[i];
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Advances at most one step per draw, however much time has passed, and each digit wraps
		// from 9 to 0.
		if (rollingDigits != 0) {
			long epochTime = System.currentTimeMillis();
			if (epochTime > lastTickTime + tickInterval) {
				lastTickTime = epochTime;
				for (int i = 4 - rollingDigits; i < 4; i++) {
					digits[i] = (digits[i] + 1) % 10;
				}
			}
		}
		Rect dstRect;
		float columnCenter = columnWidth / 2f;
		float backgroundY = backgroundBitmap.getHeight() / 2f;
		for (int i = 0; i < 4; i++) {
			// Centres the background tile in column i. A background 50 wide gives columnWidth 60,
			// so column 1 spans x 65..115.
			dstRect = new Rect((int)(columnWidth * i + columnCenter - backgroundBitmap.getWidth() / 2f),
				(int)(backgroundY - backgroundBitmap.getHeight() / 2f),
				(int)(columnWidth * i + columnCenter + backgroundBitmap.getWidth() / 2f),
				(int)(backgroundY + backgroundBitmap.getHeight() / 2f));
			canvas.drawBitmap(backgroundBitmap, null, dstRect, paint);
			// Spinning columns read the strip's second column at the current digit; still columns
			// read the first column at the target digit.
			if (4 - rollingDigits <= i) {
				sourceRect.left = (int)(1 * digitWidth);
				sourceRect.right = (int)(2 * digitWidth);
				sourceRect.top = (int)(digits[i] * digitHeight);
			} else {
				sourceRect.left = (int)(0 * digitWidth);
				sourceRect.right = (int)(1 * digitWidth);
				sourceRect.top = (int)(targetDigits[i] * digitHeight);
			}
			sourceRect.bottom = (int)(sourceRect.top + digitHeight);
			// The digit's target is half the strip's width and a tenth of its height, centred in
			// the column. The shadow is drawn over the same rect.
			dstRect.set((int)(columnWidth * i + columnCenter - numbersBitmap.getWidth() / 4f),
				(int)(backgroundY - numbersBitmap.getHeight() / 20f),
				(int)(columnWidth * i + columnCenter + numbersBitmap.getWidth() / 4f),
				(int)(backgroundY + numbersBitmap.getHeight() / 20f));
			canvas.drawBitmap(numbersBitmap, sourceRect, dstRect, paint);
			canvas.drawBitmap(shadowBitmap, null, dstRect, paint);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// A Java thread cannot be started twice, so a finished one is replaced when the surface
		// comes back.
		if (drawThread.getState() == Thread.State.TERMINATED) {
			drawThread = new DrawThread(this, getHolder(), this);
		}
		drawThread.setRunning(true);
		drawThread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		drawThread.setRunning(false);
		// Keeps joining, and retries after an interrupt, so the draw thread has ended before this
		// returns.
		while (retry) {
			try {
				drawThread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}

}

/*
 * Places a bitmap by its center point. The constructor and setX/setY turn a center into a stored
 * top-left corner using the bitmap's size, and getX/getY turn it back. contains hit-tests a point
 * against that box.
 */
package com.bravebex.boothcore.model;

import android.graphics.Bitmap;

public final class MarkerSprite {
	private Bitmap bitmap;

	private int height;
	private int left;

	private int top;
	/**
	 * The dimensions of the source frame contents.
	 */
	private int width;

	public MarkerSprite(Bitmap bitmap, int centerX, int centerY) {
		this.bitmap = bitmap;

		// Size has to be read before setX/setY below, because both subtract half of it.
		width = bitmap.getWidth();
		height = bitmap.getHeight();

		setX(centerX);
		setY(centerY);
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final void setX(int centerX) {
		// Integer halving: width 5 and centerX 10 give left 8, and getX then returns 8 + 2 = 10.
		left = centerX - width / 2;
	}

	public final boolean contains(int x, int y) {
		// Both edges are inclusive, so a sprite 4 pixels wide at left 0 answers true for x from 0
		// to 4.
		return x >= left && x <= left + width && y >= top && y <= top + height;
	}

	public final int getLeft() {
		return left;
	}

	public final void setY(int centerY) {
		top = centerY - height / 2;
	}

	public final int getX() {
		return left + width / 2;
	}

	public final int getTop() {
		return top;
	}

	public final int getY() {
		return top + height / 2;
	}

	public final Bitmap getDisplayBitmap() {
		return bitmap;
	}

	@Override
	public final String toString() {
		return "Coordinates: (" + left + "/" + top + ")";
	}
}

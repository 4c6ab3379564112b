/*
 * Pairs an id with an optional bitmap and a rendered flag. The bitmap can be given at construction
 * or attached later with setBitmap.
 */
package com.bravebex.boothcore.model;

import android.graphics.Bitmap;

public final class PhotoEntry {
	private Bitmap bitmap;
	private String id;
	private boolean isRendered;

	/**
	 * isRendered stays false with this constructor.
	 */
	public PhotoEntry(String id, Bitmap bitmap) {
		this.id = id;
		this.bitmap = bitmap;
	}

	/**
	 * Starts without a bitmap, so getBitmap returns null until setBitmap is called.
	 */
	public PhotoEntry(String id, boolean isRendered) {
		this.id = id;

		this.isRendered = isRendered;
		this.bitmap = null;
	}

	public final String getId() {
		return id;
	}

	public final void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
	}

	public final Bitmap getBitmap() {
		return bitmap;
	}

	public final boolean isRendered() {
		return isRendered;
	}

	@Override
	public final String toString() {
		return "Thumb [id=" + id + ", bitmap=" + bitmap + ", isRendered=" + isRendered + "]";
	}
}

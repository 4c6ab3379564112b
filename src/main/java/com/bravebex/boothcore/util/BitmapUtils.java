/*
 * Static helpers that rotate, crop and scale Bitmaps through the platform's createBitmap calls,
 * filtering when rotating or scaling.
 */
package com.bravebex.boothcore.util;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public final class BitmapUtils {

	public static Bitmap rotateBitmap(Bitmap bitmap, int degrees) {
		// Multiples of 360, including 0 and -360, return the same object.
		if (degrees % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height) {
		return Bitmap.createBitmap(bitmap, x, y, width, height);
	}

	public static Bitmap scaleBitmap(Bitmap bitmap, int width, int height) {
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}
}

/*
 * Mutable holder for an int width and height.
 */
package com.bravebex.boothcore.util;

public final class ImageSize {
	public int width;
	public int height;

	public ImageSize(int width, int height) {
		this.width = width;
		this.height = height;
	}
}

package com.bravebex.boothcore.util;

public final class PixelRect {
	public Vec2 origin;

	public ImageSize size;

	public PixelRect(float x, float y) {
		origin = new Vec2();
		origin.x = x;
		origin.y = y;
		// Gives a fixed 12 × 12 box with its origin at (x, y).
		size = new ImageSize(12, 12);
	}

	public PixelRect(int x, int y, int width, int height) {
		origin = new Vec2();
		origin.x = x;
		origin.y = y;
		size = new ImageSize(width, height);
	}

	/**
	 * Constructs a PixelRect from two opposite corners. The corners need not be
	 * ordered; the origin is the smaller coordinate on each axis.
	 * 
	 * @param min
	 * @param max
	 */
	private PixelRect(Vec2 min, Vec2 max) {

		/* Negative coordinates are clamped to 0 */
		if (min.x < 0) min.x = 0;
		if (min.y < 0) min.y = 0;

		if (max.x < 0) max.x = 0;
		if (max.y < 0) max.y = 0;

		// The clamping above writes into the caller's min and max.
		this.origin = new Vec2();
		this.origin.x = Math.min(min.x, max.x);
		this.origin.y = Math.min(min.y, max.y);

		/*
		 * Width and height are the absolute differences of the corners, so the
		 * order of the two corners does not matter.
		 */
		this.size = new ImageSize((int) Math.abs(min.x - max.x), (int) Math.abs(min.y - max.y));
	}

	/**
	 * Scales this rectangle in place by the given scale and returns a new
	 * rectangle clipped to (0, 0, clipWidth, clipHeight).
	 * 
	 * @param scale
	 * @param clipWidth
	 * @param clipHeight
	 * @return the new, clipped and scaled <code>PixelRect</code>
	 */
	public final PixelRect scaleAndClip(float scale, int clipWidth, int clipHeight) {
		// Scaling changes this rectangle too, not only the returned one.
		this.origin.x *= scale;
		this.origin.y *= scale;
		this.size.width *= scale;
		this.size.height *= scale;

		// Example: origin (10,20), size 100×50, scale 2, clip 150×200. Scaled to (20,40) 200×100,
		// min (20,40), max (150,140), result (20,40) 130×100.
		PixelRect clipRect = new PixelRect(0, 0, clipWidth, clipHeight);

		Vec2 min = new Vec2();
		min.x = Math.max(this.origin.x, clipRect.origin.x);
		min.y = Math.max(this.origin.y, clipRect.origin.y);

		Vec2 max = new Vec2();
		max.x = Math.min(this.origin.x + this.size.width, clipRect.origin.x + clipRect.size.width);
		max.y = Math.min(this.origin.y + this.size.height, clipRect.origin.y + clipRect.size.height);

		return new PixelRect(min, max);
	}

}

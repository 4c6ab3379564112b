package com.bravebex.boothcore.util;

/**
 * This class represents a 2D vector, with static helper methods for vector
 * calculations.
 */
public final class Vec2 {
	/**
	 * Returns the angle, in radians, of the specified vector in the Cartesian
	 * coordinate system.
	 * 
	 * @param vec2
	 * @return the angle, in radians, of the specified vector in the Cartesian
	 *         coordinate system.
	 */
	public static float angle(Vec2 vec2) {
		// atan2 takes y first. The result lies in [-π, π]; for example (0,1) gives π/2.
		return (float) Math.atan2(vec2.y, vec2.x);
	}

	/**
	 * Creates a new vector that is the sum of the two passed vectors.
	 */
	public static Vec2 add(Vec2 a, Vec2 b) {
		Vec2 result = new Vec2();

		result.x = a.x + b.x;
		result.y = a.y + b.y;

		return result;
	}

	/**
	 * @param vec
	 * 
	 * @return The length of the specified vector.
	 */
	public static float length(Vec2 vec) {
		return (float) Math.sqrt(vec.x * vec.x + vec.y * vec.y);
	}

	/**
	 * @return The distance between the two specified vectors.
	 */
	public static float distance(Vec2 a, Vec2 b) {
		// a - b goes into a fresh vector. The order of a and b does not affect the length.
		return length(subtractInto(new Vec2(), a, b));
	}

	/**
	 * Public factory, since the (x, y) constructor is private. of does the same.
	 */
	public static Vec2 fromXY(float x, float y) {
		return new Vec2(x, y);
	}

	/**
	 * @param vec
	 * @return A <em>unit</em> vector that points in the same direction as the
	 *         specified vector.
	 */
	public static Vec2 normalize(Vec2 vec) {
		// A zero vector gives 1/0, which is Infinity, and 0 × Infinity makes both components NaN.
		return scale(vec, 1.0f / length(vec));
	}

	/**
	 * @return The midpoint between the two specified vectors, considering them as an origin. <em>A vector pointing from the coordinate center to this point.</em>
	 */
	public static Vec2 midpoint(Vec2 a, Vec2 b) {
		return scale(add(a, b), 0.5f);
	}

	public static Vec2 of(float x, float y) {
		return new Vec2(x, y);
	}

	public static Vec2 perpendicular(Vec2 vec) {
		// Rotates by 90°: (1,0) becomes (0,1). This is counter-clockwise with y pointing up, and
		// clockwise on screens where y points down.
		return fromXY(-vec.y, vec.x);
	}

	/**
	 * @param vec
	 * @return A <code>Vec2</code> of the passed <code>vec</code> with each unit scaled with <code>scalar</code>.
	 */
	public static Vec2 scale(Vec2 vec, float scalar) {
		return fromXY(vec.x * scalar, vec.y * scalar);
	}

	/**
	 * @return A new vector holding <code>a - b</code>.
	 */
	public static Vec2 subtract(Vec2 a, Vec2 b) {
		return subtractInto(new Vec2(), a, b);
	}

	/**
	 * Stores <code>a - b</code> in <code>result</code>.
	 * 
	 * @return <code>result</code>
	 */
	private static Vec2 subtractInto(Vec2 result, Vec2 a, Vec2 b) {
		result.x = a.x - b.x;
		result.y = a.y - b.y;

		return result;
	}

	public float x;
	public float y;

	/**
	 * A zero vector.
	 */
	public Vec2() {
		this(0, 0);
	}

	private Vec2(float x, float y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public final String toString() {
		return "(" + x + ", " + y + ")";
	}
}

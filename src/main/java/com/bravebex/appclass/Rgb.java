/*
 * Mutable holder of three color channel ints; the empty constructor leaves all of them zero.
 */
package com.bravebex.appclass;

public final class Rgb {
	public int red;
	public int green;
	public int blue;

	public Rgb() {
	}

	public Rgb(int red, int green, int blue) {
		this.red = red;
		this.green = green;
		this.blue = blue;
	}
}

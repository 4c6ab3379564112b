package com.bravebex.resources;

/**
 * Color resource ids.
 */
public final class Colors {
	/**
	 * Entries are numbered consecutively from 0x7f050000, and each id must stay distinct.
	 */
	public static final int white = 0x7f050000; /* White color */
	public static final int black = 0x7f050001; /* Black color */
	public static final int transparent = 0x7f050002; /* Transparent color */
	public static final int red = 0x7f050003; /* Red color */
	public static final int brown = 0x7f050004; /* Brown color */
	public static final int grey = 0x7f050005; /* Grey color */
	public static final int blue = 0x7f050006; /* Blue color */
	public static final int grey_light = 0x7f050007; /* Light grey color */
}

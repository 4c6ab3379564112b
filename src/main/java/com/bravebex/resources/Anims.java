package com.bravebex.resources;

/**
 * Animation resource ids.
 */
public final class Anims {
	
	/** Slide to bottom animation on menu */
	public static final int menu_bottom_slide_down = 2130968576;
	/** Slide to top animation on menu */
	public static final int menu_bottom_slide_up = 2130968577;
	/** Slide to bottom animation on menu */
	public static final int menu_top_slide_down = 2130968578;
	/** Slide to top animation on menu */
	public static final int menu_top_slide_up = 2130968579;
	/** Shaking animation */
	public static final int shaking = 2130968580;

}

/*
 * Lists layout resource ids as int constants: ten values from 0x7f030000 to 0x7f030009, declared
 * in rising order with none repeated.
 */
package com.bravebex.resources;

/**
 * Layout resource ids.
 */
public final class Layouts {
	public static final int camera_hud = 0x7f030000;
	public static final int compute_activity = 0x7f030001;
	public static final int face_detection_popup = 0x7f030002;
	public static final int home_activity = 0x7f030003;
	public static final int infos_activity = 0x7f030004;
	public static final int input_choice_activity = 0x7f030005;
	public static final int photos_list_item = 0x7f030006;
	public static final int result_activity = 0x7f030007;
	public static final int share_activity = 0x7f030008;
	/**
	 * This constant takes the last value, so another layout constant would need 0x7f03000a to keep
	 * every value unique.
	 */
	public static final int boothcollection_activity = 0x7f030009;
}

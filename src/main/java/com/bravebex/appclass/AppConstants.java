/*
 * Holds app-wide constants: directory paths under the external storage root, fixed image and asset
 * names, social page addresses, an app identifier and the name of the settings preferences file.
 */
package com.bravebex.appclass;

import android.os.Environment;

public final class AppConstants {

	private static int seedA = 923861153;
	private static int seedB = 65765936;

	public static boolean ads = false;

	/**
	 * Each path is built once, when the class initializes, from the external storage root. Each
	 * ends in a slash, so a file name can be appended directly.
	 */
	public static final String tempDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.agingbooth/temp/";
	public static final String filesDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.agingbooth/files/";
	public static final String thumbsDir = Environment.getExternalStorageDirectory() + "/Android/data/com.bravebex.agingbooth/thumbs/";

	public static final String outputDir = Environment.getExternalStorageDirectory() + "/AgingBooth/";
	/**
	 * A shared zero-length array, for any place that needs an empty String[].
	 */
	public static final String[] emptyStringArray = new String[0];

	public static String getStartImageName() { return "start.png"; }
	public static String getCameraImageName() { return "camera.png"; }

	public static String getCopyrightsUrl() { return "file:///android_asset/copyrights.html"; }

	public static String getFacebookUrl() { return "http://www.facebook.com/pages/ExamplePage/100000000000000"; }
	public static String getTwitterUrl() { return "http://twitter.com/exampleco"; }
	public static String getAppId() { return "YOUR_APP_ID"; }
	public static String getSettingsPrefsName() { return "agingbooth_settings"; }
}

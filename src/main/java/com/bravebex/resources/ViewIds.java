/*
 * Lists view ids as int constants, grouped by blank lines rather than sorted by value; the 45
 * values cover 0x7f080000 to 0x7f08002c with none repeated.
 */
package com.bravebex.resources;

/**
 * View ids defined in the layout files.
 */
public final class ViewIds {
	/**
	 * The lowest id, 0x7f080000, belongs to takeButtonB, the third name in this group, so a
	 * constant's place in the list says nothing about its value.
	 */
	public static final int retakeButton = 0x7f080003;
	public static final int takeButton = 0x7f080002;
	public static final int takeButtonB = 0x7f080000;
	public static final int useButton = 0x7f080001;
	
	public static final int yearscounterview = 0x7f080004;
	public static final int progressbar = 0x7f080005;
	public static final int textView1 = 0x7f080006;
	public static final int imageView1 = 0x7f080007;
	
	public static final int home_logo = 0x7f080008;
	public static final int startButton = 0x7f08000b;
	public static final int infosButton = 0x7f080009;
	public static final int gridview = 0x7f08000a;
	/**
	 * ad (0x7f08000c) and BannerView (0x7f08000d) hold adjacent values even though they are
	 * declared far apart.
	 */
	public static final int ad = 0x7f08000c;
	
	/**
	 * version is listed first in this group but has its largest value, 0x7f080011.
	 */
	public static final int version = 0x7f080011;
	public static final int facebookLinkButton = 0x7f08000f;
	public static final int twitterLinkButton = 0x7f080010;
	public static final int logoImageView = 0x7f08000e;
	public static final int creditsButton = 0x7f080012;
	
	public static final int cameraButton = 0x7f080013;
	public static final int chooseButton = 0x7f080014;
	
	public static final int original = 0x7f080015;
	public static final int rendered = 0x7f080016;
	public static final int mainImageView = 0x7f080017;
	public static final int shakeImageView = 0x7f080018;
	public static final int menuTop = 0x7f080019;
	public static final int menuTopPub = 0x7f08001a;
	/**
	 * BannerView breaks the otherwise rising run from 0x7f080015 to 0x7f080023 in this group.
	 */
	public static final int BannerView = 0x7f08000d;
	public static final int restartButton = 0x7f08001b;
	public static final int saveButton = 0x7f08001c;
	public static final int deleteButton = 0x7f08001d;
	public static final int menuBottom = 0x7f08001e;
	public static final int facebookButton = 0x7f08001f;
	public static final int twitterButton = 0x7f080020;
	public static final int mailButton = 0x7f080021;
	public static final int shareButton = 0x7f080022;
	public static final int serviceTitle = 0x7f080023;
	
	public static final int accountName = 0x7f080024;
	public static final int decoButton = 0x7f080025;
	public static final int textLinearLayout = 0x7f080026;
	public static final int thumbImageView = 0x7f080027;
	public static final int messageEditText = 0x7f080028;
	public static final int charactersTextView = 0x7f080029;
	public static final int postButton = 0x7f08002a;

	/**
	 * These ids are compile-time constants that callers inline; the next free value after the
	 * range is 0x7f08002d.
	 */
	public static final int gridMyBooth = 0x7f08002b;
	public static final int gridOtherBooth = 0x7f08002c;
	
}

/*
 * Sizes the face crop from the eye distance: three eye distances wide and five high, centred on
 * the face horizontally and shifted down by half an eye distance.
 */
package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InputChoiceActivity;

public class mInputChoiceActivity extends InputChoiceActivity{
	
	public mInputChoiceActivity(){super();}
	
	protected final int getCropLeft(final float faceCenterX,final int cropWidth){return (int)(faceCenterX - (cropWidth/2)); }
	/**
	 * With eye distance 100 and face centre (400,300), width is 300, height 500, left 250 and top
	 * 100.
	 */
	protected final int getCropTop(final float faceCenterY,final int eyeDistance,final int cropHeight){return (int)(faceCenterY + (eyeDistance/2) - (cropHeight/2));}
	protected final int getCropWidth(final int eyeDistance){return eyeDistance*3;}
	protected final int getCropHeight(final int eyeDistance){return eyeDistance*5;}}

package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.InputChoiceActivity;

public class mInputChoiceActivity extends InputChoiceActivity{
	
	public mInputChoiceActivity(){super();}
	
	protected final int scaleToWidth(final float previewWidth,final int photoWidth){return (int)(previewWidth - (photoWidth/2)); }
	protected final int scaleToSize(final float previewHeight,final int photoHeight,final int scaledHeight){return (int)(previewHeight + (photoHeight/2) - (scaledHeight/2));}
	protected final int resolveResource(final int i){return i*3;}
	protected final int resolveResourceId(final int i){return i*5;}}

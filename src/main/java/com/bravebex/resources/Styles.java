package com.bravebex.resources;

/**
 * Style resource ids.
 */
public final class Styles {
	
	/** Paper theme */
	public final static int Theme_Paper = 0x7f070000;
	
	/** Fullscreen dialog style */
	public final static int Dialog_Fullscreen = 0x7f070001;

}

package com.bravebex.app.activities;

import com.bravebex.boothcore.activities.PlaceMarkersActivity;

/**
 * Screen for placing the face markers.
 */
public class mPlaceMarkersActivity extends PlaceMarkersActivity{

	/** Default Constructor */
	public mPlaceMarkersActivity(){super();}

}

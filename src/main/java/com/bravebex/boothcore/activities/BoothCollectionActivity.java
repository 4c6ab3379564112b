/*
 * Builds two grids from the booth rows returned by BoothRepository.queryBoothItems. A row whose
 * column 1 value appears in the AdDatabase's installedPackages list goes to the my-booths grid as
 * a plain icon and name. Any other row goes to the other-booths grid, with an image button and a
 * tile that opens column 2 through BoothOpenListener. Each tile is a vertical LinearLayout holding
 * an icon, loaded from the temp directory by the file name in column 4, above the name from column
 * 3.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.util.BoothRepository;
import com.bravebex.boothcore.util.AdDatabase;
import com.bravebex.boothcore.util.ImageStorage;

/**
 * Shows the user's own booths and the other available booths.
 */
public class BoothCollectionActivity extends Activity{

	private AdDatabase boothStore;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setFlags(
        		WindowManager.LayoutParams.FLAG_FULLSCREEN,
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.getWindow().setFormat(PixelFormat.RGBA_8888);
        this.setContentView(ResourceIds.getLayoutId("boothcollection_activity"));
        ViewGroup myBoothsGrid=(ViewGroup) this.findViewById(ResourceIds.getViewId("gridMyBooth"));
        ViewGroup otherBoothsGrid=(ViewGroup) this.findViewById(ResourceIds.getViewId("gridOtherBooth"));        
        this.boothStore=new AdDatabase(this.getApplicationContext());
        // The cursor is advanced with moveToNext at the end of each pass, runs getCount times, and
        // is closed after the loop.
        Cursor result = new BoothRepository(this.boothStore).queryBoothItems();
        ImageView boothIcon;
        TextView boothName;
        LinearLayout boothTile;
        for(int loop=0; loop<result.getCount(); loop++){
	        boothTile=new LinearLayout(this);
	        boothTile.setOrientation(LinearLayout.VERTICAL);
	    	// indexOf returns -1 when the value is absent, so this branch handles booths not in
	    	// installedPackages.
	    	if(this.boothStore.installedPackages.indexOf(result.getString(1))==-1){
	    		boothIcon=new ImageButton(this);
		        boothName=new TextView(this);
		        Bitmap iconBitmap = null;
		        try {
		        	// A failed load is only printed; iconBitmap stays null and the tile is still
		        	// added.
		        	iconBitmap = ImageStorage.loadSampledBitmap(AppConstants.tempDir+result.getString(4), 0);
				} catch (BitmapLoadException e) {
					e.printStackTrace();
				}
		        boothIcon.setImageBitmap(iconBitmap);
		        // The listener goes on the tile rather than the icon and receives column 2 of the
		        // current row.
		        boothTile.setOnClickListener(new BoothOpenListener(this,result.getString(2)));
		        boothTile.addView(boothIcon);
		        boothName.setText(result.getString(3));
		        boothTile.addView(boothName);
		        otherBoothsGrid.addView(boothTile);
	    	}else{
	    		// Booths found in installedPackages get a non-button ImageView and no click
	    		// listener.
	    		boothIcon=new ImageView(this);
		        boothName=new TextView(this);
	    		Bitmap iconBitmap = null;
		        try {
		        	iconBitmap = ImageStorage.loadSampledBitmap(AppConstants.tempDir+result.getString(4), 0);
				} catch (BitmapLoadException e) {
					e.printStackTrace();
				}
				boothIcon.setImageBitmap(iconBitmap);
				boothTile.addView(boothIcon);
				boothName.setText(result.getString(3));
				boothTile.addView(boothName);
				myBoothsGrid.addView(boothTile);
	    	}
	    	result.moveToNext();
        }
        result.close();
    }

	
}

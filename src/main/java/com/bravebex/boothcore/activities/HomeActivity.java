/*
 * Sets up the full-screen home screen with two buttons that lead to the info and input-choice
 * activities, and a grid of saved photos. Each creation counts a launch in SettingsStore and may
 * show an ad. onResume loads the photo list from AppEnvironment into a fresh PhotoListAdapter, and
 * onPause recycles those bitmaps and empties the list, so the two calls must stay paired.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridView;

import com.bravebex.app.activities.mInfosActivity;
import com.bravebex.app.activities.mInputChoiceActivity;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.model.PhotoEntry;
import com.bravebex.boothcore.util.AdDatabase;
import com.bravebex.boothcore.util.AppEnvironment;
import com.bravebex.boothcore.util.SettingsStore;

import java.util.ArrayList;

/**
 * The apps home screen.
 *
 */
public class HomeActivity extends Activity implements OnClickListener
{
	private Button infosButton;
	private Button startButton;

	private GridView gridView;
	private PhotoListAdapter adapter;
	int screenWidth;
	int screenHeight;
	
	/**
	 * Raw list of PhotoEntry objects that is replaced on every onResume and emptied on every
	 * onPause.
	 */
	private ArrayList items;
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Set bitmap transparency
		this.getWindow().setFormat(PixelFormat.RGBA_8888);

		// Set the right content view
		setContentView(ResourceIds.getLayoutId("home_activity"));
        Display display = getWindowManager().getDefaultDisplay();
        screenWidth = display.getWidth();
		screenHeight = display.getHeight();

		DataSendTask task = new DataSendTask(HomeActivity.this);
		task.execute();
		
		// Infos button
		infosButton = (Button) this.findViewById(ResourceIds.getViewId("infosButton"));
		infosButton.setOnClickListener(this);

		
		
		// Start button
		startButton = (Button) this.findViewById(ResourceIds.getViewId("startButton"));
		startButton.setOnClickListener(this);

		// Reset the interstitial flag
		if (SettingsStore.getInstance(getApplicationContext()).getAdMobInterstitial())
		{
			// The flag is cleared on every creation, so the value set further down only lasts
			// until the next onCreate.
			SettingsStore.getInstance(getApplicationContext()).setAdMobInterstitial(false);
		}

		// Count the launch and show the full-screen ad every adfrequence launches
		SettingsStore settings = SettingsStore.getInstance(getApplicationContext());
		// The count goes up before the modulo test, so with a frequency of 3 the ad check passes
		// on launches 3, 6, 9 and so on.
		settings.incrementLaunchCount();
		Cursor ad;
		// The && chain short-circuits, so pickAd is only queried when ads are enabled and the
		// count matches, and the assignment inside the condition guarantees ad is non-null inside
		// the block.
		if (settings.getAdEnabled() && settings.getLaunchCount() % settings.getAdFrequency() == 0
				&& (ad = new AdDatabase(getApplicationContext()).pickAd()) != null)
		{
			// Column 7 of the picked row chooses the handling. An interstitial only raises the
			// flag and marks the row used by its column 0 value, while any other type opens
			// AdsActivity.
			if (ad.getString(7).equals("admob-interstitial"))
			{
				// The interstitial network shows this one
				settings.setAdMobInterstitial(true);
				new AdDatabase(getApplicationContext()).markUsed(ad.getString(0));
			}
			else
			{
				startActivity(new Intent(HomeActivity.this, AdsActivity.class));
			}
			ad.close();
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The list is reloaded on every resume because onPause recycles its bitmaps and clears it.
		items=AppEnvironment.getInstance(HomeActivity.this).getPhotoItems();
		adapter= new PhotoListAdapter(HomeActivity.this, this);
		adapter.setPhotos(items);
		gridView=(GridView) findViewById(ResourceIds.getViewId("gridview"));
		gridView.setAdapter(adapter);
		gridView.setStackFromBottom(true);
	
		}

	@Override
	protected void onPause()
	{
		super.onPause();
		for(int i=0;i<items.size();i++){
	      // Entries whose bitmap is absent or already recycled are skipped, so a repeated pause
	      // cannot recycle twice.
	      if (((PhotoEntry) items.get(i)).getBitmap() != null && !((PhotoEntry) items.get(i)).getBitmap().isRecycled()){
	    	  ((PhotoEntry) items.get(i)).getBitmap().recycle();
	    	  
	      }
			
		}
		items.clear();
		// Notifying after the clear lets the grid drop views that still point at the now-recycled
		// bitmaps.
		adapter.notifyDataSetChanged();
}

	
	public void onClick(View v)
	{
		if (v.getId() == infosButton.getId())
		{
			// Start info activity
			startActivity(new Intent(HomeActivity.this,
					mInfosActivity.class));
		}
		else if (v.getId() == startButton.getId())
		{
			// Start input choice activity
			startActivity(new Intent(HomeActivity.this,
					mInputChoiceActivity.class));
		}
	}
}

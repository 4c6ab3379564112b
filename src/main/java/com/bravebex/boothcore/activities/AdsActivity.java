/*
 * Shows one full-screen ad chosen by AdDatabase.pickAd. The ad's image, loaded from the temp
 * directory by the ad's id, becomes the background of a button that fills the screen, and a Close
 * button is layered over it at the top right. Tapping the ad records a click and opens its link
 * through ACTION_VIEW. Tapping Close marks the ad used and returns to mHomeActivity. Either tap
 * finishes this activity.
 */
package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.exceptions.BitmapLoadException;
import com.bravebex.boothcore.util.AdDatabase;
import com.bravebex.boothcore.util.ImageStorage;

public class AdsActivity extends Activity implements OnClickListener{
/**
 * Column 0 of the picked ad row; it names the image file and is the key passed to recordClick and
 * markUsed.
 */
private String adId;
/**
 * Column 2 of the picked ad row, parsed as a URI when the ad is tapped.
 */
private String adLink;
private Button closeButton;
private Button adButton;
private AdDatabase adStore;
 @Override
 public void onClick(View v){
 	// Views are matched by the fixed ids set in onCreate: 90000 for the ad and 90001 for Close.
 	if (v.getId()==this.adButton.getId()){
		this.adStore.recordClick(this.adId);
		Intent intent=new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(this.adLink));
		startActivity(intent);
	}
 	else if (v.getId()==this.closeButton.getId()){
 		this.adStore.markUsed(this.adId);
 		Intent homeIntent=new Intent(this, mHomeActivity.class);
     	homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
     	startActivity(homeIntent);
	}
 	// Runs after either branch and also for any other clicked view, so any tap closes this screen.
 	this.finish();
 }    
 @Override
 public void onCreate(Bundle savedInstanceState) {
     super.onCreate(savedInstanceState);
     this.getWindow().setFlags(
     		WindowManager.LayoutParams.FLAG_FULLSCREEN,
     		WindowManager.LayoutParams.FLAG_FULLSCREEN);
     this.getWindow().setFormat(PixelFormat.RGBA_8888);
     this.adStore=new AdDatabase(this.getApplicationContext());
     Cursor adCursor=this.adStore.pickAd();
     this.adId=adCursor.getString(0);
     this.adLink=adCursor.getString(2);
     adCursor.close();
     RelativeLayout adLayout=new RelativeLayout(this.getApplicationContext());
     Bitmap adImage=null;
		try {
			adImage = ImageStorage.loadSampledBitmap(AppConstants.tempDir+this.adId+".png", 0);
		} catch (BitmapLoadException e) {
			e.printStackTrace();
		}
     BitmapDrawable  adDrawable=new BitmapDrawable(adImage);
     this.adButton=new Button(this);
     this.adButton.setBackgroundDrawable(adDrawable);
     this.adButton.setId(90000);
     this.adButton.setOnClickListener(this);
     // The ad button becomes the whole content view; the close layout added at the end is stacked
     // over it.
     this.setContentView(this.adButton,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
     this.closeButton=new Button(this);
     this.closeButton.setBackgroundResource(ResourceIds.getDrawableId("ad_bt_close"));
     this.closeButton.setText("Close");
     this.closeButton.setOnClickListener(this);
     this.closeButton.setId(90001);
     adLayout.addView(this.closeButton, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT));
     adLayout.setGravity(Gravity.TOP);
     adLayout.setHorizontalGravity(Gravity.RIGHT);
     // addContentView layers this full-size layout over the ad, and its gravity puts Close at the
     // top right.
     this.addContentView(adLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
 	
 }
}

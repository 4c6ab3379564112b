package com.bravebex.boothcore.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bravebex.appclass.AppConstants;
import com.bravebex.appclass.ResourceIds;
import com.bravebex.boothcore.util.AppEnvironment;

/**
 * Displays credits and social links.
 *
 */
public class InfosActivity extends Activity implements OnClickListener
{
	private Button creditsButton;
	private Button facebookLinkButton;
	private Button twitterLinkButton;

	/**
	 * Views are looked up through ResourceIds by name, so each named id must exist in the
	 * infos_activity layout or the following setOnClickListener calls fail on a null view.
	 */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Remove notification bar
		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Set the right content view
		setContentView(ResourceIds.getLayoutId("infos_activity"));

		// Write version number
		TextView version = (TextView) findViewById(ResourceIds.getViewId("version"));
		// The version name from AppEnvironment is shown with a leading "v", so a name of 1.2 is
		// displayed as v1.2.
		version.setText("v" + AppEnvironment.getInstance(getApplicationContext()).getAppVersionName());

		// Credits button
		creditsButton = (Button) this.findViewById(ResourceIds.getViewId("creditsButton"));
		creditsButton.setOnClickListener(this);

		// Facebook link button
		facebookLinkButton = (Button) this.findViewById(ResourceIds.getViewId("facebookLinkButton"));
		facebookLinkButton.setOnClickListener(this);

		// Twitter link button
		twitterLinkButton = (Button) this.findViewById(ResourceIds.getViewId("twitterLinkButton"));
		twitterLinkButton.setOnClickListener(this);
	}

	/**
	 * Each button is matched by view id, and a tap on any other view does nothing.
	 */
	public void onClick(View v)
	{
		if (v.getId() == creditsButton.getId())
		{
			String url = AppConstants.getCopyrightsUrl();
			// A new WebView and dialog are built on every tap, and the page loads inside the
			// dialog rather than in a browser.
			WebView wv = new WebView(InfosActivity.this);
			wv.loadUrl(url);
			AlertDialog.Builder builder = new AlertDialog.Builder(InfosActivity.this);
			builder.setView(wv);
			AlertDialog dialog = builder.create();
			dialog.show();
		}
		else if (v.getId() == facebookLinkButton.getId())
		{
			// Open the URL in the browser
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConstants.getFacebookUrl())));
		}
		else if (v.getId() == twitterLinkButton.getId())
		{
			// Open the URL in the browser
			startActivity(new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(AppConstants.getTwitterUrl())));
		}
	}
}

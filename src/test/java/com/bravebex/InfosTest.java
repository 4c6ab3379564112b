/*
 * Walks from the home screen's infos button to mInfosActivity and checks its version label, its
 * credits dialog and its two social link buttons. clickAndStarted is the shared step: it clicks a
 * view by id and returns the intent the activity started, or null when none was started.
 */
package com.bravebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.app.activities.mInfosActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** J3: the infos screen, opened from home. */
@RunWith(RobolectricTestRunner.class)
public class InfosTest extends AppTest {

	private static Intent clickAndStarted(Activity activity, int button) {
		activity.findViewById(button).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void showsTheVersionCreditsAndTheSocialPages() throws Exception {
		Activity home = Robolectric.buildActivity(mHomeActivity.class).setup().get();
		Intent infosScreen = clickAndStarted(home, ViewIds.infosButton);
		assertEquals(mInfosActivity.class.getName(), infosScreen.getComponent().getClassName());
		// The infos screen is built from the intent that home started, so it sees whatever extras
		// home put on it.
		Activity infos = Robolectric.buildActivity(mInfosActivity.class, infosScreen).setup().get();

		assertEquals("v1.0", ((TextView) infos.findViewById(ViewIds.version)).getText().toString());

		infos.findViewById(ViewIds.creditsButton).performClick();
		AlertDialog credits = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(credits.isShowing());
		// The credits dialog's content view is a WebView, and its last loaded URL points into the
		// packaged assets.
		WebView page = (WebView) shadowOf(credits).getView();
		assertEquals("file:///android_asset/copyrights.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(infos.getAssets().open("copyrights.html").read() != -1);

		// Each social button fires an ACTION_VIEW intent whose data is the matching AppConstants
		// URL.
		Intent facebook = clickAndStarted(infos, ViewIds.facebookLinkButton);
		assertEquals(Intent.ACTION_VIEW, facebook.getAction());
		assertEquals(AppConstants.getFacebookUrl(), facebook.getDataString());
		Intent twitter = clickAndStarted(infos, ViewIds.twitterLinkButton);
		assertEquals(Intent.ACTION_VIEW, twitter.getAction());
		assertEquals(AppConstants.getTwitterUrl(), twitter.getDataString());
	}
}

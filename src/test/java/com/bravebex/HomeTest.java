/*
 * Checks the home screen's gallery grid. launchHome builds and idles mHomeActivity and returns its
 * grid, and writePair saves two thumbnails for one id into the thumbs folder. The first test reads
 * the grid's adapter before and after a pair exists. The second clicks tiles and reads which
 * screen starts and what each click leaves in SettingsStore.
 */
package com.bravebex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.bravebex.app.activities.mHomeActivity;
import com.bravebex.app.activities.mResultActivity;
import com.bravebex.appclass.AppConstants;
import com.bravebex.boothcore.model.PhotoEntry;
import com.bravebex.boothcore.util.SettingsStore;
import com.bravebex.resources.ViewIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J1 and J2: the home screen's gallery. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTest {

	/**
	 * The activity from the latest launchHome call, through which the tests reach settings and
	 * started intents.
	 */
	private mHomeActivity home;

	private GridView launchHome() {
		home = Robolectric.buildActivity(mHomeActivity.class).setup().get();
		idle();
		return (GridView) home.findViewById(ViewIds.gridview);
	}

	private void writePair(String id) throws Exception {
		// The pair's two files differ only in the suffix, _o and _r, after the shared id.
		save(photo(40, 60), AppConstants.thumbsDir, id + "_o.jpg");
		save(photo(40, 60), AppConstants.thumbsDir, id + "_r.jpg");
	}

	@Test
	public void countsTheLaunchStartsTheDailyDataAndListsSamplesOrThePairBesideTwoSamples() throws Exception {
		GridView grid = launchHome();
		assertEquals(2, SettingsStore.getInstance(home).getLaunchCount());
		assertEquals(1, tasks.size());
		// With no thumbnails the grid still holds four tiles, and each is a sample whose id is
		// "-1".
		assertEquals(4, grid.getAdapter().getCount());
		for (int i = 0; i < 4; i++) {
			assertEquals("-1", ((PhotoEntry) grid.getAdapter().getItem(i)).getId());
		}

		writePair("1000");
		// The grid is read again from a new launch, after the pair was written.
		grid = launchHome();
		assertEquals(4, grid.getAdapter().getCount());
		// One pair fills the last two of the four slots: item 0 is still a sample, item 2 the
		// original side and item 3 the rendered side.
		PhotoEntry original = (PhotoEntry) grid.getAdapter().getItem(2);
		PhotoEntry aged = (PhotoEntry) grid.getAdapter().getItem(3);
		assertEquals("-1", ((PhotoEntry) grid.getAdapter().getItem(0)).getId());
		assertEquals("1000", original.getId());
		assertFalse(original.isRendered());
		assertEquals("1000", aged.getId());
		assertTrue(aged.isRendered());
	}

	@Test
	public void tappingATileOpensItsResultOnTheSideTappedAndSamplesDoNothing() throws Exception {
		writePair("1000");
		GridView grid = launchHome();

		// Position 0 is a sample tile, so its click starts nothing.
		grid.getAdapter().getView(0, null, grid).performClick();
		assertEquals(null, shadowOf(home).getNextStartedActivity());

		grid.getAdapter().getView(2, null, grid).performClick();
		Intent result = shadowOf(home).getNextStartedActivity();
		assertEquals(mResultActivity.class.getName(), result.getComponent().getClassName());
		// The tapped tile's id and side are left in SettingsStore as the processing time and the
		// result status.
		assertEquals("1000", SettingsStore.getInstance(home).getProcessingTime());
		assertEquals("original", SettingsStore.getInstance(home).getResultStatus());

		grid.getAdapter().getView(3, null, grid).performClick();
		assertEquals("rendered", SettingsStore.getInstance(home).getResultStatus());
	}
}

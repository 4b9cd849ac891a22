/*
 * Opens NoNetworkActivity directly and checks its retry button against the shadowed
 * ConnectivityManager. With no active network, a click keeps the screen open, with the button
 * visible and the progress bar gone. With the original network restored, a click finishes the
 * activity.
 */
package com.selsadex.xtremum;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The orphans that the code lets run: NoNetworkActivity's retry button (nothing in the tree starts
 * the screen, so the test opens it as the manifest allows).
 */
@RunWith(RobolectricTestRunner.class)
public class OrphanJobsTest {

	@Test
	public void retryKeepsTheScreenWithoutNetworkAndClosesItWithOne() {
		NoNetworkActivity activity = Robolectric.buildActivity(NoNetworkActivity.class).setup().get();
		ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The network info present after setup is kept so it can be restored for the second click.
		android.net.NetworkInfo connected = manager.getActiveNetworkInfo();
		View retry = activity.findViewById(R.id.btnRetry);

		shadowOf(manager).setActiveNetworkInfo(null);
		retry.performClick();
		assertEquals(View.VISIBLE, retry.getVisibility());
		assertEquals(View.GONE, activity.findViewById(R.id.pbLoading).getVisibility());
		assertFalse(activity.isFinishing());

		shadowOf(manager).setActiveNetworkInfo(connected);
		retry.performClick();
		assertTrue(activity.isFinishing());
	}
}

/*
 * Opens the parents screen from the tabs' settings menu and waits for the figures the server
 * computes. It then goes offline and checks that a new parents screen shows the same figures from
 * what was saved, and that the recently viewed row starts the list screen. setUp logs in with the
 * local clock set to midday, so the seed's recent plays count as today. tearDown puts the
 * machine's time zone back.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bralanix.activity.RecentVideosActivity;
import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.TabActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The parents screen shows the figures the server computes from the user's plays. */
@RunWith(RobolectricTestRunner.class)
public class ParentsScreenTest {

	@Before
	public void setUp() {
		Run.loggedInAs("parent@example.com");
	}

	@After
	public void tearDown() {
		Run.restoreTimeZone();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private static void assertFigures(Activity screen, String videos, String lists, String time, String recent) {
		assertEquals(videos, text(screen, R.id.videosOnMobile));
		assertEquals(lists, text(screen, R.id.viewListOnMobile));
		assertEquals(time, text(screen, R.id.videoTimeToday));
		assertEquals(recent, text(screen, R.id.recentVideos));
	}

	@Test
	public void showsServerFiguresThenSavedOnesOfflineAndOpensRecentlyViewed() {
		TabActivity tabs = Robolectric.buildActivity(TabActivity.class).setup().get();
		shadowOf(tabs).clickMenuItem(R.id.action_setting);
		final SettingActivity parents = TestServer.<SettingActivity>start(TestServer.next(tabs)).get();

		// 5 videos in 4 view lists played; today 95 s + 40.5 s.
		TestServer.waitUntil("the parents' figures", () -> parents.findViewById(R.id.layoutParentInfo).getVisibility() == View.VISIBLE
				&& text(parents, R.id.recentVideos).length() > 0);
		// 95 + 40.5 = 135.5 s is floored to 135 s and shown as "2m, 15s", while the saved
		// preference keeps the unrounded "135.5".
		assertFigures(parents, "5", "4", "2m, 15s", "5 Videos");
		assertEquals("135.5", TestServer.prefs().getString("videoTime", null));

		// Drops the settings start still queued on this screen, so next() returns the intent that
		// the row click starts.
		shadowOf(parents).clearNextStartedActivities();
		parents.findViewById(R.id.recentVideosRow).performClick();
		assertEquals(RecentVideosActivity.class.getName(), TestServer.next(parents).getComponent().getClassName());

		TestServer.offline();
		SettingActivity offline = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Offline, the new screen can only show the saved preferences, and it still shows the
		// server's four figures.
		assertFigures(offline, "5", "4", "2m, 15s", "5 Videos");
		// With no network it starts no other screen.
		assertNull(TestServer.next(offline));
	}
}

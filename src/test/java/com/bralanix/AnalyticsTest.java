/*
 * Drives the app from the splash through Tabs, the Parents settings screen and the recently viewed
 * list, then checks the tracker's hits in order. hits turns each recorded hit into a short string
 * made from the screen name, the hit type and the event label. The test compares only the first
 * seven of these strings with the expected path.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;

import com.bralanix.activity.QitApp;
import com.bralanix.activity.VideoPlayActivity;
import com.crashlytics.android.Crashlytics;
import com.google.analytics.tracking.android.Tracker;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Crash reporting starts at the splash; screen views and button events reach the tracker under the screens' names. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

	@After
	public void tearDown() {
		Run.restoreTimeZone();
	}

	/** Each hit as "screen name appview" or "screen name event label". */
	private static List<String> hits(Tracker tracker) {
		List<String> out = new ArrayList<String>();
		for (Map<String, String> hit : tracker.getHits()) {
			// &t is the hit type. Any hit that is not an app view, or a ui_action/button_press
			// event, fails the test here.
			String t = hit.get("&t");
			assertTrue(hit.toString(), "appview".equals(t)
					|| "event".equals(t) && "ui_action".equals(hit.get("&ec")) && "button_press".equals(hit.get("&ea")));
			// A screen view of Parent_Android gives "Parent_Android appview"; a button event on
			// that screen also appends its &el label.
			out.add(hit.get("&cd") + " " + t + ("event".equals(t) ? " " + hit.get("&el") : ""));
		}
		return out;
	}

	@Test
	public void splashStartsCrashReportingAndScreensSendTheirViewsAndButtonEvents() {
		Run.loggedInAs("parent@example.com");
		Crashlytics.reset();
		Tracker tracker = ((QitApp) RuntimeEnvironment.getApplication()).getGaTracker();
		// Clearing the screen name and the hits after log in leaves only the hits sent by this
		// test's screens.
		tracker.set("&cd", null);
		tracker.clearHits();

		Activity splash = TestServer.splash();
		assertTrue(Crashlytics.isStarted());
		Activity tabs = TestServer.start(TestServer.next(splash)).get();
		shadowOf(tabs).clickMenuItem(R.id.action_setting);
		Activity parents = TestServer.start(TestServer.next(tabs)).get();
		parents.findViewById(R.id.recentVideosRow).performClick();
		Activity recent = TestServer.start(TestServer.next(parents)).get();
		final ListView list = (ListView) recent.findViewById(R.id.videoListView);
		// The thumbnail and questions views exist only once the adapter holds its five rows.
		TestServer.waitUntil("the recent list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		list.getAdapter().getView(0, null, list).findViewById(R.id.videoThumbnail).performClick();
		// The player's intent is taken but not started, so no player view is expected. The
		// questions click then starts the screen whose view ends the expected list.
		assertEquals(VideoPlayActivity.class.getName(), TestServer.next(recent).getComponent().getClassName());
		list.getAdapter().getView(0, null, list).findViewById(R.id.questions).performClick();
		TestServer.start(TestServer.next(recent));

		List<String> expected = List.of("Sandbox_Android appview", "Sandbox_Android appview", "Parent_Android appview",
				"Parent_Android event recnetly_viewed_button", "RecentlyViewed_Android appview",
				"RecentlyViewed_Android event play_video_button", "EngagementGuide_Android appview");
		assertEquals(expected, hits(tracker).subList(0, expected.size()));
	}
}

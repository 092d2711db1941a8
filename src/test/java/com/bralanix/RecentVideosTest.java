/*
 * Covers the recently viewed screen. thirteenPlays reports eight more plays, opens the screen from
 * the parents row and waits for the first page of ten rows. The tests then scroll until the last
 * three rows load and act on single rows: favorite, play, guide and refresh. They also check that
 * coming back to the screen, whether from another app or after a play, leaves one loading footer
 * and keeps the scroll place. row() builds a fresh view from the adapter each time, so its texts
 * and checkboxes show the current state.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanix.activity.EngagementGuideActivity;
import com.bralanix.activity.RecentVideosActivity;
import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.VideoPlayActivity;
import com.bralanix.utilities.ApiCall;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Recently viewed lists the user's plays newest first, 10 a page, with favorite, play, guide and refresh. */
@RunWith(RobolectricTestRunner.class)
public class RecentVideosTest {

	private StubServer server;
	private ListView list;

	@Before
	public void setUp() {
		server = Run.loggedInAs("parent@example.com");
	}

	@After
	public void tearDown() {
		Run.restoreTimeZone();
	}

	private View row(int position) {
		return list.getAdapter().getView(position, null, list);
	}

	private String text(int position, int id) {
		return ((TextView) row(position).findViewById(id)).getText().toString();
	}

	/** Eight more plays before the seed's five (13 rows, the seed's last), then the screen from the parents' row. */
	private ActivityController<RecentVideosActivity> thirteenPlays() throws Exception {
		String[] played = { "vl01/v02", "vl02/v04", "vl03/v06", "vl05/v08", "vl06/v09", "vl07/v10", "vl08/v11", "vl09/v12" };
		for (String p : played) {
			// Each entry is viewlist/video: substring(5) takes the video id and substring(0, 4)
			// the view list id, so "vl01/v02" reports 30 s of v02 in vl01.
			ApiCall.setPlayDuration(p.substring(5), p.substring(0, 4), "30");
		}
		SettingActivity parents = Robolectric.buildActivity(SettingActivity.class).setup().get();
		parents.findViewById(R.id.recentVideosRow).performClick();
		ActivityController<RecentVideosActivity> recent = TestServer.start(TestServer.next(parents));
		list = (ListView) recent.get().findViewById(R.id.videoListView);
		// While the loading footer is attached, the adapter's count includes it: 10 rows of the
		// first page plus the footer make 11.
		TestServer.waitUntil("the first page", () -> list.getAdapter() != null && list.getAdapter().getCount() == 11);
		return recent;
	}

	@Test
	public void listsPlaysNewestFirstInPagesAndActsOnRows() throws Exception {
		final RecentVideosActivity recent = thirteenPlays().get();
		assertEquals(1, list.getFooterViewsCount());
		// Rows 0 to 7 are the eight new plays, newest first, so row 8 is the seed's newest play
		// (v01) and row 9 the play before it.
		assertEquals("Counting Apples", text(8, R.id.videoTitle));
		assertEquals("Early Math", text(8, R.id.categoryTitle));
		// The video length of 125 s shows as "02:05", and the played 95 s as "1m 35s".
		assertEquals("02:05", text(8, R.id.videoTime));
		assertEquals("1m 35s", text(8, R.id.playDuration));
		// Expects a two-digit day, a three-letter month and a 12-hour time with am or pm, for
		// example "07 Mar 12:00pm".
		assertTrue(text(8, R.id.date), text(8, R.id.date).matches("\\d\\d [A-Z][a-z]{2} \\d\\d:\\d\\d(am|pm)"));
		assertEquals("Counting Stars", text(9, R.id.videoTitle));
		assertEquals("41s", text(9, R.id.playDuration));

		// The user scrolls down to the end of the list.
		TestServer.waitUntil("the second page", () -> {
			// Each poll scrolls a full height down until the second page arrives.
			list.scrollListBy(list.getHeight());
			return list.getAdapter().getCount() == 13;
		});
		// Once all 13 rows are in, the footer is removed.
		assertEquals(0, list.getFooterViewsCount());
		assertEquals("The Little Red Book", text(10, R.id.videoTitle));
		assertEquals("Why Is the Sky Blue", text(11, R.id.videoTitle));
		assertEquals("Dance Like an Animal", text(12, R.id.videoTitle));
		assertEquals("3m 20s", text(12, R.id.playDuration));

		// The heart unmarks a favorite and marks another.
		CheckBox heart = (CheckBox) row(8).findViewById(R.id.favorite);
		assertTrue(heart.isChecked());
		heart.performClick();
		// The click is sent to the server, so the test polls the server's favorites rather than
		// the checkbox.
		TestServer.waitUntil("v01 unmarked", () -> !server.favorites("parent@example.com").contains("vl01/v01"));
		row(0).findViewById(R.id.favorite).performClick();
		// A size of 4 again means row 0's video was added after v01 was removed.
		TestServer.waitUntil("the first row marked", () -> server.favorites("parent@example.com").size() == 4);
		// A freshly built row 8 reflects the unmarked state.
		assertFalse(((CheckBox) row(8).findViewById(R.id.favorite)).isChecked());

		// Clears the queue of started intents so that each next() below returns the intent of the
		// matching click.
		shadowOf(recent).clearNextStartedActivities();
		row(8).findViewById(R.id.videoTitle).performClick();
		Intent play = TestServer.next(recent);
		assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("v01", play.getStringExtra("id"));
		assertEquals("vl01", play.getStringExtra("viewlistId"));
		assertEquals("vimeo", play.getStringExtra("src"));
		assertEquals("100001", play.getStringExtra("srcId"));

		row(8).findViewById(R.id.questions).performClick();
		Intent guide = TestServer.next(recent);
		assertEquals(EngagementGuideActivity.class.getName(), guide.getComponent().getClassName());
		assertTrue(guide.getStringExtra("questions").contains("How many apples"));
		// The guide intent carries the row's questions and a role extra of "1".
		assertEquals("1", guide.getStringExtra("role"));

		// A newer play appears first after a refresh.
		ApiCall.setPlayDuration("v05", "vl03", "12");
		// The refresh reloads from the first page, so the count goes back to 10 rows plus the
		// footer, with v05's 12 s play now first.
		shadowOf(recent).clickMenuItem(R.id.action_refresh);
		TestServer.waitUntil("the refreshed list", () -> list.getAdapter().getCount() == 11
				&& "Floating and Sinking".equals(text(0, R.id.videoTitle)));
		assertEquals("12s", text(0, R.id.playDuration));
	}

	@Test
	public void comingBackKeepsOneLoadingRowAndAfterAPlayPagingKeepsThePlace() throws Exception {
		// Registers a 125 s clip for the Vimeo source's media so that the player started from row
		// 8 can begin.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mediaUrl("100001.mp4")), new ShadowMediaPlayer.MediaInfo(125000, 0));
		ActivityController<RecentVideosActivity> recent = thirteenPlays();

		// The user leaves for another app and comes back: the kept rows, one loading row below.
		recent.pause().resume();
		// The spinner going away means the reload after resume has ended, and exactly one footer
		// must remain rather than a second one.
		TestServer.waitUntil("the kept rows", () -> recent.get().findViewById(R.id.layoutProgressBar).getVisibility() == View.GONE);
		assertEquals(1, list.getFooterViewsCount());

		// The user plays a row's video, comes back to the reloaded list and scrolls down to the next page.
		row(8).findViewById(R.id.videoTitle).performClick();
		recent.pause();
		ActivityController<VideoPlayActivity> player = TestServer.start(TestServer.next(recent.get()));
		TestServer.waitUntil("the video playing", () -> player.get().isPlaying());
		// Plays 20 s of simulated time before the player is torn down.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		player.pause().stop().destroy();
		recent.resume();
		// The reloaded first page has v01's new play at the top.
		TestServer.waitUntil("the reloaded list", () -> list.getAdapter().getCount() == 11 && "Counting Apples".equals(text(0, R.id.videoTitle)));
		TestServer.waitUntil("the next page asked for", () -> {
			// Scrolls half a height at a time until the screen reports that a page load is
			// running.
			list.scrollListBy(list.getHeight() / 2);
			return recent.get().isTaskRunning();
		});
		TestServer.waitUntil("the second page", () -> list.getAdapter().getCount() == 13);
		// A first visible position above 0 shows that adding the second page did not jump the list
		// back to the top.
		assertTrue("still at the end: " + list.getFirstVisiblePosition(), list.getFirstVisiblePosition() > 0);
	}
}

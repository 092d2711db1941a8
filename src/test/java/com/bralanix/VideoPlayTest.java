/*
 * Checks video playback. A row or Utility.playVideo starts the player, the player resolves a Vimeo
 * or YouTube source to a local media URL, and the test steps simulated time. The played seconds
 * are then checked at the server and on the recently viewed and parents screens. Other tests cover
 * a player that is released and rebuilt on return, sources that cannot be resolved, and having no
 * network. Each test starts logged in with the seed's five plays.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.widget.ListView;
import android.widget.TextView;

import com.bralanix.activity.RecentVideosActivity;
import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.VideoPlayActivity;
import com.bralanix.utilities.Utility;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Playing a video resolves its stream, plays it locally and reports the played seconds. */
@RunWith(RobolectricTestRunner.class)
public class VideoPlayTest {

	private static final String EMAIL = "parent@example.com";
	private StubServer server;

	@Before
	public void setUp() {
		server = Run.loggedInAs(EMAIL);
	}

	@After
	public void tearDown() {
		Run.restoreTimeZone();
	}

	private static String rowText(ListView list, int position, int id) {
		return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
	}

	/**
	 * Polls until the player reports that it is playing, then returns it.
	 */
	private static VideoPlayActivity playing(ActivityController<VideoPlayActivity> controller) {
		final VideoPlayActivity player = controller.get();
		TestServer.waitUntil("the video playing", () -> player.isPlaying());
		return player;
	}

	@Test
	public void vimeoRowPlaysLocallyAndItsSecondsReachRecentlyViewedAndParents() {
		// Registers a 125000 ms (125 s) clip for the Vimeo source's media so the player can
		// prepare it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mediaUrl("100001.mp4")), new ShadowMediaPlayer.MediaInfo(125000, 0));
		SettingActivity parents = Robolectric.buildActivity(SettingActivity.class).setup().get();
		parents.findViewById(R.id.recentVideosRow).performClick();
		ActivityController<RecentVideosActivity> recent = TestServer.start(TestServer.next(parents));
		final ListView list = (ListView) recent.get().findViewById(R.id.videoListView);
		TestServer.waitUntil("the recent list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		// The seed's newest play, v01 with 95 s, is row 0.
		assertEquals("1m 35s", rowText(list, 0, R.id.playDuration));

		list.getAdapter().getView(0, null, list).findViewById(R.id.videoTitle).performClick();
		// Pausing the list before starting the player follows the order of a real screen change.
		recent.pause();
		ActivityController<VideoPlayActivity> player = TestServer.start(TestServer.next(recent.get()));
		playing(player);
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
		player.pause().stop().destroy();

		// Plays read as viewlist/video/seconds, newest at index 0, so 30 s of simulated time is
		// reported as "vl01/v01/30".
		TestServer.waitUntil("the play reported", () -> server.plays(EMAIL).get(0).equals("vl01/v01/30"));
		recent.resume();
		TestServer.waitUntil("the new play in the list", () -> list.getAdapter().getCount() == 5
				&& "30s".equals(rowText(list, 0, R.id.playDuration)));

		final SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Today: 95 s + 40.5 s from the seed, then 30 s.
		TestServer.waitUntil("the parents' time", () -> "2m, 45s".equals(((TextView) again.findViewById(R.id.videoTimeToday)).getText().toString()));
	}

	@Test
	public void youtubeFallsBackToTheQualityItHasAndAFinishedVideoReportsItsLength() {
		// A phone on a slow network asks for 360p; this video has only 720p (itag 22).
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mediaUrl("YtDemo00019_22.mp4")),
				new ShadowMediaPlayer.MediaInfo(230000, 0));
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Per the note above, the player has to pick the 720p stream (itag 22) because no 360p
		// stream exists.
		Utility.playVideo(screen, "https://www.youtube.com/watch?v=YtDemo00019", "YtDemo00019", "v19", "vl05",
				"Paper Plate Animals", server.mediaUrl("v19_s.png"), server.mediaUrl("v19_l.png"));
		ActivityController<VideoPlayActivity> controller = TestServer.start(TestServer.next(screen));
		// Reads the activity's private mediaPlayer field to check which source was set.
		MediaPlayer player = ReflectionHelpers.getField(playing(controller), "mediaPlayer");
		assertEquals(DataSource.toDataSource(server.mediaUrl("YtDemo00019_22.mp4")), shadowOf(player).getDataSource());

		// 231 s runs past the 230 s clip, so playback completes and the screen finishes.
		ShadowLooper.idleMainLooper(231, TimeUnit.SECONDS);
		assertTrue(controller.get().isFinishing());
		controller.pause();
		// A finished video reports its full length of 230 s.
		TestServer.waitUntil("the play reported", () -> server.plays(EMAIL).get(0).equals("vl05/v19/230"));
	}

	@Test
	public void leavingAndComingBackReleasesTheOldPlayerAndWaitsAtTheSavedPoint() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mediaUrl("100001.mp4")), new ShadowMediaPlayer.MediaInfo(125000, 0));
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		Utility.playVideo(screen, "https://vimeo.com/100001", "100001", "v01", "vl01", "Counting Apples", "s", "l");
		ActivityController<VideoPlayActivity> controller = TestServer.start(TestServer.next(screen));
		MediaPlayer first = ReflectionHelpers.getField(playing(controller), "mediaPlayer");
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		// The position reached after 20 s is the saved point checked below.
		int at = first.getCurrentPosition();

		// The user leaves for another app and comes back: a new player waits a little before that point.
		controller.pause().resume();
		// The old player must be released, which Robolectric shows as the END state.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		final MediaPlayer second = ReflectionHelpers.getField(controller.get(), "mediaPlayer");
		TestServer.waitUntil("the new player waiting", () -> shadowOf(second).getState() == ShadowMediaPlayer.State.PAUSED);
		// The new player waits at about 91% of the saved point: for example, 20000 ms gives about
		// 18200 ms, within 1 ms.
		assertEquals(at * 0.91, second.getCurrentPosition(), 1);
	}

	@Test
	public void unresolvableSourceOrNoNetworkShowsAnAlert() {
		// A Vimeo video whose config answers 403, and a YouTube video with no streams.
		String[][] unavailable = { { "https://vimeo.com/100005", "100005", "v05", "vl03" },
				{ "https://www.youtube.com/watch?v=YtDemo00020", "YtDemo00020", "v20", "vl05" } };
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		for (String[] video : unavailable) {
			Utility.playVideo(screen, video[0], video[1], video[2], video[3], "title", "s", "l");
			final VideoPlayActivity player = TestServer.<VideoPlayActivity>start(TestServer.next(screen)).get();
			// The source failure shows up asynchronously as an alert, so the test polls for it.
			TestServer.waitUntil("the alert", () -> TestServer.alert() != null);
			assertTrue(TestServer.alertMessage().startsWith("This video is not available"));
			TestServer.pressAlertOk();
			assertTrue(player.isFinishing());
			// Clears the recorded alerts so that the next source's wait does not see this one.
			ShadowAlertDialog.reset();
		}

		TestServer.offline();
		Utility.playVideo(screen, "https://vimeo.com/100001", "100001", "v01", "vl01", "Counting Apples", "s", "l");
		// Offline, playVideo starts no player and shows the no-internet alert instead.
		assertNull(TestServer.next(screen));
		assertEquals(screen.getString(R.string.error_msg_no_internet), TestServer.alertMessage());
		// Still the seed's five plays: none of the failed or offline attempts reported any time.
		assertEquals(5, server.plays(EMAIL).size());
	}
}

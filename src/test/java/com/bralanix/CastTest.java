/*
 * Checks the cast wiring across the main screens with a simulated cast manager. Each screen
 * registers one cast consumer while shown and drops it on pause. The player hands local playback
 * over to the device's controller screen. Remote status changes and disconnects send play reports
 * to the server as viewlist id/video id/seconds, even when no screen is shown. Helpers store the
 * video ids in preferences, load the media on the device, build the play and recently viewed
 * intents, and wait for a given report.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;

import com.bralanix.activity.RecentVideosActivity;
import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.activity.VideoPlayActivity;
import com.bralanix.utilities.Utility;
import com.google.android.gms.cast.MediaStatus;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubServer;

/** Cast button and consumers on every screen; a device's remote playback reports the played seconds. */
@RunWith(RobolectricTestRunner.class)
public class CastTest {

	private static final String EMAIL = "parent@example.com";
	private StubServer server;
	private VideoCastManager cast;

	@Before
	public void setUp() {
		// Each test starts logged in as EMAIL with a fresh cast manager. The media info lets the
		// local player prepare the video URL as 125 s long, with no preparation delay.
		server = Run.loggedInAs(EMAIL);
		cast = Run.cast();
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mediaUrl("100001.mp4")),
				new ShadowMediaPlayer.MediaInfo(125000, 0));
	}

	@After
	public void tearDown() {
		Run.restoreTimeZone();
	}

	/** The screen's options menu, made by its own onCreateOptionsMenu. */
	private static Menu menuOf(Activity screen) {
		Menu menu = new RoboMenu(screen);
		screen.onCreateOptionsMenu(menu);
		return menu;
	}

	private void storeVideo() {
		// These are the video and list ids the reports are built from; a finished video removes id
		// again.
		TestServer.prefs().edit().putString("id", "v01").putString("viewlistId", "vl01").commit();
	}

	private void loadOnDevice() throws Exception {
		cast.loadMedia(Utility.buildMediaInfo("Counting Apples", "", "", server.mediaUrl("100001.mp4"), "s", "l"), true, 0);
		// 125000 ms matches the media's length, so the finished status at 125000 ms reports 125 s.
		cast.simulateStreamDuration(125000);
	}

	private void reported(final String play) {
		// Polls until entry 0 of the server's plays for EMAIL equals play. Consecutive calls wait
		// there for new values, so entry 0 is the latest report.
		TestServer.waitUntil("the report " + play, () -> server.plays(EMAIL).get(0).equals(play));
	}

	private Intent playIntent(Activity from) {
		Utility.playVideo(from, "https://vimeo.com/100001", "100001", "v01", "vl01", "Counting Apples", "s", "l");
		return TestServer.next(from);
	}

	/** The recently viewed intent, as the parents screen's row makes it; the parents screen is then left. */
	private static Intent recentIntent() {
		ActivityController<SettingActivity> parents = Robolectric.buildActivity(SettingActivity.class).setup();
		parents.get().findViewById(R.id.recentVideosRow).performClick();
		// Pausing unregisters the Parents screen's cast consumer, so each later screen starts from
		// zero consumers.
		parents.pause();
		return TestServer.next(parents.get());
	}

	@Test
	public void screensRegisterWithTheCastButtonAndThePlayerHandsOverToTheDevice() throws Exception {
		Intent recentIntent = recentIntent();
		Intent playIntent = playIntent(Robolectric.buildActivity(SettingActivity.class).create().get());
		List<ActivityController<? extends Activity>> screens = List.of(Robolectric.buildActivity(TabActivity.class),
				Robolectric.buildActivity(SettingActivity.class), Robolectric.buildActivity(RecentVideosActivity.class, recentIntent),
				Robolectric.buildActivity(VideoPlayActivity.class, playIntent));
		for (ActivityController<? extends Activity> screen : screens) {
			screen.setup();
			// Exactly one consumer is registered while the screen shows. The route button is
			// hidden or absent because no device has been detected yet.
			assertEquals(1, cast.getConsumerCount());
			MenuItem button = menuOf(screen.get()).findItem(R.id.media_route_menu_item);
			assertTrue(button == null || !button.isVisible());
			screen.pause();
			assertEquals(0, cast.getConsumerCount());
		}

		// Playing locally; a device appears and the user connects to it.
		ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class, playIntent).setup();
		TestServer.waitUntil("local playback", () -> player.get().isPlaying());
		// Advancing the main looper by 20 s plays 20 s of the video locally, and that position
		// becomes the start point handed to the device.
		ShadowLooper.idleMainLooper(20, TimeUnit.SECONDS);
		MenuItem button = menuOf(player.get()).findItem(R.id.media_route_menu_item);
		cast.simulateDeviceDetected("Living Room");
		assertTrue(button.isVisible());
		cast.simulateConnect("Living Room");
		assertFalse(player.get().isPlaying());
		Intent remote = TestServer.next(player.get());
		// startPoint is in milliseconds: 20000 / 1000 gives the 20 s played locally.
		assertEquals(20, remote.getIntExtra("startPoint", -1) / 1000);
		player.pause();
		ActivityController<VideoCastControllerActivity> controller = TestServer.start(remote);
		assertEquals("Counting Apples", controller.get().getTitleView().getText().toString());
		assertEquals("Playing", controller.get().getStatusView().getText().toString());
		controller.pause();

		// Back on recently viewed: the device pauses at 45 s; volume keys go to the device.
		ActivityController<RecentVideosActivity> recent = Robolectric.buildActivity(RecentVideosActivity.class, recentIntent).setup();
		// The 45000 ms position is reported as 45 whole seconds.
		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, 45000);
		reported("vl01/v01/45");
		// Leaving the player while casting reported nothing itself.
		assertEquals(6, server.plays(EMAIL).size());
		recent.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		// Volume moves in steps of 0.05. Volume up takes it from 0.5 to 0.55, and the paused
		// player's volume down brings it back to 0.5, so both screens route the keys to the
		// device.
		assertEquals(0.55, cast.getVolume(), 1e-9);
		player.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertEquals(0.5, cast.getVolume(), 1e-9);
	}

	@Test
	public void statusUpdatesAndDisconnectReportTheStoredVideoOnEachScreen() throws Exception {
		Intent recentIntent = recentIntent();
		List<ActivityController<? extends Activity>> screens = List.of(Robolectric.buildActivity(TabActivity.class),
				Robolectric.buildActivity(SettingActivity.class), Robolectric.buildActivity(RecentVideosActivity.class, recentIntent));
		// Every screen gets the same cycle. First a pause at 40 s, then the end at 125 s, which
		// also clears the stored id. After the ids are stored again, a disconnect while playing at
		// 70 s.
		for (ActivityController<? extends Activity> screen : screens) {
			screen.setup();
			storeVideo();
			cast.simulateConnect("Living Room");
			loadOnDevice();
			cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, 40000);
			reported("vl01/v01/40");
			cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, 125000);
			reported("vl01/v01/125");
			assertFalse(TestServer.prefs().contains("id"));

			storeVideo();
			cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, 70000);
			cast.disconnect();
			reported("vl01/v01/70");
			// Pausing removes this screen's consumer before the next screen is set up.
			screen.pause();
		}

		// The player opened for the video the device is casting hands over to the remote screen, and reports too.
		storeVideo();
		cast.simulateConnect("Living Room");
		loadOnDevice();
		final ActivityController<VideoPlayActivity> player = Robolectric.buildActivity(VideoPlayActivity.class,
				playIntent(Robolectric.buildActivity(SettingActivity.class).create().get())).setup();
		// The device already casts the stored video, so setting up the player starts the
		// controller screen instead of playing locally.
		TestServer.waitUntil("the remote screen", () -> shadowOf(player.get()).peekNextStartedActivity() != null);
		assertEquals(VideoCastControllerActivity.class.getName(), TestServer.next(player.get()).getComponent().getClassName());
		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, 40000);
		reported("vl01/v01/40");
		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, 125000);
		reported("vl01/v01/125");
	}

	@Test
	public void remotePlayerEventsReportWhenNoScreenIsShown() throws Exception {
		ActivityController<TabActivity> tabs = Robolectric.buildActivity(TabActivity.class).setup();
		storeVideo();
		cast.simulateConnect("Living Room");
		loadOnDevice();
		// With Tabs paused no screen is shown, so the reports below arrive without any screen in
		// front.
		tabs.pause();

		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PAUSED, MediaStatus.IDLE_REASON_NONE, 40000);
		reported("vl01/v01/40");
		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, 50000);
		// Only the finished status is awaited; the playing status at 50 s comes in between.
		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_IDLE, MediaStatus.IDLE_REASON_FINISHED, 125000);
		reported("vl01/v01/125");

		storeVideo();
		// The end cleared the id, so the ids are stored and the media loaded again on the still
		// connected device. This gives the disconnect a video to report.
		loadOnDevice();
		cast.simulateRemoteStatus(MediaStatus.PLAYER_STATE_PLAYING, MediaStatus.IDLE_REASON_NONE, 70000);
		cast.disconnect();
		reported("vl01/v01/70");
	}
}

/*
 * Checks how YouTube stream URLs are chosen against the stub server. calculateYouTubeUrl takes a
 * quality and a video id and returns a media URL ending in "_<itag>.mp4", or null. The itag helper
 * cuts the itag out of that URL, so the assertions can compare only which stream was picked. The
 * player test opens the playback screen with each candidate URL registered, then reads which one
 * the shadow MediaPlayer was given. It changes the network and the screen size between runs.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.VideoPlayActivity;
import com.bralanix.utilities.Utility;
import com.bralanix.utilities.YoutubeVideoUrlExtrator;
import com.bralanix.utilities.YoutubeVideoUrlExtrator.YoutubeFormatQuality;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** The YouTube stream map: parsed from get_video_info, the asked quality or the next one in its fallback order. */
@RunWith(RobolectricTestRunner.class)
public class YoutubeStreamTest {

	@After
	public void tearDown() {
		// Runs after every test, whether it passed or failed, so the time zone handled by Run is
		// put back before the next test.
		Run.restoreTimeZone();
	}

	/** The itag of the stream URL chosen, or null. */
	private static String itag(YoutubeFormatQuality quality, String sourceId) throws Exception {
		String url = YoutubeVideoUrlExtrator.calculateYouTubeUrl(quality, sourceId);
		// Takes the text between the last '_' and the last '.', so ".../YtDemo00015_37.mp4" gives
		// "37".
		return url == null ? null : url.substring(url.lastIndexOf('_') + 1, url.lastIndexOf('.'));
	}

	@Test
	public void qualityFallsBackInItsOrder() throws Exception {
		StubServer server = TestServer.get();
		// YtDemo00015 has itags 18, 22 and 37; 00019 only 22; 00014 only 18; 00017 36 and 18.
		assertEquals(server.mediaUrl("YtDemo00015_37.mp4"),
				YoutubeVideoUrlExtrator.calculateYouTubeUrl(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P, "YtDemo00015"));
		// YtDemo00019 has no 37, so 1080p falls back to 22.
		assertEquals("22", itag(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P, "YtDemo00019"));
		// YtDemo00017 has neither 37 nor 22, so 1080p skips the 3GP itag 36 and lands on 18.
		assertEquals("18", itag(YoutubeFormatQuality.FORMAT_MP4_QUALITY_1080P, "YtDemo00017"));
		assertEquals("22", itag(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P, "YtDemo00015"));
		// Only 18 exists, so 720p steps down to it.
		assertEquals("18", itag(YoutubeFormatQuality.FORMAT_MP4_QUALITY_720P, "YtDemo00014"));
		assertEquals("18", itag(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P, "YtDemo00015"));
		// With only 22 present, 360p goes up to it: the fallback order is not only downward.
		assertEquals("22", itag(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P, "YtDemo00019"));
		// The 3GP quality picks its own itag 36 when the video has one.
		assertEquals("36", itag(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P, "YtDemo00017"));
		// YtDemo00015 has only MP4 itags, and the 3GP order does not reach them, so no URL comes
		// back.
		assertNull(itag(YoutubeFormatQuality.FORMAT_3GP_QUALITY_240P, "YtDemo00015"));
	}

	@Test
	public void noStreamsOrUnknownVideoGiveNoUrl() throws Exception {
		TestServer.get();
		// YtDemo00020 is known to the server but has no streams.
		assertNull(YoutubeVideoUrlExtrator.calculateYouTubeUrl(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P, "YtDemo00020"));
		// An id the server does not know also gives null rather than an exception.
		assertNull(YoutubeVideoUrlExtrator.calculateYouTubeUrl(YoutubeFormatQuality.FORMAT_MP4_QUALITY_360P, "NoSuchVideo"));
	}

	/** The stream the player screen picks for YtDemo00015 on this device and network. */
	private static String pickedByPlayer(StubServer server) {
		// Registers all three candidate URLs with a 145000 ms duration and no preparation delay,
		// because ShadowMediaPlayer rejects a data source it has no media info for.
		for (String itag : new String[] { "18", "22", "37" }) {
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.mediaUrl("YtDemo00015_" + itag + ".mp4")),
					new ShadowMediaPlayer.MediaInfo(145000, 0));
		}
		// The player is started the way the app does it, from another screen through
		// Utility.playVideo.
		SettingActivity from = Robolectric.buildActivity(SettingActivity.class).create().get();
		Utility.playVideo(from, "https://www.youtube.com/watch?v=YtDemo00015", "YtDemo00015", "v15", "vl02", "Letters on the Street",
				"s", "l");
		// Picks up the intent that playVideo started, so the player gets the same extras the app
		// would give it.
		Intent intent = TestServer.next(from);
		final VideoPlayActivity player = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup().get();
		// Waits for playback, so the data source has been set before it is read.
		TestServer.waitUntil("the video playing", () -> player.isPlaying());
		// mediaPlayer is a private field of the activity, read here by reflection.
		MediaPlayer media = ReflectionHelpers.getField(player, "mediaPlayer");
		for (String itag : new String[] { "18", "22", "37" }) {
			if (DataSource.toDataSource(server.mediaUrl("YtDemo00015_" + itag + ".mp4")).equals(shadowOf(media).getDataSource())) {
				return itag;
			}
		}
		// Null if the player was given none of the three URLs.
		return null;
	}

	@Test
	public void playerAsksForQualityByDeviceAndNetwork() {
		StubServer server = Run.loggedInAs("parent@example.com");
		// Robolectric's default network is mobile EDGE: slow.
		assertEquals("18", pickedByPlayer(server));
		// Switches the active network to a connected Wi-Fi, which raises the pick from 18 to 22.
		shadowOf(TestServer.connectivity()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		assertEquals("22", pickedByPlayer(server));
		// The Wi-Fi setting stays in place, so a large screen on Wi-Fi gives 37.
		RuntimeEnvironment.setQualifiers("large");
		assertEquals("37", pickedByPlayer(server));
	}
}

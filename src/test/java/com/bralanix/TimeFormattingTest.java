/*
 * Checks the three time formats: a video's length as a clock, a play's duration with named units,
 * and the parents screen's time today and recent count. The last are read from saved preferences
 * with the network off.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.widget.TextView;

import com.bralanix.activity.SettingActivity;
import com.bralanix.utilities.Utility;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The time texts the rows and the parents screen show. */
@RunWith(RobolectricTestRunner.class)
public class TimeFormattingTest {

	@After
	public void tearDown() {
		Run.restoreTimeZone();
	}

	@Test
	public void videoLengthIsMinutesAndSecondsWithHoursOnlyWhenThereAreAny() {
		// Hours appear only from 3600 s, and each part is padded to two digits.
		assertEquals("00:00", Utility.getFormattedVideoTime(0));
		assertEquals("00:05", Utility.getFormattedVideoTime(5));
		assertEquals("02:05", Utility.getFormattedVideoTime(125));
		assertEquals("59:59", Utility.getFormattedVideoTime(3599));
		assertEquals("01:00:00", Utility.getFormattedVideoTime(3600));
		assertEquals("01:02:05", Utility.getFormattedVideoTime(3725));
		assertEquals("10:00:00", Utility.getFormattedVideoTime(36000));
	}

	@Test
	public void playDurationRoundsToSecondsAndNamesTheUnits() {
		assertEquals("0s", Utility.getFormattedPlayTime("0"));
		// Play durations round half up: 40.5 gives 41s, 59.4 gives 59s, and 59.5 gives 60, shown
		// as "1m 0s".
		assertEquals("41s", Utility.getFormattedPlayTime("40.5"));
		assertEquals("59s", Utility.getFormattedPlayTime("59.4"));
		assertEquals("1m 0s", Utility.getFormattedPlayTime("59.5"));
		assertEquals("1m 30s", Utility.getFormattedPlayTime("90"));
		assertEquals("59m 59s", Utility.getFormattedPlayTime("3599"));
		assertEquals("1h 0m 0s", Utility.getFormattedPlayTime("3600"));
		assertEquals("1h 2m 5s", Utility.getFormattedPlayTime("3725"));
	}

	private static String shownOffline(String videoTime, String recentCount, int id) {
		// Each call saves new values and builds a new parents screen, which reads them because the
		// device is offline.
		TestServer.prefs().edit().putString("videoTime", videoTime).putString("recentVideoCount", recentCount).commit();
		Activity parents = Robolectric.buildActivity(SettingActivity.class).setup().get();
		return ((TextView) parents.findViewById(id)).getText().toString();
	}

	@Test
	public void parentsTimeTodayFloorsSecondsAndCountsVideos() {
		Run.loggedInAs("parent@example.com");
		// Offline, so the screen uses the saved values instead of the server's.
		TestServer.offline();
		assertEquals("0s", shownOffline("0", "0", R.id.videoTimeToday));
		// Time today is floored instead: 45.9 gives "45s" and 3599.9 gives "59m, 59s", with commas
		// between the units.
		assertEquals("45s", shownOffline("45.9", "0", R.id.videoTimeToday));
		assertEquals("1m, 0s", shownOffline("60", "0", R.id.videoTimeToday));
		assertEquals("59m, 59s", shownOffline("3599.9", "0", R.id.videoTimeToday));
		assertEquals("1h, 0m, 0s", shownOffline("3600", "0", R.id.videoTimeToday));
		assertEquals("1h, 2m, 5s", shownOffline("3725", "0", R.id.videoTimeToday));
		// The singular "Video" is used for both 0 and 1, and the plural from 2.
		assertEquals("0 Video", shownOffline("0", "0", R.id.recentVideos));
		assertEquals("1 Video", shownOffline("0", "1", R.id.recentVideos));
		assertEquals("2 Videos", shownOffline("0", "2", R.id.recentVideos));
	}
}

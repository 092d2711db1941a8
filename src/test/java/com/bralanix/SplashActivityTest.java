/*
 * Checks that the launcher screen starts Crashlytics and routes on the stored "loggedin"
 * preference: empty preferences lead to Login, and a stored login leads to the tabs with their two
 * tabs.
 */
package com.bralanix;

import static org.junit.Assert.assertEquals;

import android.app.ActionBar;
import android.content.Intent;

import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.SplashActivity;
import com.bralanix.activity.TabActivity;
import com.crashlytics.android.Crashlytics;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The app's start routes by the stored login state. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

	private Intent splashTarget() {
		SplashActivity splash = TestServer.splash();
		assertEquals(true, Crashlytics.isStarted());
		return TestServer.next(splash);
	}

	@Test
	public void emptyPreferencesOpenLogin() {
		assertEquals(LoginActivity.class.getName(), splashTarget().getComponent().getClassName());
	}

	@Test
	public void storedLoginOpensTabsWithSandboxAndFavorites() {
		// Starting the server first sets the app's server URL properties before the splash screen
		// runs.
		TestServer.get();
		TestServer.prefs().edit().putString("loggedin", "true").commit();
		Intent intent = splashTarget();
		assertEquals(TabActivity.class.getName(), intent.getComponent().getClassName());

		// Builds the tabs screen from the splash's own intent, so it gets the extras the splash
		// passed.
		ActionBar bar = Robolectric.buildActivity(TabActivity.class, intent).setup().get().getActionBar();
		assertEquals(ActionBar.NAVIGATION_MODE_TABS, bar.getNavigationMode());
		assertEquals(2, bar.getTabCount());
		assertEquals("Sandbox", bar.getTabAt(0).getText().toString());
		assertEquals("Favorites", bar.getTabAt(1).getText().toString());
	}
}

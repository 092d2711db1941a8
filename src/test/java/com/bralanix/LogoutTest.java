/*
 * Logs in as PARENT, opens the Parents screen from the Tabs menu and presses log out, once online
 * and once offline. Both paths must open Login, empty the preferences, clear the cached token and
 * send the logout_button event. Only the online path also ends the server session, checked by
 * asking the server whether it still takes the old token.
 */
package com.bralanix;

import static com.bralanix.AccountScreens.*;
import static com.bralanix.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.QitApp;
import com.bralanix.activity.SettingActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.Cache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Log out from the Parents screen (Tabs menu, settings), and its button event. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

	private String token;

	@Before
	public void setUp() throws Exception {
		signedOut();
		TestServer.loggedInAs(PARENT);
		// The token is kept before logout sets Cache.token to null, so the server can be asked
		// about it afterwards. Clearing the hits leaves only this test's events.
		token = Cache.token;
		((QitApp) RuntimeEnvironment.getApplication()).getGaTracker().clearHits();
	}

	private static boolean logoutEventSent() {
		// Any hit labelled logout_button counts, whatever its screen or hit type.
		return ((QitApp) RuntimeEnvironment.getApplication()).getGaTracker().getHits().stream()
				.anyMatch(hit -> "logout_button".equals(hit.get("&el")));
	}

	private static SettingActivity parentsScreen() {
		TabActivity tabs = next(splash(), TabActivity.class);
		// The settings menu item opens the Parents screen.
		shadowOf(tabs).clickMenuItem(R.id.action_setting);
		return next(tabs, SettingActivity.class);
	}

	/** Only the start of Login counts: the Tabs screen behind may still be loading. */
	private static String awaitStarted(SettingActivity parents) {
		waitUntil("a started screen", () -> shadowOf(parents).peekNextStartedActivity() != null);
		return next(parents).getComponent().getClassName();
	}

	@Test
	public void logoutEndsTheServerSessionClearsThePreferencesAndOpensLogin() throws Exception {
		SettingActivity parents = parentsScreen();
		click(parents, R.id.logout);
		assertEquals(LoginActivity.class.getName(), awaitStarted(parents));
		assertTrue(prefs().getAll().toString(), prefs().getAll().isEmpty());
		assertNull(Cache.token);
		assertFalse("server session ended", serverAccepts(token));
		assertTrue(logoutEventSent());
	}

	@Test
	public void offlineLogoutDoesTheLocalPartOnly() throws Exception {
		SettingActivity parents = parentsScreen();
		offline();
		click(parents, R.id.logout);
		assertEquals(LoginActivity.class.getName(), awaitStarted(parents));
		assertTrue(prefs().getAll().toString(), prefs().getAll().isEmpty());
		assertNull(Cache.token);
		// Offline, the server was never told, so the old token still works there.
		assertTrue("server not reached", serverAccepts(token));
		assertTrue(logoutEventSent());
	}
}

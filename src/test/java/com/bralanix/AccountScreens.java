package com.bralanix;

import static com.bralanix.TestServer.alert;
import static com.bralanix.TestServer.prefs;
import static com.bralanix.TestServer.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.TabActivity;
import com.bralanix.utilities.Cache;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** Steps shared by the account tests (log in, sign up, forgot password, terms, log out). */
final class AccountScreens {

	static final String PASSWORD = "secret123";

	private AccountScreens() {
	}

	/** No one logged in: fresh statics and server, empty preferences, online. */
	static void signedOut() {
		TestServer.resetStatics();
		TestServer.get().reset();
		prefs().edit().clear().commit();
	}

	/** The app's start with no one logged in: Splash opens Login. */
	static LoginActivity loginScreen() {
		return next(TestServer.splash(), LoginActivity.class);
	}

	/** The screen that activity started, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = TestServer.next(from);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return TestServer.<T>start(intent).get();
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void click(Activity screen, int view) {
		assertTrue(screen.findViewById(view).performClick());
	}

	/** Waits for the screen to start another one or show an alert; returns the started screen's class name or null. */
	static String awaitOutcome(Activity screen) {
		waitUntil("another screen or an alert", () -> shadowOf(screen).peekNextStartedActivity() != null || alert() != null);
		Intent started = shadowOf(screen).peekNextStartedActivity();
		return started == null ? null : started.getComponent().getClassName();
	}

	/** Whether the server stand-in takes this token for a user's call. */
	static boolean serverAccepts(String token) throws Exception {
		URL url = new URL(TestServer.get().baseUrl() + "users/viewlist?limit=1&skip=0&q-it-token=" + token);
		try (InputStream in = url.openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("\"status\":\"true\"");
		}
	}

	/** A log in left: loggedin "true" and the server's token, stored and cached. */
	static void assertLoggedIn() throws Exception {
		assertEquals("true", prefs().getString("loggedin", null));
		String token = prefs().getString("token", null);
		assertEquals(Cache.token, token);
		assertTrue("server takes the stored token", serverAccepts(token));
	}

	/** The button's click opens Tabs with a log in left for this email. */
	static void assertClickLogsIn(Activity screen, int button, String email) throws Exception {
		click(screen, button);
		assertEquals(TabActivity.class.getName(), awaitOutcome(screen));
		assertLoggedIn();
		assertEquals(email, prefs().getString("userEmail", null));
	}

	/** Whether a progress dialog still shows: the screen waits and takes no input. */
	static boolean waiting() {
		for (android.app.Dialog dialog : org.robolectric.shadows.ShadowDialog.getShownDialogs()) {
			if (dialog instanceof android.app.ProgressDialog && dialog.isShowing()) {
				return true;
			}
		}
		return false;
	}
}

package com.bralanix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.SplashActivity;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.NetworkUtility;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.PlusClient;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

/** Steps shared by the account tests (log in, sign up, forgot password, terms, log out). */
final class AccountScreens {

	static final String PARENT = "parent@example.com";
	static final String PASSWORD = "secret123";

	private AccountScreens() {
	}

	/** No one logged in: fresh server, empty preferences and cache, no signed-in Facebook or Google account, online. */
	static void signedOut() throws Exception {
		TestServer.get().reset();
		prefs().edit().clear().commit();
		Cache.token = null;
		Cache.currentUserEmail = null;
		Cache.plusClient = null;
		Session.clearSignedInUser();
		Session.setActiveSession(null);
		PlusClient.clearSignedInAccount();
		GoogleAuthUtil.clearTokens();
		// NetworkUtility keeps the first context it gets (statics outlive a test): give it this test's app.
		Field instance = NetworkUtility.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, new NetworkUtility(RuntimeEnvironment.getApplication()));
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE);
	}

	static <T extends Activity> T start(Class<T> screen) {
		return Robolectric.buildActivity(screen).setup().get();
	}

	/** The app's start with no one logged in: Splash opens Login. */
	static LoginActivity loginScreen() {
		return next(start(SplashActivity.class), LoginActivity.class);
	}

	/** The screen that activity started, built from its intent. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void type(Activity screen, int field, String text) {
		((EditText) screen.findViewById(field)).setText(text);
	}

	static void click(Activity screen, int view) {
		assertTrue(screen.findViewById(view).performClick());
	}

	/** Idles the main looper (background tasks run on real threads) until the condition holds. */
	static void await(BooleanSupplier condition) throws InterruptedException {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for the screen");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** The latest alert shown, leaving out progress dialogs (null if none). */
	static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	static String alertMessage() {
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	/** Waits for the screen to start another one or show an alert; returns the started screen's class name or null. */
	static String awaitOutcome(Activity screen) throws InterruptedException {
		await(() -> shadowOf(screen).peekNextStartedActivity() != null || alert() != null);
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
}

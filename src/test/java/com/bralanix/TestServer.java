package com.bralanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.bralanix.activity.QitApp;
import com.bralanix.activity.SplashActivity;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.NetworkUtility;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.PlusClient;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/**
 * The steps every test shares: the server stand-in (started once, the app's server settings pointed at it),
 * the app's statics as a fresh process has them, the stored preferences, the network, waiting, screens, alerts.
 */
public final class TestServer {

	public static final String PARENT = "parent@example.com";

	private static StubServer server;

	private TestServer() {
	}

	public static synchronized StubServer get() {
		if (server == null) {
			server = StubServer.start(Integer.getInteger("qit.port", 0));
			System.setProperty("qit.baseUrl", server.baseUrl());
			System.setProperty("qit.vimeoHost", server.vimeoHost());
			System.setProperty("qit.youtubeEndpoint", server.youtubeEndpoint());
			System.setProperty("qit.googleUserInfoUrl", server.googleUserInfoUrl());
		}
		return server;
	}

	/**
	 * The statics the app keeps between tests in one JVM, as a fresh process has them: the cache, the
	 * network check's context, the cast device stand-in and the signed-in Facebook and Google accounts.
	 */
	public static void resetStatics() {
		Cache.recentVideoList = new ArrayList<>();
		Cache.favoriteVideoList = new ArrayList<>();
		Cache.sandboxViewList = new ArrayList<>();
		Cache.resetCache();
		Cache.currentUserEmail = null;
		Cache.plusClient = null;
		Cache.videoPlayFlag = false;
		Cache.recentVideoRefreshFlag = false;
		Cache.favoriteFlag = false;
		Cache.isFavFromSearch = false;
		Cache.errorFlag = false;
		// NetworkUtility keeps the first context it gets: give it this test's app.
		ReflectionHelpers.setStaticField(NetworkUtility.class, "instance",
				new NetworkUtility(RuntimeEnvironment.getApplication()));
		QitApp.getCastManager(RuntimeEnvironment.getApplication()).resetSimulation();
		Session.clearSignedInUser();
		Session.setActiveSession(null);
		PlusClient.clearSignedInAccount();
		GoogleAuthUtil.clearTokens();
	}

	/** Fresh statics and server state, and the preferences and cache a log in leaves for this user. */
	public static StubServer loggedInAs(String email) {
		resetStatics();
		StubServer stub = get();
		stub.reset();
		Cache.token = stub.issueToken(email);
		Cache.currentUserEmail = email;
		prefs().edit().putString("loggedin", "true").putString("token", Cache.token).putString("userEmail", email)
				.commit();
		return stub;
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE);
	}

	public static ConnectivityManager connectivity() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	/** No active network. */
	public static void offline() {
		shadowOf(connectivity()).setActiveNetworkInfo(null);
	}

	/**
	 * Runs the main looper, its clock going with real time (frames come), until the condition holds;
	 * the app's tasks run on real threads. Fails after 30 s.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper(10, TimeUnit.MILLISECONDS);
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/** The app's start: its launcher screen. */
	public static SplashActivity splash() {
		return Robolectric.buildActivity(SplashActivity.class).setup().get();
	}

	/** The intent of the screen the activity started next (null if none). */
	public static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Starts the screen the intent names, as the app would, and brings it to the foreground. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The latest alert shown, leaving out progress dialogs (null if none). */
	public static AlertDialog alert() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog instanceof ProgressDialog ? null : dialog;
	}

	public static String alertMessage() {
		return String.valueOf(shadowOf(alert()).getMessage());
	}

	/** Presses the latest alert's positive button and lets the main looper run. */
	public static void pressAlertOk() {
		alert().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
	}
}

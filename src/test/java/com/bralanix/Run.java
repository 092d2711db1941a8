package com.bralanix;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.bralanix.activity.QitApp;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.NetworkUtility;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;

import java.util.ArrayList;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;

/** Small helpers for the play, parents, recently viewed and cast tests. */
final class Run {

	private static final TimeZone ZONE = TimeZone.getDefault();

	private Run() {
	}

	/**
	 * Fresh state for a test logged in as the user: server, cache lists, network on, no cast device, and
	 * a time zone in which it is now midday (the seed's plays of 5 and 20 minutes ago count as today).
	 */
	static StubServer loggedInAs(String email) {
		Cache.recentVideoList = new ArrayList<>();
		Cache.favoriteVideoList = new ArrayList<>();
		Cache.sandboxViewList = new ArrayList<>();
		Cache.resetCache();
		Cache.videoPlayFlag = false;
		Cache.recentVideoRefreshFlag = false;
		ReflectionHelpers.setStaticField(NetworkUtility.class, "instance",
				new NetworkUtility(RuntimeEnvironment.getApplication()));
		QitApp.getCastManager(RuntimeEnvironment.getApplication()).resetSimulation();
		long now = System.currentTimeMillis();
		TimeZone.setDefault(new SimpleTimeZone((int) (43200000L - now % 86400000L), "midday"));
		return TestServer.loggedInAs(email);
	}

	/** Puts back the machine's time zone (call in @After). */
	static void restoreTimeZone() {
		TimeZone.setDefault(ZONE);
	}

	static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY",
				Context.MODE_PRIVATE);
	}

	static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
	}

	static VideoCastManager cast() {
		return VideoCastManager.getInstance();
	}

	/** Starts the screen the intent names, as the app would, and brings it to the foreground. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> ActivityController<T> start(Intent intent) {
		try {
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			return Robolectric.buildActivity(cls, intent).setup();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static Intent next(Activity from) {
		return shadowOf(from).getNextStartedActivity();
	}

	/** Idles the main looper until the condition holds; fails after 20 s. */
	static void until(String what, BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("timed out waiting for " + what);
			}
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

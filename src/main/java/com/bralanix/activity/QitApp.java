/*
 * Sets up process-wide services once at application start. It resets the cached video lists and
 * loads the bold font. It reads the enableLogging manifest meta-data to choose between a debug log
 * tree and a tree that discards output, then configures the image loader and analytics. The cast
 * manager and analytics tracker are static and shared across activities: getCastManager creates
 * its manager on first use and rebinds the caller's context on every call, and getGaTracker
 * reinitializes analytics if the tracker is null.
 */
package com.bralanix.activity;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;

import com.google.analytics.tracking.android.GAServiceManager;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;
import com.google.sample.castcompanionlibrary.cast.VideoCastManager;
import com.google.sample.castcompanionlibrary.cast.player.VideoCastControllerActivity;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Constants;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * Application class to initialize objects and api's
 * 
 */
public class QitApp extends Application {

	public static final double VOLUME_INCREMENT = 0.05;
	private Typeface font;
	private static VideoCastManager castManager = null;
	private static boolean enableLogging = false;
	private static GoogleAnalytics googleAnalytics;
	private static Tracker tracker;

	@Override
	public void onCreate() {
		super.onCreate();
		// Each process start begins with empty recent, favorite and sandbox lists.
		Cache.recentVideoList = new ArrayList<>();
		Cache.favoriteVideoList = new ArrayList<>();
		Cache.sandboxViewList = new ArrayList<>();
		font = Typeface.createFromAsset(getAssets(), "font/opensans_bold.ttf");

		try {
			ApplicationInfo info = getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			// Bundle.getBoolean returns false when the key is absent. If the package lookup fails,
			// enableLogging keeps its false default, so the non-debug tree is planted.
			enableLogging = info.metaData.getBoolean("com.bralanix.activity.enableLogging");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		if (enableLogging) {
			Timber.plant(new Timber.DebugTree());
		} else {
			Timber.plant(new CrashReportingTree());
		}

		initImageLoader(getApplicationContext());
		initializeGoogleAnalytics();
	}

	/*
	 * Returns instance of Video Cast Manager Class
	 */
	public static VideoCastManager getCastManager(Context context) {
		Class<?> cls = VideoCastControllerActivity.class;
		// The manager is built only on the first call. Later calls reuse it but still point it at
		// the caller's context and re-enable stop-on-disconnect.
		if (null == castManager) {
			String applicationId = "YOUR_CAST_APP_ID";
			castManager = VideoCastManager.initialize(context, applicationId, cls, null);
			castManager.enableFeatures(7);
		}
		castManager.setContext(context);
		castManager.setStopOnDisconnect(true);
		return castManager;
	}

	/**
	 * This Class Disables Logging in Release Builds
	 * 
	 */
	private static class CrashReportingTree extends Timber.HollowTree {
		/**
		 * This body is empty, and the other three overrides all funnel into it; the error variants
		 * add an "ERROR: " prefix and drop the throwable. As a result, none of these calls writes
		 * anything.
		 */
		@Override
		public void i(String message, Object... args) {

		}

		@Override
		public void i(Throwable t, String message, Object... args) {
			i(message, args);
		}

		@Override
		public void e(String message, Object... args) {
			i("ERROR: " + message, args);
		}

		@Override
		public void e(Throwable t, String message, Object... args) {
			e(message, args);
		}
	}

	/**
	 * Method to Initialize Image Loader API with default parameters
	 * 
	 * @param context
	 */
	public static void initImageLoader(Context context) {
		// Decode threads run at priority NORM_PRIORITY - 2, which is 3. The memory cache keeps one
		// size per image, and disk files are named by MD5 hash. LIFO order loads the most recently
		// requested images first.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).threadPriority(Thread.NORM_PRIORITY - 2).denyCacheImageMultipleSizesInMemory()
				.discCacheFileNameGenerator(new Md5FileNameGenerator()).tasksProcessingOrder(QueueProcessingType.LIFO).build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * Method to initialize Google Analytics
	 */
	private void initializeGoogleAnalytics() {
		googleAnalytics = GoogleAnalytics.getInstance(this);
		tracker = googleAnalytics.getTracker("YOUR_GA_TRACKING_ID");
		// Dispatch hits to Analytics servers every 60 seconds
		GAServiceManager.getInstance().setLocalDispatchPeriod(Constants.GA_DISPATCH_PERIOD);
		// With dry run off, hits are actually sent to Analytics rather than only logged locally.
		googleAnalytics.setDryRun(false);
	}

	public Typeface getFont() {
		return font;
	}

	/*
	 * returns instance of Google Tracker
	 */
	public Tracker getGaTracker() {
		if (null == tracker) {
			initializeGoogleAnalytics();
		}
		return tracker;
	}

	/*
	 * returns instance of Google Analytics
	 */
	public GoogleAnalytics getGaInstance() {
		return googleAnalytics;
	}

}

/*
 * Launch screen that starts crash reporting and locks phones to portrait. On every resume it loads
 * the saved login flag, user email and token from private shared preferences into Cache. It then
 * opens TabActivity or LoginActivity and finishes itself, so Back never returns to it.
 */
package com.bralanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Window;

import com.crashlytics.android.Crashlytics;
import com.bralanix.R;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.DeviceUtility;

/**
 * Activity to display initial screen before displaying other activity
 * 
 */
public class SplashActivity extends Activity {
	private static final long SPLASH_DELAY = 1000;
	 private static final String KEY_BUGSENSE = "YOUR_BUGSENSE_KEY";
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		if (!DeviceUtility.isTablet(context)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		context = this;
		SharedPreferences sharedPref = context.getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		// All three keys fall back to the text of the loggedin string resource when absent, so a
		// fresh install gets that text as its email and token.
		final String defaultValue = getResources().getString(R.string.loggedin);
		final String loggedin = sharedPref.getString(getString(R.string.loggedin), defaultValue);
		Cache.currentUserEmail = sharedPref.getString(getString(R.string.userEmail), defaultValue);
		Cache.token = sharedPref.getString(getString(R.string.token), defaultValue);

		// Only the exact stored string "true" counts as logged in; any other value leads to the
		// login screen.
		if (loggedin.equals("true")) {
			startActivity(new Intent(context, TabActivity.class));
			finish();
		} else {
			startActivity(new Intent(context, LoginActivity.class));
			finish();
		}
	}
}

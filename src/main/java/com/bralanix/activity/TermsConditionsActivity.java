package com.bralanix.activity;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.Fields;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bralanix.R;
import com.bralanix.model.TermsConditionResponse;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

/**
 * Screen that fetches the terms text from the server and shows it as HTML, with a full-screen
 * progress overlay while it loads.
 */
public class TermsConditionsActivity extends FragmentActivity {

	// Layout
	private LinearLayout termsLayout;
	private transient Button customProgressBar;
	private transient RelativeLayout layoutProgressBar;

	// Text view
	private TextView termsConditions;

	// Asyntask
	private TermsLoadingTask termsLoadingTask;

	// Animation
	private transient Animation animation;

	// GA Tracker
	private Tracker tracker;

	// Models
	private TermsConditionResponse termsConditionResponse;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_terms_and_conditiion);
		initUI();
	}

	/**
	 * Method is used to initialize UI components.
	 */
	public void initUI() {

		// The tracker comes from the application object, so this cast requires the app to run as
		// QitApp.
		tracker = ((QitApp) TermsConditionsActivity.this.getApplication())
				.getGaTracker();

		// Set screen name for GA.
		tracker.set(Fields.SCREEN_NAME, "TermsAndCondition_Android");

		// Lock orientation in portrait for handhelds devices.
		if (!DeviceUtility.isTablet(TermsConditionsActivity.this))
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		// Code for change the font of action bar title only.
		SpannableString spannablerText = new SpannableString(getResources()
				.getString(R.string.text_terms_of_services));
		// The span runs from 0 to the text length, so the app font covers the whole title.
		spannablerText.setSpan(((QitApp) this.getApplication()).getFont(), 0,
				spannablerText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

		// Actionbar customization.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(spannablerText);

		// Findview
		termsConditions = (TextView) findViewById(R.id.termsConditions);

		// Loading views.
		termsLayout = (LinearLayout) findViewById(R.id.termsLayout);
		customProgressBar = (Button) findViewById(R.id.customProgress);
		animation = AnimationUtils.loadAnimation(
				TermsConditionsActivity.this, R.anim.progress_bar_animation);
		layoutProgressBar = (RelativeLayout) findViewById(R.id.layoutProgressBar);

		// Delay to render UI.
		final Handler handler = new Handler();
		final Context activity = TermsConditionsActivity.this;

		// The network check and the loading start 500 ms after initUI, so the layout is drawn
		// first. The runnable keeps the activity referenced until it fires.
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Check whether user is connected to internet or not.
				if (NetworkUtility.getInstance(activity).isNetworkAvailable()) {
					showLoadingDialog();
					termsLoadingTask = new TermsLoadingTask();
					termsLoadingTask.execute();
				} else {
					// With no network the task is never created, so termsLoadingTask stays null
					// and the terms layout keeps its layout-defined visibility.
					AlertDialogHelper.displayAlert(activity, getResources()
							.getString(R.string.error_msg_no_internet), 0);
				}
			}
		}, 500);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Send screen view to GA.
		tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * To show custom progress bar while loading the terms and conditions.
	 */
	public void showLoadingDialog() {
		// Start animation.
		layoutProgressBar.setVisibility(View.VISIBLE);
		// Returning true consumes every touch on the overlay, so views beneath it cannot be tapped
		// while loading.
		layoutProgressBar.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		// The same Animation instance is reused on each show; hideLoadingDialog clears it from the
		// button.
		customProgressBar.startAnimation(animation);
	}

	/**
	 * This method is used to hide progress bar.
	 */
	public void hideLoadingDialog() {
		// Hide Loading view and stop animation.
		layoutProgressBar.setVisibility(View.GONE);
		customProgressBar.clearAnimation();
	}

	// Actionbar home icon click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// The home arrow takes the same path as the back key, including its exit transition.
			onBackPressed();
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

	// Call super class to perform back press operation.
	@Override
	public void onBackPressed() {
		// Calling finish() after super closes the activity even when super only pops a fragment
		// back stack entry; the transition set in between replaces the default exit animation.
		super.onBackPressed();
		// Animation on finishing the activity.
		overridePendingTransition(R.anim.hold, R.anim.slide_out_down);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The overlay is hidden on every pause, whether or not the task is still running.
		hideLoadingDialog();

		// Cancel the task if it is not running.
		if (termsLoadingTask != null
				&& termsLoadingTask.getStatus() != AsyncTask.Status.RUNNING) {
			termsLoadingTask.cancel(true);
			Timber.d("VIDEO DETAIL TASK Cancelled.");
		}
	}

	/**
	 * Task to load the terms and conditions.
	 */
	public class TermsLoadingTask extends
			AsyncTask<Void, String, Boolean> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Method is used to get the terms and conditions in the background.
		 */
		@Override
		protected Boolean doInBackground(Void... params) {
			// The result is true only when a response arrived and its status is the string "true";
			// any other status, or a null response, gives false.
			boolean isTermsLoaded = false;
			try {
				termsConditionResponse = ApiCall.getTermsAndConditions();

				if (termsConditionResponse != null
						&& termsConditionResponse.getStatus().equals("true")) {
					isTermsLoaded = true;
				} else {
					isTermsLoaded = false;
				}
			} catch (ConnectTimeoutException e) {
				// Only a connect timeout is caught here; it is logged and counted as not loaded.
				Timber.e(e.getMessage().toString());
				isTermsLoaded = false;
			}
			return isTermsLoaded;
		}

		@Override
		protected void onPostExecute(Boolean isTermsLoaded) {
			super.onPostExecute(isTermsLoaded);
			// This runs on the UI thread, so views are touched directly. The layout is shown even
			// on failure, which leaves the text view empty.
			hideLoadingDialog();
			termsLayout.setVisibility(View.VISIBLE);
			// The response is read from the activity field set in doInBackground, and its data is
			// parsed as HTML.
			if (isTermsLoaded)
				termsConditions.setText(Html.fromHtml(termsConditionResponse
						.getData()));
		}
	}
}

/*
 * Screen that shows the engagement guide or the notes for the current video, passed in as HTML
 * through the launching intent. initUI reads the title and role extras and locks phones to
 * portrait. onResume picks the header and empty-state texts by role, then either renders the
 * questions extra or shows the empty message when that extra is an empty string. Back, from either
 * the key or the up button, finishes with a slide-out animation.
 */
package com.bralanix.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.widget.TextView;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bralanix.R;
import com.bralanix.utilities.DeviceUtility;

import timber.log.Timber;

public class EngagementGuideActivity extends Activity {

	private Context context;
	private String role;
	private TextView questions, emptyTextView, header;
	/**
	 * Role value marking an expert; any other role gets the notes texts.
	 */
	private static final String EXPERT = "1";
	private Tracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_activity_engagement_guide);
		initUI();
	}

	public void initUI() {
		context = this;
		questions = (TextView) findViewById(R.id.questions);
		emptyTextView = (TextView) findViewById(R.id.emptyTextView);
		header = (TextView) findViewById(R.id.header);
		tracker = ((QitApp) getApplication()).getGaTracker();

		// Tablets keep free rotation; every other device is fixed to portrait.
		if (!DeviceUtility.isTablet(context)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// getting intent data
		final Intent intent = getIntent();
		String currentVideoTitl = "";
		if (intent == null) {
			currentVideoTitl = "";

		} else {
			currentVideoTitl = intent.getStringExtra("currentVideoTitle");
			role = intent.getStringExtra("role");
		}
		
		Timber.i("Title : "+currentVideoTitl);
		Timber.i("Role : "+role);
		
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setDisplayShowTitleEnabled(true);
		getActionBar().setTitle(currentVideoTitl);
	}

	@Override
	protected void onStart() {
		super.onStart();
		tracker.set("&cd","EngagementGuide_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (role.equals(EXPERT)) {
			header.setText(getString(R.string.text_engagement_guide));
			emptyTextView.setText(getString(R.string.empty_engagement_guide));
		} else {
			header.setText(getString(R.string.text_notes));
			emptyTextView.setText(R.string.empty_notes);
		}

		if (getIntent().getStringExtra("questions").equals("")) {
			questions.setVisibility(android.view.View.GONE);
			emptyTextView.setVisibility(android.view.View.VISIBLE);
		} else {
			// The extra is parsed as HTML, so tags inside it are rendered as formatting instead of
			// shown as text.
			questions.setText(Html.fromHtml((getIntent().getStringExtra("questions"))));
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide animations apply to the transition started by super.onBackPressed; finish then
		// ends the activity.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
}

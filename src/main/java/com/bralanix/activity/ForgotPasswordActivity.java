/*
 * Shows a screen where the user enters an email to request a password reset. The reset button
 * checks that the field is not blank and that a network is available, then starts a
 * ResetPasswordTask. That task shows a blocking progress dialog, calls ApiCall.resetPassword on a
 * background thread, and stores the reply in the shared forgotPasswordResponse field.
 * onPostExecute then reads that field and shows either an invalid-email alert or a success dialog
 * whose Ok button closes the screen. onPause cancels a running task, and the analytics tracker
 * records a screen view in onStart and an event on each request.
 */
package com.bralanix.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.bralanix.R;
import com.bralanix.model.ForgotPasswordResponse;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;

import org.apache.http.conn.ConnectTimeoutException;

import timber.log.Timber;

/**
 * Activity to display forgot password section
 * 
 */
public class ForgotPasswordActivity extends Activity {
	private EditText emailAdd;
	private Button resetPassword;
	/**
	 * Written by doInBackground on the worker thread and read in onPostExecute on the UI thread.
	 * It is only read when the task returned true, which means this run stored a non-null reply.
	 */
	private ForgotPasswordResponse forgotPasswordResponse;
	/**
	 * Holds the most recent task, which isTaskRunning and onPause inspect.
	 */
	private ResetPasswordTask resetPasswordTask;
	private TextView cancel;
	private Context context;
	private Tracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_forgot_password);
		initUI();
	}

	/**
	 * method to initialize ui
	 */
	public void initUI() {
		context = this;
		// getGaTracker creates the analytics tracker if it is still null, so tracker is never left
		// unset here.
		tracker = ((QitApp) getApplication()).getGaTracker();

		// Phones are locked to portrait, while tablets keep free rotation.
		if (!DeviceUtility.isTablet(context)) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		emailAdd = (EditText) findViewById(R.id.email);
		resetPassword = (Button) findViewById(R.id.resetPassword);
		resetPassword.setTypeface(((QitApp) getApplication()).getFont(), Typeface.BOLD);
		cancel = (TextView) findViewById(R.id.cancel);
		setListeners();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// The screen name is set before the hit is sent, so the app-view hit below is credited to
		// this screen.
		tracker.set("&cd", "ForgotPassword_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	/**
	 * Method to set listeners on ui elements
	 */
	public void setListeners() {
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// onBackPressed finishes the activity with a slide animation; hideKeyBoard then
				// uses the email field's window token.
				onBackPressed();
				hideKeyBoard();
			}
		});
		resetPassword.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Input is trimmed first, so "   " has length 0 and shows a field error instead of
				// sending a request.
				if (emailAdd.getText().toString().trim().length() == 0) {
					emailAdd.setError(getString(R.string.alert_missing_email));
				} else {
					// A still-running earlier request is cancelled, so only the newly started task
					// delivers a result.
					if (isTaskRunning()) {
						resetPasswordTask.cancel(true);
					}
					if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
						startNewTask();
						// The event is recorded only when a request is actually started.
						tracker.send(MapBuilder.createEvent("ui_action", "button_press", "reset_password_button", null).build());
					} else {
						AlertDialogHelper.displayAlert(context, getResources().getString(R.string.error_msg_no_internet), Toast.LENGTH_SHORT);
					}
				}

			}
		});
	}

	/**
	 * Method to hide the keyboard
	 */
	public void hideKeyBoard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(emailAdd.getWindowToken(), 0);
	}

	/**
	 * Method to display Alert of successful email sent
	 * 
	 * @param context
	 * @param message
	 */
	public void displayAlert(Context context, String message) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(message);
		alertDialogBuilder.setTitle(getString(R.string.text_reset_password));
		// With cancelable set to false, Back and outside taps cannot close the dialog; only Ok
		// does, and Ok also leaves the screen.
		alertDialogBuilder.setCancelable(false).setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				onBackPressed();
				hideKeyBoard();
			}
		});
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onBackPressed()
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the exit animation for the finish triggered by the back press.
		overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Activity#onPause()
	 */
	@Override
	protected void onPause() {
		super.onPause();
		// Pausing cancels the request, so no result is delivered to a screen that is no longer in
		// front, and closes its wait dialog.
		if (isTaskRunning()) {
			resetPasswordTask.cancel(true);
			resetPasswordTask.dialog.dismiss();
		}
	}

	/**
	 * method to start call to reset password
	 */
	public void startNewTask() {
		// A fresh task is created on every call because an AsyncTask instance can be executed only
		// once.
		resetPasswordTask = new ResetPasswordTask();
		resetPasswordTask.execute();

	}

	/**
	 * to check whether task is running or not
	 */
	public boolean isTaskRunning() {
		// Only RUNNING counts, so a task that is PENDING or FINISHED is treated as not running.
		return (resetPasswordTask != null && resetPasswordTask.getStatus() == AsyncTask.Status.RUNNING);
	}

	/**
	 * Class to do task in background
	 * 
	 */
	public class ResetPasswordTask extends AsyncTask<Void, String, Boolean> {
		ProgressDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The dialog is not cancelable, which blocks further input until onPostExecute, or
			// onPause when it cancels the task, dismisses it.
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// flag is true only when the call returned a non-null reply. It is false when there is
			// no network, when the reply is null, or when any exception is thrown, including a
			// connect timeout.
			boolean flag;
			if (!NetworkUtility.getInstance(context).isNetworkAvailable()) {
				flag = false;
			} else {
				try {
					Timber.d(emailAdd.getText().toString().trim());
					// The email is trimmed the same way as in the blank check in setListeners.
					forgotPasswordResponse = ApiCall.resetPassword(emailAdd.getText().toString().trim());
					if (forgotPasswordResponse != null) {
						flag = true;
					} else {
						flag = false;
					}

				} catch (final ConnectTimeoutException e) {
					flag = false;
				} catch (final Exception e) {
					flag = false;
				}
			}

			return flag;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				dialog.dismiss();
				// A status of "false" is a server-side rejection. The alert appears only if the
				// error message is non-empty, so a rejection with an empty message shows nothing.
				// Any other status counts as success.
				if (forgotPasswordResponse.getStatus().equals("false")) {
					if (!forgotPasswordResponse.getError().getMessage().equals("")) {
						Timber.d(forgotPasswordResponse.getError().getMessage().toString());
						AlertDialogHelper.displayAlert(context, getString(R.string.alert_invalid_email), Toast.LENGTH_SHORT);
					}
				} else {
					displayAlert(context, getResources().getString(R.string.msg_reset_link));
				}
			} else {
				dialog.dismiss();
				// Every failure kind (no network, timeout, null reply, or exception) ends in this
				// same no-internet toast.
				Toast.makeText(context, getString(R.string.error_msg_no_internet), Toast.LENGTH_LONG).show();
			}
		}

	}
}

/*
 * Runs the sign-in screen through three paths that each end by saving a token and opening
 * TabActivity. The first is email and password through LoginTask. The second opens a Facebook
 * session, fetches the "me" graph user, then calls the backend in an inline task. The third
 * connects PlusClient, fetches an OAuth token and user id in TokenLoadingTask, then calls the
 * backend in GoogleLoginTask. The fields accountName, personName, userId and sAccessToken carry
 * data between the Google callbacks in that order. The shared non-cancelable progressDialog is
 * shown at the start of both social paths and dismissed in their end branches.
 */
package com.bralanix.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.PlusClient;
import com.google.android.gms.plus.model.people.Person;
import com.bralanix.R;
import com.bralanix.model.BaseUser;
import com.bralanix.utilities.AlertDialogHelper;
import com.bralanix.utilities.ApiCall;
import com.bralanix.utilities.Cache;
import com.bralanix.utilities.Constants;
import com.bralanix.utilities.DeviceUtility;
import com.bralanix.utilities.NetworkUtility;
import com.bralanix.utilities.ResultTypes;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.conn.ConnectTimeoutException;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * The activity is itself the PlusClient connection listener and failure listener, so Play services
 * results arrive in onConnected and onConnectionFailed below.
 */
public class LoginActivity extends Activity implements
		GooglePlayServicesClient.OnConnectionFailedListener, GooglePlayServicesClient.ConnectionCallbacks {
	
	/**
	 * Holds the latest password-login task. authLogin cancels it before starting a new one, and
	 * onPause cancels it.
	 */
	private LoginTask loginTask;
	private Context context;
	private Button login;
	private Button loginWithGoogle;
	private Button loginWithFacebook;
	private TextView forgotPassword;
	private TextView signUp;
	private EditText userName, password;
	/**
	 * Written by LoginTask on its worker thread and read in its onPostExecute to choose between
	 * the server's error text and the generic message.
	 */
	private BaseUser response;
	private SharedPreferences sharedPref;
	private Tracker tracker;
	/**
	 * Shared by the Facebook and Google flows. It cannot be cancelled by the user, so every end
	 * branch of those flows must call dismiss.
	 */
	private ProgressDialog progressDialog;
	private TokenLoadingTask tokenLoadingTask;
	private GoogleLoginTask googleLoginTask;

	/**
	 * Used both for Play services resolution and for the recoverable-auth consent intent.
	 * onActivityResult reconnects PlusClient when this request returns RESULT_OK.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	private static final String[] SCOPES = { "https://www.googleapis.com/auth/plus.me",
			"https://www.googleapis.com/auth/plus.login" };
	/**
	 * Keeps the last failed connection result and is reset to null after a successful resolution.
	 */
	private ConnectionResult mConnectionResult;

	private PlusClient plusClient;
	/**
	 * accountName and personName are set in onConnected, and userId in TokenLoadingTask.
	 * GoogleLoginTask reads all of them later, and email is set in the Facebook callback.
	 */
	private String accountName, personName, userId, email;
	private String sAccessToken;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_login);
		initUI();
	}

	public void initUI() {
		// Must be set first, because the progress dialog and every alert below are built from this
		// context.
		context = this;
		tracker = ((QitApp) getApplication()).getGaTracker();
		
		// Phones are locked to portrait, while tablets keep free rotation.
		if(!DeviceUtility.isTablet(context)){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		plusClient = new PlusClient.Builder(this, this, this).setScopes(SCOPES)
				.build();

		progressDialog = new ProgressDialog(context);
		// Not cancelable, so only code paths can close it.
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Loading...");

		userName = (EditText) findViewById(R.id.username);
		password = (EditText) findViewById(R.id.password);
		login = (Button) findViewById(R.id.login);
		loginWithFacebook = (Button) findViewById(R.id.loginWithFacebook);
		loginWithGoogle = (Button) findViewById(R.id.loginWithGoogle);
		forgotPassword = (TextView) findViewById(R.id.forgotPassword);
		signUp = (TextView) findViewById(R.id.signup);

		// email address keyboard for the username field.
		userName.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		// The same private preferences file receives the login flag, token and email written by
		// the login tasks.
		sharedPref = getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		
		//if user is already logged in, get the saved user email.
		String defaultUserEmail = getResources().getString(R.string.loggedin);
		// When no email has been saved, the cached email falls back to the text of the loggedin
		// string resource. That same resource name is used elsewhere as the key of the login flag.
		Cache.currentUserEmail = sharedPref.getString(getString(R.string.userEmail), defaultUserEmail);

		login.setTypeface(((QitApp) getApplication()).getFont(),
				Typeface.BOLD);
		loginWithFacebook.setTypeface(
				((QitApp) getApplication()).getFont(), Typeface.BOLD);
		loginWithGoogle.setTypeface(
				((QitApp) getApplication()).getFont(), Typeface.BOLD);

		setListeners();
	}

	/** set listener for all the views **/
	public void setListeners() {

		password.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Pressing Done on the password field runs the same validation as the login
				// button. Returning false leaves the event unconsumed, so default editor handling
				// still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					authLogin();
				}
				return false;
			}
		});

		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				hideKeyboard();
				authLogin();
			}
		});
		loginWithFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Checks connectivity up front, so the Facebook session is never opened while
				// offline.
				if (NetworkUtility.getInstance(context).isNetworkAvailable()) {

					facebookLogin();
				}else{
					//show some alert dialog.
					AlertDialogHelper.displayAlert(context, getResources().getString(R.string.error_msg_no_internet), 0);
				}
			}
		});
		loginWithGoogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
					
					tracker.send(MapBuilder.createEvent("ui_action", "button_press",
							"google_login_button", null).build());
					progressDialog.show();
					// Acts as a toggle. When not connected, connect() leads to onConnected or
					// onConnectionFailed. When already connected, the press clears the default
					// account, disconnects and closes the dialog without logging in.
					if (!plusClient.isConnected()) {
						Timber.i("not connected");
						plusClient.connect();
					} else if (plusClient.isConnected()) {
						plusClient.clearDefaultAccount();
						plusClient.disconnect();
						progressDialog.dismiss();
					}
				}else{
					//show some alert dialog.
					AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet), 0);
				}
			}
		});
		forgotPassword.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(context, ForgotPasswordActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				hideKeyboard();
			}
		});
		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				startActivity(new Intent(context, SignUpActivity.class));
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				hideKeyboard();
			}
		});
	}

	public void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any view in the window supplies a usable token, so the forgot-password view serves here.
		imm.hideSoftInputFromWindow(forgotPassword.getWindowToken(), 0);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Setting the screen name on the tracker tags every later hit from this tracker, including
		// the screen view sent next.
		tracker.set("&cd", "Login_Android");

		// MapBuilder.createAppView() builds a screenview type
		tracker.send(MapBuilder.createAppView().build());
	}

	private void authLogin() {

		// Checks run in order: both fields empty, then username, then password. Whitespace-only
		// input counts as empty. For example, "  " with "x" shows only the missing-username alert.
		// The trim applies only to these checks, and the task sends the raw text.
		if (userName.getText().toString().trim().length() == 0
				&& password.getText().toString().trim().length() == 0) {
			
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_username_password), 0);
		}else if(userName.getText().toString().trim().length() == 0){
			
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_username), 0);
			
		}
		else if (password.getText().toString().trim().length() == 0) {

			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_passord), 0);
		}else{
			
			try {
				if (NetworkUtility.getInstance(context).isNetworkAvailable()) {

					tracker.send(MapBuilder.createEvent("ui_action", "button_press",
							"normal_login_button", null).build());
					// Cancelling any running task first keeps at most one login request whose
					// result is acted on.
					if (isTaskRunning()) {
						loginTask.cancel(true);
					}
					startNewTask();
				}
				else {
					//show some alert dialog.
					AlertDialogHelper.displayAlert(context,getResources().getString(R.string.networkCheck), 0);
				}
			} catch (Exception ex) {

				Timber.e(ex.getMessage().toString());
			}
		}	
	}

	
	/** Start new task **/
	public void startNewTask() {
		loginTask = new LoginTask();
		loginTask.execute();
	}
	
	/**
	 * Check whether AsyncTask is running
	 */
	public boolean isTaskRunning() {
		// True while the task is PENDING or RUNNING, and false when no task has been created yet.
		return (loginTask != null && loginTask.getStatus() != AsyncTask.Status.FINISHED);
	}

	private void saveUserName(String userName) {
		SharedPreferences.Editor editor = sharedPref.edit();
		// Stores the name under the literal key "userName" and removes any stored "password" entry
		// in the same edit.
		editor.putString("userName", userName);
		editor.remove("password");
		editor.apply();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		// The settings item is consumed without any action.
		case R.id.action_setting:
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	

	/**
	 * Sends the Google id, account name, access token and display name gathered earlier to the
	 * backend. Success needs a status of exactly "true", case-sensitive, unlike LoginTask.
	 */
	public class GoogleLoginTask extends AsyncTask<Void, String, ResultTypes>{
		
		private BaseUser user;

		@Override
		protected ResultTypes doInBackground(Void... params) {
			
			ResultTypes result = null;
			try {
				user = ApiCall.loginWithGoogle(userId,accountName,sAccessToken,personName);
				if (user == null) {
					result = ResultTypes.SERVER_ERROR;
				} else {
					Timber.i("Google Login Api Call : " + user.getStatus());
					if (user.getStatus().equals("true")) {
						
						result = ResultTypes.SUCCESS;
					} else {
						
						result = ResultTypes.SERVER_ERROR;
					}
				}
			} catch (ConnectTimeoutException ex) {
				Timber.e(ex.getMessage().toString());
				result = ResultTypes.CONNECTION_TIMEOUT_ERROR;

			}
			return result;
		}
		
		@Override
		protected void onPostExecute(ResultTypes result) {
			super.onPostExecute(result);
			// Dismissing before the switch closes the shared dialog for every outcome.
			progressDialog.dismiss();

			Intent intent;
			switch (result) {
			case SUCCESS:
				Cache.currentUserEmail = accountName;
				Cache.token = user.getData().getToken();
				Timber.i("current user email : " + Cache.currentUserEmail);
				SharedPreferences.Editor editor = sharedPref.edit();
				// Writes the login flag, Cache.currentUser as the user id, the email and the
				// token. commit() writes synchronously before the next screen starts.
				editor.putString(getString(R.string.loggedin),"true");
				editor.putString(getString(R.string.userId),Cache.currentUser);
				editor.putString(getString(R.string.userEmail),Cache.currentUserEmail);
				editor.putString(getString(R.string.token),Cache.token);
				editor.commit();
				intent = new Intent(context, TabActivity.class);
				// CLEAR_TASK with NEW_TASK empties the back stack, so Back from TabActivity does
				// not return to this screen.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				break;
			case SERVER_ERROR:
				// A SERVER_ERROR with a null user means the call returned nothing, so a generic
				// message is shown. Otherwise the server's own error message is shown.
				if (user == null) {
					AlertDialogHelper.displayAlert(context, "Error in getting data.", 0);
				} else {
					AlertDialogHelper.displayAlert(context, user.getError().getMessage(),0);
				}
				break;
			case CONNECTION_TIMEOUT_ERROR:
					AlertDialogHelper.displayAlert(context, "Connection Timeout.",0);
				break;
			default:
				break;
			}
		}
	}
	
	
	/**
	 * Password login with its own progress dialog, created in onPreExecute and separate from the
	 * shared one.
	 */
	public class LoginTask extends AsyncTask<Void, String, ResultTypes> {

		ProgressDialog loginProgressDialog;
		@Override
		protected void onPreExecute() {
			
			super.onPreExecute();
			loginProgressDialog = new ProgressDialog(context);
			loginProgressDialog.setCancelable(false);
			loginProgressDialog.setMessage("Please wait...");
			loginProgressDialog.show();
		}

		@Override
		protected ResultTypes doInBackground(Void... params) {

			String name,pass;
			ResultTypes result = null;

			// Connectivity is checked again on the worker thread. Losing the network between click
			// and execution yields NETWORK_ERROR.
			if (!NetworkUtility.getInstance(context).isNetworkAvailable()) {
				return ResultTypes.NETWORK_ERROR;
			}else {

				try {

					name = userName.getText().toString();
					pass = password.getText().toString();
					response = ApiCall.login(name,pass);
					
					if (response == null) {

						result = ResultTypes.SERVER_ERROR;
					}
					else if (response.getStatus().equalsIgnoreCase("true")
							&& response.getData() != null) {

						/** Save username to user default; the password is not kept **/
						saveUserName(name);

						// Only the token and the login flag are saved here. The email key is not
						// updated on this path.
						Cache.token = response.getData().getToken();
						/** save the logged in info permanently. */
						SharedPreferences.Editor editor = sharedPref.edit();
						editor.putString(getString(R.string.loggedin),"true");
						editor.putString(getString(R.string.token),Cache.token);
						editor.commit();
						
						result = ResultTypes.SUCCESS;
					}
					else {
						result = ResultTypes.SERVER_ERROR;
					}

				} catch (ConnectTimeoutException ex) {
					
					result = ResultTypes.CONNECTION_TIMEOUT_ERROR;
				} catch (Exception ex) { 
					
					Timber.e(ex.toString());
					result = ResultTypes.SERVER_ERROR;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultTypes result) {
			super.onPostExecute(result);
				loginProgressDialog.dismiss();
			Intent intent;
			
			switch (result) {
			case SUCCESS:
				
					intent = new Intent(context, TabActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;

			case SERVER_ERROR:
				// A null response reuses the no-internet message, since there is no server error
				// text to show.
				if (response == null) {
					
					AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet),0);
				}else{
					AlertDialogHelper.displayAlert(context,response.getError().getMessage(),0);
				}
				break;
				
			case NETWORK_ERROR:
				AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet),0);
				break;

			case CONNECTION_TIMEOUT_ERROR:
				
				AlertDialogHelper.displayAlert(context,getString(R.string.error_connection_timeout),0);
				break;

			default:
				break;
			}
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		Timber.d("onPause.");
		// Cancelling means AsyncTask skips onPostExecute, so the task's own dialog is dismissed
		// here instead.
		if(isTaskRunning()){
			loginTask.cancel(true);
			loginTask.loginProgressDialog.dismiss();
			Timber.d("Task Cancelled.");
		}
	}
	
	@Override
	public void onBackPressed(){
		super.onBackPressed();
		finish();
	}
	
	// facebook login code.
	public void facebookLogin() {
		
		// Requests only the "email" read permission. A new Session becomes the active one on each
		// press, so earlier session state is not reused.
		tracker.send(MapBuilder
				.createEvent("ui_action", "button_press",
						"facebook_login_button", null).build());
		
		progressDialog.show();
							
		List<String> permissions = new ArrayList<String>();
		permissions.add("email");

		// start Facebook Login
		Session.StatusCallback callback = new SessionStatusCallback();
		Session session = new Session(this);
		Session.setActiveSession(session);

		// A session with a cached token, or one neither opened nor closed, is opened for read with
		// the callback. Any other state goes through openActiveSession with the login UI allowed.
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			Timber.i("created");
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(callback).setPermissions(permissions));
		} else if (!session.isOpened() && !session.isClosed()) {
			Timber.i("not opened");
			session.openForRead(new Session.OpenRequest(this)
					.setCallback(callback).setPermissions(permissions));
		} else {
			Timber.i("opened");
			Session.openActiveSession(this, true, callback);
		}
		session = Session.getActiveSession();
	}

	/**
	 * Facebook session state change handler.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Timber.d("SessionStatusCallback");
			Timber.d("status : " + session.isOpened());
			// Only open sessions move on. Other states are ignored here, and a cancelled login
			// screen closes the dialog in onActivityResult.
			if (session.isOpened()){
				Timber.d("session is open");
				processSessionStatus(session, state, exception);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Timber.d("RESULT CODE : "+resultCode);
		Timber.d("REQUEST CODE : "+requestCode);
		
		// There are three cases. A resolved Play services error reconnects PlusClient, and the
		// disconnect first makes connect start over. Any RESULT_CANCELED closes the shared dialog.
		// Every other result is passed to the active Facebook session, which may then fire
		// SessionStatusCallback.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			mConnectionResult = null;
			plusClient.disconnect();
			plusClient.connect();
		}else{
			try{
				if (resultCode == RESULT_CANCELED) {
					if(progressDialog.isShowing()){
						progressDialog.dismiss();
					}
				}else{
					Session.getActiveSession().onActivityResult(this, requestCode,
						resultCode, data);
				}
			}catch(NullPointerException ex){
				// Reached when there is no active Facebook session to forward the result to.
				Timber.e(ex.getMessage().toString());
			}
	    }
	}

	public void processSessionStatus(final Session session,
			SessionState state, Exception exception) {

		if (session != null && session.isOpened()) {

			// Without the email permission there is nothing to send the backend, so the dialog is
			// closed at the else branch.
			if (session.getPermissions().contains("email")) {
				Request.newMeRequest(session, new Request.GraphUserCallback() {

					@Override
					public void onCompleted(final GraphUser user, Response response) {
						if (user != null) {

							Map<String, Object> userMap = response.getGraphObject().asMap();
							// String.valueOf turns a missing entry into the text "null", so the
							// check below tests the map entry itself rather than this field.
							email = String.valueOf(userMap.get("email"));
							Timber.i("Id : " + user.getId());
							Timber.i("Email : " + email);
							Timber.i("Access Token received.");
							if (userMap.get("email") != null) {
								
								new AsyncTask<String, Void, String>() {
									
								private BaseUser baseUser;
								@Override
								protected String doInBackground(
										String... params) {

									Timber.i("Facebook Login AsyncTask...");
									try {
										// Sends the Facebook user id, email and session access
										// token. The task returns "true" only for a non-null reply
										// whose status is exactly "true". Null, other statuses and
										// any exception give "false".
										baseUser = ApiCall
												.afterFacebookCall(user.getId(),
														email, session
																.getAccessToken().toString());
										if (baseUser != null) {
											if (baseUser.getStatus().equals(
													"true")) {

												Cache.token = baseUser
														.getData().getToken();
												// Saves the same four preference keys as the Google
												// path before returning to the UI thread.
												Cache.currentUserEmail = email;
												Timber.i("Current user email : "+ Cache.currentUserEmail);
												SharedPreferences.Editor editor = sharedPref.edit();
												editor.putString(getString(R.string.loggedin),"true");
												editor.putString(getString(R.string.userId),Cache.currentUser);
												editor.putString(getString(R.string.userEmail),Cache.currentUserEmail);
												editor.putString(getString(R.string.token),Cache.token);
												editor.commit();
												
												return "true";
											} else {
												return "false";
											}
										} else {
											return "false";
										}
									} catch (ConnectTimeoutException e) {
										Timber.e(e.getMessage().toString());
									} catch (Exception e) {
										Timber.e(e.toString());
									}
									return "false";
								}

								@Override
								protected void onPostExecute(String result) {

									progressDialog.dismiss();
									Intent intent;
									if (result.equals("true")) {
										
										intent = new Intent(context,TabActivity.class);
										intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(intent);
										overridePendingTransition(R.anim.slide_in_right,R.anim.slide_out_left);
									} else {
										
										// A non-null baseUser on failure holds a server error
										// message to show. Otherwise the generic text is used.
										if(baseUser != null){
											AlertDialogHelper.displayAlert(context,baseUser.getError().getMessage(),0);
										}else{
											AlertDialogHelper.displayAlert(context, "Error in getting data.", 0);
										}
									}

								}
							}.execute();
							
							} else { // if email is not available
								
								// This local session shadows the parameter. Closing it and
								// clearing its token makes the next Facebook attempt start without
								// the session that lacked an email.
								Session session = Session.getActiveSession();
								if (session != null) {
									session.closeAndClearTokenInformation();
								}
								progressDialog.dismiss();
							}
						} // if user
					} // onCompleted
  
				}).executeAsync();
			} else {
				progressDialog.dismiss();
			}
		}
	}

	/*
	 * Google Plus Login
	 */
	@Override
	public void onConnected(Bundle arg0) {

		Timber.i("connected.");
		// Runs after connect() succeeds, either directly or after a resolution. Both the account
		// name and the display name are needed before going on.
		accountName = plusClient.getAccountName();
		Timber.i("Account Name : " + accountName);
		if(plusClient.getCurrentPerson() != null){
			Person googlePerson = plusClient.getCurrentPerson();
			personName = googlePerson.getDisplayName();
			Timber.i("Person Name : " + personName);
		}else{
			// When there is no current person, personName keeps whatever it held before, which is
			// null on the first connection.
			Timber.i("Person Name : " + personName);
		}
		
		if(accountName != null && personName != null){
			if (NetworkUtility.getInstance(context).isNetworkAvailable()) {
				// The connected client is put in Cache before the token fetch starts.
				Cache.plusClient = plusClient;
				tokenLoadingTask = new TokenLoadingTask();
				tokenLoadingTask.execute();
			}else{
				progressDialog.dismiss();
				//show some alert dialog.
				AlertDialogHelper.displayAlert(context,getResources().getString(R.string.error_msg_no_internet), 0);
			}
		}else{
			progressDialog.dismiss();
			AlertDialogHelper.displayAlert(context, "Error in getting data.", 0);
		}
	}

	@Override
	public void onDisconnected() {
		Timber.d("disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Timber.e(connectionResult.toString()+"----"+String.valueOf(connectionResult.hasResolution()));
		// A resolvable failure opens the resolution UI, and its result comes back through
		// onActivityResult. If the intent cannot be sent, connect is simply tried again.
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(this,
						REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				plusClient.connect();
			}
		}
		mConnectionResult = connectionResult;
	}

	// Get Google Plus API token.
	public class TokenLoadingTask extends AsyncTask<Void, Void, String> {
		/**
		 * Set when a consent screen has been launched, so onPostExecute does not report an error
		 * while the user is still answering it.
		 */
		private boolean recovering;

		@Override
		protected String doInBackground(Void... params) {

			try {
				URL url = new URL(Constants.URL_GOOGLE_USER_INFO);
				
				// Fetches an OAuth2 token for the chosen account, then calls the user-info
				// endpoint with it as a Bearer header and reads the JSON "id" into userId.
				sAccessToken = GoogleAuthUtil.getToken(context,accountName, "oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email");
											
				HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
				
				urlConnection.setRequestProperty("Authorization","Bearer "+sAccessToken);
				String content = getStringFromInputStream(urlConnection.getInputStream());
				
				Timber.i("Content : "+content);
				
				if(!TextUtils.isEmpty(content)){
					
					try {
						
						userId = new JSONObject(content).getString("id");
						Timber.i("Id : "+new JSONObject(content).getString("id"));
						
					} catch (JSONException e) {
						
						Timber.e(e.getMessage().toString());
					}
				}
			} catch (IOException transientEx) {
				Timber.e(transientEx.toString());
			} catch (UserRecoverableAuthException e) {
				Timber.e(e.toString());
				recovering = true;
				Intent recover = e.getIntent();
				// After the consent screen returns RESULT_OK, onActivityResult reconnects
				// PlusClient. That runs onConnected and this task again.
				startActivityForResult(recover, REQUEST_CODE_RESOLVE_ERR);
			} catch (GoogleAuthException authEx) {
				Timber.e(authEx.toString());
			}
			// Returns the sAccessToken field, so its value after this run decides whether
			// GoogleLoginTask starts.
			return sAccessToken;
		}

		@Override
		protected void onPostExecute(String token) {
			Timber.i("Access token retrieved:" + (token != null));
			// A token starts the backend login. A null token with no recovery under way closes the
			// dialog and shows an error. During recovery nothing happens until the consent screen
			// returns.
			if (token != null) {
				googleLoginTask = new GoogleLoginTask();
				googleLoginTask.execute();
			} else if (!recovering) {
				progressDialog.dismiss();
				AlertDialogHelper.displayAlert(context, "Error in getting data.", 0);
			}
		}
	};

	/**
	 * Joins lines with no separators, so "{\n\"id\":\"7\"\n}" becomes {"id":"7"}, which JSON
	 * parsing accepts. On a read error it returns whatever was read, and the reader is always
	 * closed.
	 */
	private static String getStringFromInputStream(InputStream is) {
		BufferedReader br = null;
		
		StringBuilder sb = new StringBuilder();
		String line;
		try {
			
			br = new BufferedReader(new InputStreamReader(is));
			while ((line = br.readLine()) != null) {
				sb.append(line);
			}
		} catch (IOException e) {
			Timber.e(e.getMessage().toString());
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					Timber.e(e.getMessage().toString());
				}
			}
		}
		return sb.toString();
	}

}

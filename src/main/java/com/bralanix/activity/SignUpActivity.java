/*
 * Sign-up screen that gets an account token in one of three ways: the form, posted by SignUpTask;
 * Facebook, where an opened Session leads to a Graph "me" request whose id, email and access token
 * go to the server; or Google+, where connecting the PlusClient leads to onConnected, then
 * TokenLoadingTask, then GoogleLoginTask. The Google steps hand accountName, personName,
 * sAccessToken and userId along through fields, so GoogleLoginTask is only started once
 * TokenLoadingTask has finished. Each successful path stores the token and email in Cache and in
 * the private preference file, then opens TabActivity as a fresh task. The shared progressDialog
 * is shown when a social login starts and dismissed where that flow ends.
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
import android.text.TextUtils;
import android.view.KeyEvent;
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
import com.facebook.Session.StatusCallback;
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

public class SignUpActivity extends Activity implements
		GooglePlayServicesClient.OnConnectionFailedListener,
		GooglePlayServicesClient.ConnectionCallbacks {

	private EditText signUpName;
	private EditText signUpEmail;
	private EditText signUpPassword;
	private EditText signUpRetypePassword;
	private Button signUp;
	private Button loginWithFacebook;
	private TextView login;
	private TextView terms;
	private Context context;
	private Tracker tracker;
	private ProgressDialog progressDialog;
	private String email;
	private Button loginWithGoogle;
	private SharedPreferences sharedPref;
	private PlusClient plusClient;
	private GoogleLoginTask googleLoginTask;
	/**
	 * Set to the last failed Play services result, and set back to null once a resolution returns
	 * RESULT_OK.
	 */
	private Object mConnectionResult;
	/**
	 * One request code serves both the Play services connection resolution and the OAuth consent
	 * screen, so both come back through the same branch in onActivityResult.
	 */
	private static final int REQUEST_CODE_RESOLVE_ERR = 9000;
	/**
	 * Scopes the PlusClient asks for when it connects; the later OAuth token request names its own
	 * scope string separately.
	 */
	private static final String[] SCOPES = new String[] {
			"https://www.googleapis.com/auth/plus.me",
			"https://www.googleapis.com/auth/plus.login" };
	/**
	 * Written by TokenLoadingTask and read by GoogleLoginTask, which sends it to the server.
	 */
	private String sAccessToken;
	private String accountName;
	private TokenLoadingTask tokenLoadingTask;
	/**
	 * Google user id parsed from the user info response; stays null if that response is empty or
	 * has no "id".
	 */
	private String userId;
	private String personName;
	private BaseUser signUpResponse;
	private SignUpTask signUpTask;

	/**
	 * Without the onCreate call the tracker, views and listeners would be null, so initUI must run
	 * before the user can press anything.
	 */
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// A window feature has to be requested before setContentView; once content is added, the
		// request throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.layout_activity_signup);
		initUI();
	}

	public void initUI() {
		context = this;
		// Casts the Application, so the app must run as QitApp or this throws ClassCastException.
		tracker = ((QitApp) getApplication()).getGaTracker();
		if (!DeviceUtility.isTablet(context)) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The activity acts as both connection callback and failure listener; nothing connects
		// until the Google button is pressed.
		plusClient = new PlusClient.Builder(this, this, this).setScopes(SCOPES)
				.build();
		// Shared by the Facebook and Google flows; the form flow shows its own dialog in
		// SignUpTask.
		progressDialog = new ProgressDialog(context);
		progressDialog.setMessage("Please Wait...");
		signUpName = (EditText) findViewById(R.id.signUpName);
		signUpName.requestFocus();
		signUpEmail = (EditText) findViewById(R.id.signUpEmail);
		signUpPassword = (EditText) findViewById(R.id.signUpPassword);
		signUpRetypePassword = (EditText) findViewById(R.id.signUpRetypePassword);
		loginWithFacebook = (Button) findViewById(R.id.loginWithFacebook);
		loginWithGoogle = (Button) findViewById(R.id.loginWithGoogle);
		signUp = (Button) findViewById(R.id.signup);
		login = (TextView) findViewById(R.id.textLogin);
		terms = (TextView) findViewById(R.id.terms);
		loginWithFacebook.setTypeface(
				((QitApp) getApplication()).getFont(), Typeface.BOLD);
		loginWithGoogle.setTypeface(
				((QitApp) getApplication()).getFont(), Typeface.BOLD);
		signUp.setTypeface(
				((QitApp) getApplication()).getFont(), Typeface.BOLD);
		// Same file and keys are written by all three login paths, so other screens can read the
		// logged-in state from here.
		sharedPref = context.getSharedPreferences("com.bralanix.PREFERENCE_FILE_KEY", Context.MODE_PRIVATE);
		setListeners();
	}

	@Override
	protected void onStart() {
		super.onStart();
		tracker.set("&cd", "Register_Android");
		tracker.send(MapBuilder.createAppView().build());
	}

	public void setListeners(){
		signUpRetypePassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The Done key on the last field submits just like the button; returning false
				// leaves the event unconsumed, so default handling still runs.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					authSignUp();
				}
				return false;
			}
		});
		
		loginWithFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if(NetworkUtility.getInstance(context).isNetworkAvailable()){
					facebookLogin();
				}else{
					AlertDialogHelper.displayAlert(context,
							getResources().getString(
									R.string.error_msg_no_internet),
									0);
				}
			}
		});

		loginWithGoogle.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if(NetworkUtility.getInstance(context).isNetworkAvailable()){
					tracker.send(MapBuilder.createEvent("ui_action", 
							"button_press", "google_login_button", null).build());
					progressDialog.show();
					// The button toggles: when disconnected it connects, which ends in onConnected
					// or onConnectionFailed; when already connected it clears the default account
					// and disconnects, so the next press connects again from scratch.
					if (!plusClient.isConnected()) {
						Timber.i("not connected");
						plusClient.connect();
					} else if (plusClient.isConnected()) {
						plusClient.clearDefaultAccount();
						plusClient.disconnect();
						progressDialog.dismiss();
					}
				}else{
					AlertDialogHelper.displayAlert(context,
							getResources().getString(
									R.string.error_msg_no_internet),
									0);
				}
			}
		});
		
		login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routes through onBackPressed so leaving this way gets the same slide-out
				// animation and finish.
				onBackPressed();
			}
		});

		signUp.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				authSignUp();
			}
		});
		
		terms.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				tracker.send(MapBuilder.createEvent("ui_action", 
						"button_press", "terms_of_service_button", null).build());
				startActivity(new Intent(context, TermsConditionsActivity.class));
				overridePendingTransition(R.anim.slide_in_up,R.anim.hold );
			}
		});
	}
	
	/**
	 * Checks run in order and only the first failing one is reported, e.g. a name with an empty
	 * email shows the missing-email alert even if both passwords are empty too. Every value is
	 * trimmed, so a password of spaces counts as missing and "abc " matches "abc".
	 */
	private void authSignUp(){
		String name = signUpName.getText().toString().trim();
		String email = signUpEmail.getText().toString().trim();
		String password = signUpPassword.getText().toString().trim();
		String retypedPassword = signUpRetypePassword.getText().toString().trim();

		if (name.length() == 0 && email.length() == 0
				&& password.length() == 0 && retypedPassword.length() == 0) {
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_update_fields),0);
		} else if (name.length() == 0) {
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_name),0);
		} else if (email.length() == 0) {
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_email),0);
		} else if (password.length() == 0) {
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_singup_password),0);
		} else if (retypedPassword.length() == 0) {
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_missing_singup_retype_password),0);
		} else if (!password.equals(retypedPassword)) {
			AlertDialogHelper.displayAlert(context,
					getString(R.string.alert_password_not_matched),0);
		} else {
			// A task still running is cancelled so its onPostExecute never runs and only the
			// newest request can report back.
			if (signUpTask != null && signUpTask.getStatus() != AsyncTask.Status.FINISHED) {
				signUpTask.cancel(true);
			}
			tracker.send(MapBuilder.createEvent("ui_action", 
					"button_press", "signup_button", null).build());
			signUpTask = new SignUpTask();
			signUpTask.execute(name,email,password,retypedPassword);
		}
	}
	
	/**
	 * A new Session is made active on every press so that onActivityResult and the later lookup
	 * reach this one; its callback only acts once the session is open.
	 */
	public void facebookLogin() {
		tracker.send(MapBuilder.createEvent("ui_action", 
				"button_press", "facebook_login_button", null).build());
		progressDialog.show();
		List<String> permissions = new ArrayList<String>();
		// processSessionStatus goes on only if this permission was actually granted.
		permissions.add("email");
		StatusCallback callback = new SessionStatusCallback();
		Session session = new Session(this);
		Session.setActiveSession(session);
		// A new session is either CREATED_TOKEN_LOADED when a cached token exists, or not yet
		// opened; both open for read with the email permission.
		if (session.getState().equals(SessionState.CREATED_TOKEN_LOADED)) {
			Timber.i("created");
			session.openForRead(new Session.OpenRequest(this).setCallback(callback).setPermissions(permissions));
		} else if (!session.isOpened() && !session.isClosed()) {
			Timber.i("not opened");
			session.openForRead(new Session.OpenRequest(this).setCallback(callback).setPermissions(permissions));
		}else{
			Timber.i("opened");
			session = Session.openActiveSession(this, true, callback); 
		}
		session = Session.getActiveSession();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Timber.d("RESULT CODE : " + resultCode);
		Timber.d("REQUEST CODE : " + requestCode);
		// The Play services resolution and the token recovery in TokenLoadingTask share this
		// request code. A successful return connects the client anew, so onConnected runs
		// again even when it was already connected. Any other result goes to the
		// Facebook session, except result code 0, which is only logged.
		if (requestCode == REQUEST_CODE_RESOLVE_ERR && resultCode == RESULT_OK) {
			mConnectionResult = null;
			plusClient.disconnect();
			plusClient.connect();
		}else{
			
			try {
				// Result code 0 is RESULT_CANCELED.
				if (resultCode == 0) {
					Timber.i("Result Code : " + resultCode);
				} else {
					Session.getActiveSession().onActivityResult(this, requestCode, resultCode, data);
				}
			} catch (NullPointerException e) {
				Timber.e(e.getMessage().toString());
			}
		}
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		// Runs after the first connect and after every reconnect from onActivityResult; personName
		// keeps its earlier value when there is no current person.
		accountName = plusClient.getAccountName();
		Timber.i("Account Name : " + accountName);
		if(plusClient.getCurrentPerson() != null){
			Person currentPerson = plusClient.getCurrentPerson();
			personName = currentPerson.getDisplayName();
			Timber.i("Person Name : " + personName);
		}
		if(NetworkUtility.getInstance(context).isNetworkAvailable()){
			// The connected client is stored in Cache so it can be reached outside this activity.
			Cache.plusClient = plusClient;
			// progressDialog stays up while TokenLoadingTask and then GoogleLoginTask run; one of
			// them dismisses it.
			tokenLoadingTask = new TokenLoadingTask();
			tokenLoadingTask.execute();
		}else{
			progressDialog.dismiss();
			AlertDialogHelper.displayAlert(context,
					getResources().getString(
							R.string.error_msg_no_internet),
							0);
		}
	}

	@Override
	public void onDisconnected() {
		Timber.d("disconnected");
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		Timber.e(result.toString() + "----" + result.hasResolution());
		// A resolvable failure opens the resolution screen, and its result comes back under
		// REQUEST_CODE_RESOLVE_ERR. If that intent can't be sent, it just tries to connect again.
		if (result.hasResolution()) {
			try {
				result.startResolutionForResult(this, REQUEST_CODE_RESOLVE_ERR);
			} catch (IntentSender.SendIntentException e) {
				plusClient.connect();
			}
		}
		mConnectionResult = result;
	}

	/**
	 * Called on every session state change; only an opened session goes on, so other states are
	 * ignored here.
	 */
	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			Timber.d("SessionStatusCallback");
			Timber.d("status : " + session.isOpened());
			if (session.isOpened()) {
				Timber.d("session is open");
				processSessionStatus(session, state, exception);
			}
		}
	}

	public void processSessionStatus(final Session session, SessionState state, Exception exception) {
		// Requires an open session that holds the email permission; otherwise the dialog is closed
		// and nothing is requested.
		if (session != null && session.isOpened() && session.getPermissions().contains("email")) {
			Request request = Request.newMeRequest(session, 
					new Request.GraphUserCallback() {
				@Override
				public void onCompleted(GraphUser user, Response response) {
					if (user != null) {
						Map<String, Object> responseMap = response.getGraphObject().asMap();
						// Email is read from the raw Graph map because the request may return
						// without it, for example when the account has no email.
						Object emailValue = responseMap.get("email");
						email = emailValue != null ? emailValue.toString() : null;
						Timber.i("Id : " + user.getId());
						Timber.i("Email : " + email);
						if (responseMap.get("email") != null) {
							// Server call runs off the main thread and returns the strings "true"
							// or "false"; baseUser is kept as a field so onPostExecute can show
							// the server's own error message.
							new AsyncTask<String, Void, String>() {
								BaseUser baseUser;
								@Override
								protected String doInBackground(String... arg0) {
									Timber.i("Facebook Login AsyncTask...");
									try {
										baseUser = ApiCall.afterFacebookCall(user.getId(), 
												email, session.getAccessToken().toString());
										if (baseUser != null) {
											// Server status is compared as the text "true", not as
											// a boolean.
											if (baseUser.getStatus().equals("true")) {
												//Update shared preferences...
												Cache.token = baseUser.getData().getToken();
												Cache.currentUserEmail = email;
												Timber.i("Current User email :" + Cache.currentUserEmail);
												SharedPreferences.Editor editor = sharedPref.edit();
												editor.putString(getString(R.string.loggedin), "true");
												editor.putString(getString(R.string.userId), Cache.currentUser);
												editor.putString(getString(R.string.userEmail), Cache.currentUserEmail);
												editor.putString(getString(R.string.token), Cache.token);
												// commit writes synchronously, which is acceptable
												// here because this runs on the background thread.
												editor.commit();
												Timber.i("tag async task" ,"in api call");
												return "true";
											} else {
												return "false";
											}
										}
										return "false";
									} catch (ConnectTimeoutException e) {
										Timber.i("tag async task in api call");
										Timber.e(e.getMessage().toString());
									} catch (Exception e) {
										Timber.i("in api call" + e.getMessage());
									}
									return "false";
								}

								@Override
								protected void onPostExecute(String result) {
									progressDialog.dismiss();
									if (result.equals("true")) {
										Intent i = new Intent(context, TabActivity.class);
										// CLEAR_TASK only takes effect together with NEW_TASK;
										// together they drop this screen from the back stack, so
										// Back in TabActivity does not return here.
										i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
										i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
										startActivity(i);
										overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
									} else {
										// A non-null baseUser means the server answered without
										// success, so its message is shown; null means the call
										// failed or returned nothing.
										if(baseUser != null)
											AlertDialogHelper
										.displayAlert(
												context,
												baseUser.getError()
														.getMessage(), 0);
										else
											AlertDialogHelper.displayAlert(context, "Error in getting data.", 0);
									}
								}
							}.execute();
						} else {
							// Without an email the token is cleared, so the next attempt opens a
							// new session instead of reusing this grant.
							Session session = Session.getActiveSession();
							if (session != null) {
								// Clear the token information...
								session.closeAndClearTokenInformation();
							}
							progressDialog.dismiss();
						}
					}
				}
			}
					);
			request.executeAsync();
		} else {
			progressDialog.dismiss();
		}
	}

	/**
	 * Posts the Google id, account name, access token and display name collected by the earlier
	 * steps. A null response maps to SERVER_ERROR, status "true" to SUCCESS, any other status to
	 * SIGNUP_ERROR, and a connect timeout to CONNECTION_TIMEOUT_ERROR.
	 */
	public class GoogleLoginTask extends AsyncTask<Void, String, ResultTypes> {

		private BaseUser user;
		@Override
		protected ResultTypes doInBackground(Void... arg0) {
			ResultTypes result;
			try {
				user = ApiCall.loginWithGoogle(userId,
						accountName,sAccessToken,personName);
				if(user != null){
					Timber.i("Google Login Api Call : " + user.getStatus());
					if(user.getStatus().equals("true")){
						result = ResultTypes.SUCCESS;
					}else{
						result = ResultTypes.SIGNUP_ERROR;
					}
				}else{
					result = ResultTypes.SERVER_ERROR;
				}
			} catch (ConnectTimeoutException e) {
				Timber.e(e.getMessage().toString());
				result = ResultTypes.CONNECTION_TIMEOUT_ERROR;
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultTypes result) {
			super.onPostExecute(result);
			progressDialog.dismiss();
			switch(result){
			case SUCCESS:
				//Update shared preferences...
				Cache.currentUserEmail = accountName;
				Cache.token = user.getData().getToken();
				Timber.i("Current User Email : " + Cache.currentUserEmail);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putString(getString(R.string.loggedin), "true");
				editor.putString(getString(R.string.userId), Cache.currentUser);
				editor.putString(getString(R.string.userEmail), Cache.currentUserEmail);
				editor.putString(getString(R.string.token), Cache.token);
				editor.commit();
				
				Intent i = new Intent(context, TabActivity.class);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				break;
			case CONNECTION_TIMEOUT_ERROR:
				AlertDialogHelper.displayAlert(context,
						"Connection Timeout.",0);
				break;
			case SERVER_ERROR:
				AlertDialogHelper.displayAlert(context,
						"Error in getting data.",0);
				break;
			case SIGNUP_ERROR:
				// For SIGNUP_ERROR the user is non-null, since that result is only chosen after a
				// response arrives.
				if(user != null){
					AlertDialogHelper.displayAlert(context, user.getError().getMessage(),
							0);
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Joins lines with no separator, so "{\n\"id\":\"1\"\n}" becomes {"id":"1"}, which still
	 * parses as JSON. On an IOException it returns whatever was read so far, possibly empty, and
	 * the reader is closed either way.
	 */
	private static String getStringFromInputStream(InputStream is) {
		StringBuilder sb = new StringBuilder(); 
		String line; 
		BufferedReader br = null; 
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

	/**
	 * Has to run off the main thread because GoogleAuthUtil.getToken blocks. It gets an OAuth
	 * token for accountName, calls the user info endpoint with it as a Bearer header, and takes
	 * "id" from the JSON into userId.
	 */
	public class TokenLoadingTask extends AsyncTask<Void, Void, String> {
		private boolean recovering;

		@Override
		protected String doInBackground(Void... params) {
			try {
				URL url = new URL(Constants.URL_GOOGLE_USER_INFO);
				// sAccessToken is a field, so if getToken throws, the value from an earlier run
				// stays and is what this method returns.
				sAccessToken = GoogleAuthUtil.getToken(context, accountName,
						"oauth2:https://www.googleapis.com/auth/plus.login https://www.googleapis.com/auth/userinfo.email");
				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setRequestProperty("Authorization", "Bearer " + sAccessToken);
				String content = getStringFromInputStream(urlConnection.getInputStream());
				Timber.i("Content : " + content);
				if (!TextUtils.isEmpty(content)) {
					try {
						userId = new JSONObject(content).getString("id");
						Timber.i("Id : " + new JSONObject(content).getString("id"));
					} catch (JSONException e) {
						Timber.e(e.getMessage().toString());
					}
				}
			} catch (IOException transientEx) {
				// Network or server error
				Timber.e(transientEx.toString());
			} catch (UserRecoverableAuthException e) {
				// Let the user resolve the problem and retry
				Timber.e(e.toString());
				// recovering tells onPostExecute to keep the dialog up; after the user agrees,
				// onActivityResult reconnects, onConnected runs again and a new TokenLoadingTask
				// starts.
				recovering = true;
				Intent recover = e.getIntent();
				startActivityForResult(recover, REQUEST_CODE_RESOLVE_ERR);
			} catch (GoogleAuthException authEx) {
				Timber.e(authEx.toString());
			}
			return sAccessToken;
		}

		@Override
		protected void onPostExecute(String accessToken) {
			Timber.i("Access token retrieved:" + (accessToken != null));
			// Any token starts the server login, even if the id lookup failed and userId is still
			// null.
			if(accessToken != null){
				googleLoginTask = new GoogleLoginTask();
				googleLoginTask.execute();
			} else if (!recovering) {
				progressDialog.dismiss();
				AlertDialogHelper.displayAlert(context, "Error in getting data.", 0);
			}
		}
	}

	public class SignUpTask extends AsyncTask<String, String, ResultTypes> {

		/**
		 * Its own dialog, not progressDialog, so onPause can close exactly the one this task
		 * opened; it is not cancelable, so it blocks further input until dismissed.
		 */
		private ProgressDialog dialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			dialog = new ProgressDialog(context);
			dialog.setCancelable(false);
			dialog.setMessage("Please wait...");
			dialog.show();
		}

		@Override
		protected ResultTypes doInBackground(String... params) {
			ResultTypes result;
			// Checked here as well because this task is reached from both the button and the
			// keyboard Done action.
			if (!NetworkUtility.getInstance(context).isNetworkAvailable()) {
				result = ResultTypes.NETWORK_ERROR;
			}else{
				try{
					Timber.d(params[0].toString());
					Timber.d(params[1].toString());
					// The parameter order name, email, password, retyped password matches the
					// execute call in authSignUp. Any non-null response counts as SUCCESS;
					// onPostExecute then checks its status.
					signUpResponse = ApiCall.signUpUser(params[0].toString(),
							params[1].toString(), params[2].toString(),
							params[3].toString());
					if(signUpResponse != null){
						result = ResultTypes.SUCCESS;
					}else{
						result = ResultTypes.SERVER_ERROR;
					}
				}catch( ConnectTimeoutException e){
					result = ResultTypes.CONNECTION_TIMEOUT_ERROR;
				}catch( Exception e){
					result = ResultTypes.SERVER_ERROR;
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(ResultTypes result) {
			super.onPostExecute(result);
			dialog.dismiss();
			switch(result){
			case SUCCESS:
				// Any status other than the text "false" is treated as success, and the email is
				// taken from the server's data, not from the form.
				if (!signUpResponse.getStatus().equals("false")) {
					// Update shared prefereces...
					Cache.currentUserEmail = signUpResponse.getData().getEmail();
					Cache.token = signUpResponse.getData().getToken();
					Timber.i("Email : " + Cache.currentUserEmail);
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString(getString(R.string.loggedin), "true");
					editor.putString(getString(R.string.userId), Cache.currentUser);
					editor.putString(getString(R.string.userEmail), Cache.currentUserEmail);
					editor.putString(getString(R.string.token), Cache.token);
					editor.commit();

					Intent i = new Intent(context, TabActivity.class);
					i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(i);
				} else {
					// An empty error message shows no alert at all.
					if(!signUpResponse.getError().getMessage().equals("")){
						Timber.d(signUpResponse.getError().getMessage().toString());
						AlertDialogHelper.displayAlert(context,
								signUpResponse.getError().getMessage().toString(), 0);
					}
				}
				break;
			case SERVER_ERROR:
				AlertDialogHelper.displayAlert(context, getString(R.string.error_signup),0);
				break;
			case NETWORK_ERROR:
				AlertDialogHelper.displayAlert(context, getResources().getString(
								R.string.error_msg_no_internet),0);
				break;
			case CONNECTION_TIMEOUT_ERROR:
				AlertDialogHelper.displayAlert(context,
						getString(R.string.error_connection_timeout),0);
				break;
			default:
				break;
			}
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		InputMethodManager imm = (InputMethodManager)getSystemService(
			      Context.INPUT_METHOD_SERVICE);
		// Any view's window token works for this; the login text view is used to hide the keyboard
		// as the screen loses focus.
		imm.hideSoftInputFromWindow(login.getWindowToken(), 0);
		Timber.d("onPause.");
		// Cancelling keeps onPostExecute from opening TabActivity or showing alerts after the
		// screen is left, so its wait dialog is closed here.
		if(signUpTask != null && (signUpTask.getStatus() != AsyncTask.Status.FINISHED)){
			signUpTask.cancel(true);
			signUpTask.dialog.dismiss();
			Timber.d("Task Cancelled.");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The transition is overridden after super so it replaces the default animation for this
		// finish.
		this.overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		finish();
	}
}

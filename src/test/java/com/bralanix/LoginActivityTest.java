package com.bralanix;

import static com.bralanix.AccountScreens.*;
import static com.bralanix.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.TabActivity;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.PlusClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Login screen: email, Facebook and Google log in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	@Before
	public void setUp() throws Exception {
		signedOut();
	}

	@Test
	public void emailLoginOpensTabsAndStoresTheServersToken() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.username, PARENT);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		assertEquals(TabActivity.class.getName(), awaitOutcome(login));
		assertLoggedIn();
		assertFalse("the password is not kept", prefs().getAll().containsValue(PASSWORD));
	}

	/** Leaving the screen cancels the log in; back on it, the wait has ended and a new log in goes through. */
	@Test
	public void leavingDuringEmailLoginEndsTheWait() throws Exception {
		ActivityController<LoginActivity> screen = start(next(splash()));
		LoginActivity login = screen.get();
		type(login, R.id.username, PARENT);
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		screen.pause().resume();
		waitUntil("the wait to end", () -> !waiting());
		click(login, R.id.login);
		assertEquals(TabActivity.class.getName(), awaitOutcome(login));
	}

	@Test
	public void wrongPasswordShowsTheServersMessage() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.username, PARENT);
		type(login, R.id.password, "wrong");
		click(login, R.id.login);
		assertNull(awaitOutcome(login));
		assertEquals("Invalid email or password.", alertMessage());
		assertNull(prefs().getString("loggedin", null));
	}

	@Test
	public void emptyFieldsAndNoNetworkShowTheirAlerts() throws Exception {
		LoginActivity login = loginScreen();
		type(login, R.id.username, " ");
		click(login, R.id.login);
		assertEquals(login.getString(R.string.alert_missing_username_password), alertMessage());
		type(login, R.id.password, PASSWORD);
		click(login, R.id.login);
		assertEquals(login.getString(R.string.alert_missing_username), alertMessage());
		type(login, R.id.username, PARENT);
		type(login, R.id.password, "");
		click(login, R.id.login);
		assertEquals(login.getString(R.string.alert_missing_passord), alertMessage());
		type(login, R.id.password, PASSWORD);
		offline();
		click(login, R.id.login);
		assertEquals(login.getString(R.string.networkCheck), alertMessage());
		assertNull(shadowOf(login).peekNextStartedActivity());
	}

	@Test
	public void facebookLoginOpensTabsWithTheServersToken() throws Exception {
		Session.setSignedInUser("fb-1001", "Sample Parent", PARENT, "fb-access-token");
		assertClickLogsIn(loginScreen(), R.id.loginWithFacebook, PARENT);
	}

	/** A Facebook account that gives no email: the session is closed and the wait ends, no one logged in. */
	@Test
	public void facebookAccountWithoutEmailEndsTheWait() throws Exception {
		Session.setSignedInUser("fb-3003", "No Email", null, "fb-access-token");
		click(loginScreen(), R.id.loginWithFacebook);
		waitUntil("the wait to end", () -> !waiting());
		assertNull(Session.getActiveSession().getAccessToken());
		assertNull(prefs().getString("loggedin", null));
	}

	/** The seeded Google account: the app reads its Google user id from Google's user info and sends it on. */
	@Test
	public void googleLoginOpensTabsWithTheServersToken() throws Exception {
		PlusClient.setSignedInAccount(PARENT, "Sample Parent");
		GoogleAuthUtil.setToken(PARENT, "ya29.sample-parent-google-token");
		assertClickLogsIn(loginScreen(), R.id.loginWithGoogle, PARENT);
		assertEquals("104729384756102938475", TestServer.get().googleId(PARENT));
	}

	/** No Google token: an error ends the wait; a second press, still connected, signs the account out and waits no more. */
	@Test
	public void googleTokenFailureShowsAnErrorAndThePressAfterItDoesNotHang() throws Exception {
		PlusClient.setSignedInAccount(PARENT, "Sample Parent");
		LoginActivity login = loginScreen();
		click(login, R.id.loginWithGoogle);
		assertNull(awaitOutcome(login));
		assertEquals("Error in getting data.", alertMessage());
		assertFalse(waiting());
		pressAlertOk();
		click(login, R.id.loginWithGoogle);
		assertFalse(waiting());
		assertNull(prefs().getString("loggedin", null));
	}

	/** A Google account with no display name: an error ends the wait. */
	@Test
	public void googleAccountWithoutNameShowsAnError() throws Exception {
		PlusClient.setSignedInAccount(PARENT, null);
		GoogleAuthUtil.setToken(PARENT, "ya29.sample-parent-google-token");
		LoginActivity login = loginScreen();
		click(login, R.id.loginWithGoogle);
		assertNull(awaitOutcome(login));
		assertEquals("Error in getting data.", alertMessage());
		assertFalse(waiting());
	}
}

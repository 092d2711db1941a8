package com.bralanix;

import static com.bralanix.AccountScreens.*;
import static com.bralanix.TestServer.*;
import static org.junit.Assert.assertEquals;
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

/** Jobs 2, 6 and 7 from the Login screen: email, Facebook and Google log in. */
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

	/** The seeded Google account: the app reads its Google user id from Google's user info and sends it on. */
	@Test
	public void googleLoginOpensTabsWithTheServersToken() throws Exception {
		PlusClient.setSignedInAccount(PARENT, "Sample Parent");
		GoogleAuthUtil.setToken(PARENT, "ya29.sample-parent-google-token");
		assertClickLogsIn(loginScreen(), R.id.loginWithGoogle, PARENT);
		assertEquals("104729384756102938475", TestServer.get().googleId(PARENT));
	}
}

/*
 * Checks the sign-up screen that the Login screen opens. Each test starts signed out and reaches
 * the screen through Login's sign-up button. Cases cover a new account that logs in, a taken email
 * that shows the server's message, leaving the screen mid-request, the order of field checks, the
 * terms page rendered from HTML, and Facebook and Google sign-ups. The Facebook and Google
 * accounts and tokens are set through those libraries' static setters before the press.
 */
package com.bralanix;

import static com.bralanix.AccountScreens.*;
import static com.bralanix.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.bralanix.activity.LoginActivity;
import com.bralanix.activity.SignUpActivity;
import com.bralanix.activity.TermsConditionsActivity;
import com.facebook.Session;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.plus.PlusClient;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The Sign-up screen (opened from Login): sign up, terms, Facebook and Google. */
@RunWith(RobolectricTestRunner.class)
public class SignUpActivityTest {

	@Before
	public void setUp() throws Exception {
		signedOut();
	}

	/**
	 * Goes through Login as a user would, so the sign-up screen has the intent that Login starts.
	 */
	private static SignUpActivity signUpScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.signup);
		return next(login, SignUpActivity.class);
	}

	/**
	 * All four fields are typed on every call, so each fill fully replaces what the previous one
	 * left.
	 */
	private static void fill(SignUpActivity signUp, String name, String email, String password, String retyped) {
		type(signUp, R.id.signUpName, name);
		type(signUp, R.id.signUpEmail, email);
		type(signUp, R.id.signUpPassword, password);
		type(signUp, R.id.signUpRetypePassword, retyped);
	}

	@Test
	public void signUpOfANewAccountOpensTabsLoggedIn() throws Exception {
		SignUpActivity signUp = signUpScreen();
		fill(signUp, "Third Parent", "third@example.com", PASSWORD, PASSWORD);
		assertClickLogsIn(signUp, R.id.signup, "third@example.com");
	}

	@Test
	public void existingEmailShowsTheServersMessage() throws Exception {
		SignUpActivity signUp = signUpScreen();
		fill(signUp, "Sample Parent", PARENT, PASSWORD, PASSWORD);
		click(signUp, R.id.signup);
		// A null outcome means no logged-in screen followed. The server's refusal is shown as an
		// alert, and no login flag is stored.
		assertNull(awaitOutcome(signUp));
		assertEquals("An account with this email already exists.", alertMessage());
		assertNull(prefs().getString("loggedin", null));
	}

	/** Leaving the screen cancels the sign-up; back on it, the wait has ended and a new sign-up goes through. */
	@Test
	public void leavingDuringSignUpEndsTheWait() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.signup);
		ActivityController<SignUpActivity> screen = start(next(login));
		SignUpActivity signUp = screen.get();
		fill(signUp, "Third Parent", "third@example.com", PASSWORD, PASSWORD);
		click(signUp, R.id.signup);
		// Pausing and resuming while the request is out is the leaving and return described above.
		screen.pause().resume();
		waitUntil("the wait to end", () -> !waiting());
		// A second sign-up with another email must still get through after the cancelled one.
		fill(signUp, "Fourth Parent", "fourth@example.com", PASSWORD, PASSWORD);
		assertClickLogsIn(signUp, R.id.signup, "fourth@example.com");
	}

	@Test
	public void fieldsAreCheckedInOrderThenThePasswordsMatch() {
		SignUpActivity signUp = signUpScreen();
		// An empty form gets the general alert before any per-field message.
		click(signUp, R.id.signup);
		assertEquals(signUp.getString(R.string.alert_update_fields), alertMessage());
		// A name of a single space counts as missing.
		fill(signUp, " ", "third@example.com", PASSWORD, PASSWORD);
		click(signUp, R.id.signup);
		assertEquals(signUp.getString(R.string.alert_missing_name), alertMessage());
		fill(signUp, "Third Parent", "", PASSWORD, PASSWORD);
		click(signUp, R.id.signup);
		assertEquals(signUp.getString(R.string.alert_missing_email), alertMessage());
		fill(signUp, "Third Parent", "third@example.com", "", PASSWORD);
		click(signUp, R.id.signup);
		assertEquals(signUp.getString(R.string.alert_missing_singup_password), alertMessage());
		fill(signUp, "Third Parent", "third@example.com", PASSWORD, "");
		click(signUp, R.id.signup);
		assertEquals(signUp.getString(R.string.alert_missing_singup_retype_password), alertMessage());
		// "secret124" differs from PASSWORD, so the mismatch is only reported once all four fields
		// are filled.
		fill(signUp, "Third Parent", "third@example.com", PASSWORD, "secret124");
		click(signUp, R.id.signup);
		assertEquals(signUp.getString(R.string.alert_password_not_matched), alertMessage());
		// No failed check starts another screen.
		assertNull(shadowOf(signUp).peekNextStartedActivity());
	}

	@Test
	public void termsShowTheServersTextAsHtml() throws Exception {
		SignUpActivity signUp = signUpScreen();
		click(signUp, R.id.terms);
		TermsConditionsActivity terms = next(signUp, TermsConditionsActivity.class);
		// Runs the main looper for half a second before polling for the server's text.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		TextView text = (TextView) terms.findViewById(R.id.termsConditions);
		waitUntil("the terms", () -> text.getText().length() > 0);
		String shown = text.getText().toString();
		assertTrue(shown, shown.startsWith("Terms of Service"));
		assertTrue(shown, shown.contains("This is sample text served by the stand-in server."));
		// No literal "<p>" shows that the server's HTML was rendered, not shown as markup.
		assertFalse(shown, shown.contains("<p>"));
	}

	@Test
	public void facebookSignUpOpensTabsWithTheServersToken() throws Exception {
		Session.setSignedInUser("fb-2002", "Facebook Parent", "facebook@example.com", "fb-access-token");
		assertClickLogsIn(signUpScreen(), R.id.loginWithFacebook, "facebook@example.com");
		// The server can issue a token for the email only if the sign-up created that account.
		assertNotNull("the server made the account", TestServer.get().issueToken("facebook@example.com"));
	}

	@Test
	public void facebookAccountWithoutEmailEndsTheWait() throws Exception {
		// A Facebook user with a null email must end the wait without logging in.
		Session.setSignedInUser("fb-3003", "No Email", null, "fb-access-token");
		click(signUpScreen(), R.id.loginWithFacebook);
		waitUntil("the wait to end", () -> !waiting());
		assertNull(prefs().getString("loggedin", null));
	}

	/** A new Google user whose token Google's user info doesn't know: no Google user id, the account goes by email. */
	@Test
	public void googleSignUpOpensTabsWithTheServersToken() throws Exception {
		// Google has an account and a token here but, per the note above, no user id from the user
		// info, so the account is matched by email.
		PlusClient.setSignedInAccount("google@example.com", "Google Parent");
		GoogleAuthUtil.setToken("google@example.com", "google-access-token");
		assertClickLogsIn(signUpScreen(), R.id.loginWithGoogle, "google@example.com");
		assertNotNull("the server made the account", TestServer.get().issueToken("google@example.com"));
	}

	/** No Google token: an error ends the wait; a second press, still connected, signs the account out and waits no more. */
	@Test
	public void googleTokenFailureShowsAnErrorAndThePressAfterItDoesNotHang() throws Exception {
		// The account is set but no token is, so fetching the Google token fails.
		PlusClient.setSignedInAccount("google@example.com", "Google Parent");
		SignUpActivity signUp = signUpScreen();
		click(signUp, R.id.loginWithGoogle);
		assertNull(awaitOutcome(signUp));
		assertEquals("Error in getting data.", alertMessage());
		assertFalse(waiting());
		pressAlertOk();
		// The second press happens after the error, with the client still connected, and must not
		// leave a wait running.
		click(signUp, R.id.loginWithGoogle);
		assertFalse(waiting());
	}
}

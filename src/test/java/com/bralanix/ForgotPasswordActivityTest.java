/*
 * Tests the forgot password screen, reached from Login with the app signed out. A known email
 * shows a titled reset alert whose OK finishes the screen. An empty email marks the field and
 * shows no alert, and an unknown email shows the invalid email alert. Pausing in the middle of a
 * request ends the progress wait, so a repeated request succeeds.
 */
package com.bralanix;

import static com.bralanix.AccountScreens.*;
import static com.bralanix.TestServer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;

import com.bralanix.activity.ForgotPasswordActivity;
import com.bralanix.activity.LoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Forgot password, opened from Login. */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordActivityTest {

	@Before
	public void setUp() throws Exception {
		// Each test starts with no one logged in, so Splash leads to Login.
		signedOut();
	}

	private static ForgotPasswordActivity forgotScreen() {
		LoginActivity login = loginScreen();
		click(login, R.id.forgotPassword);
		return next(login, ForgotPasswordActivity.class);
	}

	@Test
	public void knownEmailShowsTheResetDialogWhichClosesTheScreen() throws Exception {
		ForgotPasswordActivity forgot = forgotScreen();
		type(forgot, R.id.email, PARENT);
		click(forgot, R.id.resetPassword);
		waitUntil("the alert", () -> alert() != null);
		assertEquals(forgot.getString(R.string.text_reset_password), shadowOf(alert()).getTitle().toString());
		assertEquals(forgot.getString(R.string.msg_reset_link), alertMessage());
		assertFalse(forgot.isFinishing());
		// Only OK finishes the screen; it stays open while the alert shows.
		pressAlertOk();
		assertTrue(forgot.isFinishing());
	}

	@Test
	public void unknownEmailShowsTheInvalidEmailAlertAndEmptyEmailTheFieldError() throws Exception {
		ForgotPasswordActivity forgot = forgotScreen();
		EditText email = (EditText) forgot.findViewById(R.id.email);
		click(forgot, R.id.resetPassword);
		// An empty email is rejected on the field itself: the error text sits on the EditText and
		// no alert opens.
		assertEquals(forgot.getString(R.string.alert_missing_email), String.valueOf(email.getError()));
		assertNull(alert());
		type(forgot, R.id.email, "nobody@example.com");
		click(forgot, R.id.resetPassword);
		waitUntil("the alert", () -> alert() != null);
		assertEquals(forgot.getString(R.string.alert_invalid_email), alertMessage());
		assertFalse(forgot.isFinishing());
	}

	/** Leaving the screen cancels the request; back on it, the wait has ended and a new request goes through. */
	@Test
	public void leavingDuringTheRequestEndsTheWait() throws Exception {
		LoginActivity login = loginScreen();
		click(login, R.id.forgotPassword);
		// Unlike forgotScreen, this keeps the controller so the screen can be paused and resumed.
		ActivityController<ForgotPasswordActivity> screen = start(next(login));
		ForgotPasswordActivity forgot = screen.get();
		type(forgot, R.id.email, PARENT);
		click(forgot, R.id.resetPassword);
		// Pause and resume while the request runs; the wait below then checks that the progress
		// dialog has closed.
		screen.pause().resume();
		waitUntil("the wait to end", () -> !waiting());
		click(forgot, R.id.resetPassword);
		waitUntil("the alert", () -> alert() != null);
		assertEquals(forgot.getString(R.string.msg_reset_link), alertMessage());
	}
}

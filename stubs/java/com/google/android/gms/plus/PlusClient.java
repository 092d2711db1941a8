// Stand-in for Google Play services' Google+ API (not served): the Google+ sign-in client. No Google
// server is reached: connecting signs in the account that a test or the start sets with
// setSignedInAccount (none by default). The result is posted to the main looper: onConnected when
// an account is set, else onConnectionFailed with SIGN_IN_REQUIRED and a resolution screen (an
// account picker intent) that reports back through the activity's onActivityResult.
package com.google.android.gms.plus;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.plus.model.people.Person;

public class PlusClient {
	/** Action of the intent the SIGN_IN_REQUIRED resolution opens. */
	public static final String ACTION_PICK_ACCOUNT = "com.google.android.gms.plus.PICK_ACCOUNT";

	public static class Builder {
		private final Context context;
		private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
		private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;

		public Builder(Context context, GooglePlayServicesClient.ConnectionCallbacks callbacks,
				GooglePlayServicesClient.OnConnectionFailedListener failedListener) {
			this.context = context;
			this.callbacks = callbacks;
			this.failedListener = failedListener;
		}

		/** The scopes only matter to a real Google server; none is reached here. */
		public Builder setScopes(String... scopes) {
			return this;
		}

		public PlusClient build() {
			return new PlusClient(this);
		}
	}

	private static final class Account implements Person {
		final String accountName;
		final String displayName;

		Account(String accountName, String displayName) {
			this.accountName = accountName;
			this.displayName = displayName;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}
	}

	private static volatile Account signedInAccount;

	private final Context context;
	private final GooglePlayServicesClient.ConnectionCallbacks callbacks;
	private final GooglePlayServicesClient.OnConnectionFailedListener failedListener;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private boolean connecting;
	private boolean connected;
	private Account account;

	private PlusClient(Builder builder) {
		this.context = builder.context;
		this.callbacks = builder.callbacks;
		this.failedListener = builder.failedListener;
	}

	/**
	 * Makes a Google account available: clients that connect from now on sign in with it.
	 * accountName is its email; displayName (may be null) is its person's display name.
	 */
	public static void setSignedInAccount(String accountName, String displayName) {
		signedInAccount = new Account(accountName, displayName);
	}

	/** No Google account any more: clients that connect from now on fail with SIGN_IN_REQUIRED. */
	public static void clearSignedInAccount() {
		signedInAccount = null;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		if (connected || connecting) {
			return;
		}
		connecting = true;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!connecting) {
					return;
				}
				connecting = false;
				Account a = signedInAccount;
				if (a != null) {
					account = a;
					connected = true;
					if (callbacks != null) {
						callbacks.onConnected(null);
					}
				} else if (failedListener != null) {
					failedListener.onConnectionFailed(
							new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED, accountPicker()));
				}
			}
		});
	}

	/** Ends the connection (or a connect still under way); no onDisconnected, as the app asked for it. */
	public void disconnect() {
		connecting = false;
		connected = false;
		account = null;
	}

	/** Forgets the account this client signed in with, so it has none until it connects again. */
	public void clearDefaultAccount() {
		checkConnected();
		account = null;
	}

	public String getAccountName() {
		checkConnected();
		Account a = account;
		return a == null ? null : a.accountName;
	}

	public Person getCurrentPerson() {
		checkConnected();
		return account;
	}

	private void checkConnected() {
		if (!connected) {
			throw new IllegalStateException("PlusClient is not connected yet.");
		}
	}

	private PendingIntent accountPicker() {
		Intent intent = new Intent(ACTION_PICK_ACCOUNT).setPackage(context.getPackageName());
		return PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
	}
}

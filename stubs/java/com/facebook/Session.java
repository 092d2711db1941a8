// Stand-in for the Facebook Android SDK 3 (not served): the login session. No Facebook is reached:
// a login hands back the user that a test or the start sets with setSignedInUser (none by default).
// Opening for read posts its end to the main looper: OPENED with the asked permissions and the
// user's token when a user is set, else CLOSED_LOGIN_FAILED. Status callbacks run on the main looper.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Session {

	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	public static class OpenRequest {
		private StatusCallback callback;
		private List<String> permissions = Collections.emptyList();

		public OpenRequest(Activity activity) {
		}

		public OpenRequest setCallback(StatusCallback callback) {
			this.callback = callback;
			return this;
		}

		public OpenRequest setPermissions(List<String> permissions) {
			this.permissions = permissions == null ? Collections.<String>emptyList()
					: new ArrayList<String>(permissions);
			return this;
		}
	}

	/** The Facebook user a login hands back. */
	static final class User {
		final String id;
		final String name;
		final String email;
		final String accessToken;

		User(String id, String name, String email, String accessToken) {
			this.id = id;
			this.name = name;
			this.email = email;
			this.accessToken = accessToken;
		}
	}

	private static volatile User signedInUser;
	private static volatile Session activeSession;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<StatusCallback> callbacks = new CopyOnWriteArrayList<StatusCallback>();
	private volatile SessionState state = SessionState.CREATED;
	private volatile List<String> permissions = Collections.emptyList();
	private volatile User user;

	public Session(Context context) {
	}

	/**
	 * Makes a Facebook user available to log in: the next opening session opens for it. A null
	 * email leaves "email" out of the user's graph object.
	 */
	public static void setSignedInUser(String id, String name, String email, String accessToken) {
		signedInUser = new User(id, name, email, accessToken);
	}

	/** No Facebook user any more: sessions opened from now on fail to log in. */
	public static void clearSignedInUser() {
		signedInUser = null;
	}

	public static Session getActiveSession() {
		return activeSession;
	}

	public static void setActiveSession(Session session) {
		activeSession = session;
	}

	/** A new active session, opened when the login screen is allowed (else null, as no token is kept). */
	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI) {
			return null;
		}
		Session session = new Session(activity);
		setActiveSession(session);
		session.openForRead(new OpenRequest(activity).setCallback(callback));
		return session;
	}

	public void openForRead(OpenRequest request) {
		if (state != SessionState.CREATED && state != SessionState.CREATED_TOKEN_LOADED) {
			throw new IllegalStateException("Session: open called in state " + state);
		}
		if (request.callback != null) {
			callbacks.add(request.callback);
		}
		final List<String> asked = request.permissions;
		state = SessionState.OPENING;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (state != SessionState.OPENING) {
					return;
				}
				User u = signedInUser;
				if (u != null) {
					user = u;
					permissions = Collections.unmodifiableList(new ArrayList<String>(asked));
					state = SessionState.OPENED;
					notifyCallbacks(null);
				} else {
					state = SessionState.CLOSED_LOGIN_FAILED;
					notifyCallbacks(new Exception("Log in failed: no Facebook user is signed in"));
				}
			}
		});
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state == SessionState.OPENED;
	}

	public boolean isClosed() {
		return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
	}

	public List<String> getPermissions() {
		return permissions;
	}

	public String getAccessToken() {
		User u = user;
		return isOpened() && u != null ? u.accessToken : null;
	}

	public void closeAndClearTokenInformation() {
		if (isClosed()) {
			return;
		}
		state = SessionState.CLOSED;
		user = null;
		permissions = Collections.emptyList();
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				notifyCallbacks(null);
			}
		});
	}

	/** This stand-in logs in without a login screen, so no activity result is ever its own. */
	public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** The user this session opened for (null unless open). */
	User getUser() {
		return isOpened() ? user : null;
	}

	private void notifyCallbacks(Exception exception) {
		SessionState now = state;
		for (StatusCallback callback : callbacks) {
			callback.call(this, now, exception);
		}
	}
}

// Stand-in for the Facebook Android SDK 3 (not served): a Graph API request. Only the "me" request
// is made: it answers, on the main looper, with the user its open session logged in for (id, name,
// email) as a GraphUser that is also the response's graph object, or with null when the session
// is not open.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public class Request {

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final GraphUserCallback callback;

	private Request(Session session, GraphUserCallback callback) {
		this.session = session;
		this.callback = callback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				Session.User u = session != null ? session.getUser() : null;
				GraphUser user = u != null ? new MeUser(u) : null;
				if (callback != null) {
					callback.onCompleted(user, new Response(user));
				}
			}
		});
	}

	private static final class MeUser implements GraphUser {
		private final Map<String, Object> fields = new LinkedHashMap<String, Object>();

		MeUser(Session.User u) {
			fields.put("id", u.id);
			if (u.name != null) {
				fields.put("name", u.name);
			}
			if (u.email != null) {
				fields.put("email", u.email);
			}
		}

		@Override
		public String getId() {
			return (String) fields.get("id");
		}

		@Override
		public Map<String, Object> asMap() {
			return Collections.unmodifiableMap(fields);
		}
	}
}

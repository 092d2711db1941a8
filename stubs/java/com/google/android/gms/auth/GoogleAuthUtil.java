// Stand-in for Google Play services' auth API (not served): OAuth tokens for Google accounts. No
// Google server is reached: getToken hands back the token that a test or the start set for the
// account with setToken (none by default; without one it fails with GoogleAuthException).
package com.google.android.gms.auth;

import android.content.Context;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class GoogleAuthUtil {
	private static final Map<String, String> tokens = new ConcurrentHashMap<String, String>();

	private GoogleAuthUtil() {
	}

	/** Makes token the one getToken hands back for accountName (null removes it). */
	public static void setToken(String accountName, String token) {
		if (token == null) {
			tokens.remove(accountName);
		} else {
			tokens.put(accountName, token);
		}
	}

	/** Forgets every token set with setToken. */
	public static void clearTokens() {
		tokens.clear();
	}

	public static String getToken(Context context, String accountName, String scope)
			throws IOException, UserRecoverableAuthException, GoogleAuthException {
		if (accountName == null) {
			throw new GoogleAuthException("No account given");
		}
		String token = tokens.get(accountName);
		if (token == null) {
			throw new GoogleAuthException("No token for account " + accountName);
		}
		return token;
	}
}

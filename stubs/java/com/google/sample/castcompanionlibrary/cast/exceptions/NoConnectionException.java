// Stand-in for the Cast Companion Library (not served): thrown when a call needs a Cast device and none is connected.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class NoConnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public NoConnectionException() {
		super("No Cast device is connected");
	}

	public NoConnectionException(String message) {
		super(message);
	}
}

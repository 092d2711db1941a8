// Stand-in for the Cast Companion Library (not served): thrown when a call needs a Cast device whose
// connection is suspended for now.
package com.google.sample.castcompanionlibrary.cast.exceptions;

public class TransientNetworkDisconnectionException extends Exception {
	private static final long serialVersionUID = 1L;

	public TransientNetworkDisconnectionException() {
		super("The connection to the Cast device is suspended");
	}

	public TransientNetworkDisconnectionException(String message) {
		super(message);
	}
}

package com.bralanix.utilities;

import timber.log.Timber;

/**
 * Tagged info logging through the tree QitApp plants.
 */
public final class Logger {

	private Logger() {
	}

	public static void i(String tag, String message) {
		Timber.i(tag + ": " + message);
	}
}

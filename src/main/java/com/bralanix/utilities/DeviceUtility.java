package com.bralanix.utilities;

import android.content.Context;
import android.content.res.Configuration;

/**
 * Facts about the device the app runs on.
 */
public final class DeviceUtility {

	private DeviceUtility() {
	}

	/** A tablet has a large or extra large screen. */
	public static boolean isTablet(Context context) {
		int size = context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
		return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}
}

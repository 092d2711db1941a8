package com.bralanix.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.bralanix.activity.SettingActivity;

/**
 * Shows the app's alerts: a message with an OK button. Mode 0 only closes the alert.
 */
public final class AlertDialogHelper {

	/** OK logs the user out: the message told that the session expired. */
	private static final int MODE_SESSION_EXPIRED = 1;
	/** OK closes the screen: the message told that the video is not available. */
	private static final int MODE_CLOSE_SCREEN = 2;

	private AlertDialogHelper() {
	}

	public static void displayAlert(final Context context, String message, final int mode) {
		new AlertDialog.Builder(context).setMessage(message).setCancelable(false)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						if (mode == MODE_SESSION_EXPIRED) {
							SettingActivity.logoutUser(context);
						} else if (mode == MODE_CLOSE_SCREEN && context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).show();
	}
}

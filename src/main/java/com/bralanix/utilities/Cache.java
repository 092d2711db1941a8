package com.bralanix.utilities;

import android.os.Bundle;
import android.view.Menu;

import com.google.android.gms.plus.PlusClient;
import com.bralanix.model.SandboxContent;
import com.bralanix.model.Video;

import java.util.ArrayList;

/**
 * Holds the details for the current active screen.
 */
public class Cache {

	/** For caching the intent bundle. */
	public static Bundle bundle;

	/** Current id. */
	public static int id = 0;

	/** User's auth token. */
	public static String token = null;

	/** Position of the active tab. */
	public static int activeTabPositions = 0;

	/** Google's plus client instance */
	public static PlusClient plusClient;

	/** Current time stamp. */
	public static long serverTime = 0L;

	/** For holding the view list titles. */
	public static String title = null;

	/** For holding the current user name. */
	public static String currentUser = null;

	/** For holding the current user email address. */
	public static String currentUserEmail = null;

	/** True if the user is logged out. Else false. */
	public static boolean userLoggedOut = false;

	/** To know the details for the current active sand box view list. */
	public static ArrayList<SandboxContent> sandboxViewList;

	/** Button references for the floating menu items we will modify. */
	public static Menu menu = null;

	/** Frlag to know the video play clicked from Vide details activity. */
	public static boolean videoPlayFlag = false;

	/** Flag to know whether the favorite is clicked from search view list. */
	public static boolean isFavFromSearch;

	/** Indicate whether the application is visible or not. */
	public static boolean isActivityVisible;

	/** Indicates whether the recent video ids are loaded or not. */
	public static boolean recentVideoRefreshFlag;

	/** To get the current sessionId after google and facebook login. */
	public static String cookie = "";

	/** Holds the recently watched videos details. */
	public static ArrayList<Video> recentVideoList;

	/** Holds the favorite videos details. */
	public static ArrayList<Video> favoriteVideoList;

	/** Flag for favorite changes. */
	public static boolean favoriteFlag = false;
	
	/** Show toast to indicate the error. */
	public static boolean errorFlag = false;

	/**
	 * Clear the cache.
	 */
	public static void resetCache() {
		// The three lists are cleared in place rather than replaced, so any holder of the same
		// list instance sees it empty too. All three must already be assigned before this runs.
		// The user name, email, cookie and flags other than userLoggedOut keep their values.
		userLoggedOut = true;
		token = null;
		favoriteVideoList.clear();
		recentVideoList.clear();
		sandboxViewList.clear();
		// Resets to the first tab, so the next login starts there.
		activeTabPositions = 0;
		menu = null;
	}

}

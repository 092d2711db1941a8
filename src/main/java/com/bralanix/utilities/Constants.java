package com.bralanix.utilities;

/**
 * This class hold the constants used through out the application.
 * 
 */
public class Constants {

	/** The number of records to fetch from server at a time. */
	public static final int LIMIT = 10;

	/** The id for the app set google cast device selection. */
	public static final String CAST_APP_ID = "CAST_APP_ID_PLACEHOLDER";

	/** Key constants. */
	public static final String KEY_PREFERENCE_FILE = "com.bralanix.PREFERENCE_FILE_KEY";
	/**
	 * Keys inside the preference file named above.
	 */
	public static final String KEY_GOOGLE_USER_ID = "id";
	public static final String KEY_USER_EMAIL = "email";

	/** Session has been expired. */
	public static final String SESSION_EXPIRED = "5000";

	/** Constants for calling google plus api. */
	public static final String URL_GOOGLE_USER_INFO = System.getProperty("qit.googleUserInfoUrl", "https://www.googleapis.com/oauth2/v1/userinfo");
	public static final String URL_GOOGLE_USER_INFO_MAIL = " https://www.googleapis.com/auth/userinfo.email";
	
	/**
	 * Analytics settings. A dry-run flag of false means hits are actually dispatched.
	 */
	public static final String GA_PROPERTY_ID = "GA_PROPERTY_ID_PLACEHOLDER";
	  public static final int GA_DISPATCH_PERIOD = 60;
	  public static final boolean GA_IS_DRY_RUN = false;

}

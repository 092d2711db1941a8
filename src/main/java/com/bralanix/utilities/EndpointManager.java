package com.bralanix.utilities;

/**
 * This is the base utility class for storing the endpoint constants. All the
 * endpoint urls required can be added here.
 * 
 */
public class EndpointManager {

	/**
	 * Returns the base URL.
	 * 
	 * @return The base url string.
	 */
	public static String getBaseUrl() {
		// Every endpoint below is built from this value once, during class initialization. It must
		// end with "/" because the paths are appended without a leading slash. For example,
		// "users/login" becomes ".../v1/users/login". MARK_FAVORITE ends with "/" so that an id
		// can be appended directly.
		return System.getProperty("qit.baseUrl", "https://videos.example/v1/");
	}

	/** Url for base. */
	public static final String BASE_URL = getBaseUrl();

	/** Url for normal login. */
	public static final String LOGIN = BASE_URL + "users/login";

	/** url for forgot password. */
	public static final String FORGOT_PASSWORD = BASE_URL + "users/forgot";

	/** Url for signup. */
	public static final String SIGN_UP = BASE_URL + "users";

	/** Url for facebook login. */
	public static final String FACEBOOK_LOGIN = BASE_URL + "users/login/facebook";

	/** Url for video list. */
	public static final String VIDEO_LIST = BASE_URL + "users/viewlist";

	/** Url for Video details. */
	public static final String VIDEO_DETAILS = BASE_URL + "viewlists";

	/** Url for favorite videos. */
	public static final String FAVORITE_VIDEOS = BASE_URL + "favorites";
	
	/** Url for marking favorite. */
	public static final String MARK_FAVORITE = BASE_URL + "markfavorite/";

	/** Url to get insights. */
	public static final String INSIGHT = BASE_URL + "insights";

	/** Url for getting recent videos details. */
	public static final String RECENT_VIDEOS = BASE_URL + "recent";

	/** Url for searching the videos details. */
	public static final String SEARCH_VIDEOS = BASE_URL + "search/videos";

	/** Url for getting parent info. */
	public static final String PARENT_INFO = BASE_URL + "parents";
	
	/** Url for logging out. */
	public static final String LOGOUT = BASE_URL + "logout";
	
	/** Url for logging using google account. */
	public static final String GOOGLE_LOGIN = BASE_URL + "users/login/google";

	/** Url for loading terms and conditions. */
	public static final String TERMS = BASE_URL + "terms";

}

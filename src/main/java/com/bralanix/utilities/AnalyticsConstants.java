package com.bralanix.utilities;

/**
 * Class for holding an analytics constants.
 * 
 */
public class AnalyticsConstants {

	// ** Screens /
	/** Screen type constant - Login screen. */
	public static final String SCREEN_LOGIN = "Login_Android";

	/** Screen type constant - Forgot password screen. */
	public static final String SCREEN_FORGOT_PASSWORD = "ForgotPassword_Android";

	/** Screen type constant - Signup screen. */
	public static final String SCREEN_SINGUP = "Register_Android";

	/** Screen type constant - Home screen. */
	public static final String SCREEN_HOME = "Home_Android";

	/** Screen type constant - VideoCast screen. */
	public static final String SCREEN_VIDEO_CAST = "Video_Cast_Android";

	/** Screen type constant - Favorite screen. */
	public static final String SCREEN_FAVORITE_FRAGMENT = "Favorite_Android";

	/** Screen type constant - Recently viewed videos screen. */
	public static final String SCREEN_RECENT_VIDEOS = "RecentlyViewed_Android";

	/** Screen type constant - Sandbox screen. */
	public static final String SCREEN_SANDBOX_FRAGMENT = "Sandbox_Android";

	/** Screen type constant - Search screen. */
	public static final String SCREEN_SEARCH = "Search_Android";

	/** Screen type constant - Parent settings screen. */
	public static final String SCREEN_SETTTINGS = "Parent_Android";

	/** Screen type constant - Engagement screen. */
	public static final String SCREEN_ENGAGEMENT_GUIDE = "EngagementGuide_Android";

	/** Screen type constant - Video details screen. */
	public static final String SCREEN_VIEW_LIST_DETAILS = "VideoDetail_Android";

	/** Screen type constant - Terms and condition screen. */
	public static final String SCREEN_TERMS_CONDITION = "TermsAndCondition_Android";
	
	//** Events for screens. */
	
	/** Event category constants. */
	public static final String EVENT_CATEGORY = "ui_action";

	/** Event action constants. */
	public static final String EVENT_ACTION = "button_press";

	/** Event constant - Normal login. */
	public static final String EVENT_LOGIN_NORMAL = "normal_login_button";

	/** Event constant - Facebook login. */
	public static final String EVENT_LOGIN_FACEBOOK = "facebook_login_button";

	/** Event constant - Google login. */
	public static final String EVENT_LOGIN_GOOGLE = "google_login_button";

	/** Event constant - Signup. */
	public static final String EVENT_SIGNUP = "signup_button";

	/** Event constant - Reset password. */
	public static final String EVENT_RESET_PASSWORD = "reset_password_button";

	/** Event constant - Play video. */
	public static final String EVENT_PLAY_VIDEO = "play_video_button";

	/** Event constant - Mark as favorite. */
	public static final String EVENT_MARK_FAVORITE = "favorite_button";

	/** Event constant - Remove favorite. */
	public static final String EVENT_MARK_UNFAVORITE = "unfavorite_button";

	/** Event constant - Search. */
	public static final String EVENT_SEARCH = "search_button";
	
	/** Event constant - View list details. */
	public static final String EVENT_VIEW_LIST_DETAILS = "view_list_detail_button";

	/** Event constant - Recently viewed videos. */
	public static final String EVENT_RECENTLY_VIEWED = "recnetly_viewed_button";

	/** Event constant - Logout. */
	public static final String EVENT_LOGOUT = "logout_button";

	/** Event constant - Terms of service. */
	public static final String EVENT_TERMS_OF_SERVICE = "terms_of_service_button";

	/** Event constant - View Engagement guide. */
	public static final String EVENT_VIEW_ENGAGEMENT_GUIDE = "engagement_guide_button";

}

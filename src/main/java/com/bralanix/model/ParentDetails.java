package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Get all the details for parent count.
 * 
 */
public class ParentDetails implements Serializable {

	private static final long serialVersionUID = -1264559532772664269L;

	/**
	 * All counts and the time are strings, so numeric JSON values arrive as text and must be
	 * parsed before any arithmetic.
	 */
	@SerializedName("videoTimeToday")
	protected String videoTimeToday;

	@SerializedName("videosCount")
	protected String videosCount;

	@SerializedName("viewlistsCount")
	protected String viewListCount;

	/**
	 * Read from the JSON key "recently"; the longer field name is local only.
	 */
	@SerializedName("recently")
	protected String recentlyViewedVideoCount;

	/**
	 * @return the videoTimeToday
	 */
	public String getVideoTimeToday() {
		return videoTimeToday;
	}

	/**
	 * @return the videosCount
	 */
	public String getVideosCount() {
		return videosCount;
	}

	/**
	 * @return the viewListCount
	 */
	public String getViewListCount() {
		return viewListCount;
	}

	/**
	 * @return the recentlyViewedVideoCount
	 */
	public String getRecentlyViewedVideoCount() {
		return recentlyViewedVideoCount;
	}

}

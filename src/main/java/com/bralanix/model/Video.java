/*
 * Gson-mapped video record shared by the favorite, recent, search and detail replies and by
 * SandboxContent, so one instance fills only the keys that its reply sends and leaves the rest
 * null. Most values are strings, including the duration and the favorite flag, while nested lists
 * hold categories, thumbnails, view lists and creator info. Three setters let callers change the
 * video id, the view list id and the favorite flag after parsing.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class Video implements Serializable {

	private static final long serialVersionUID = -4500154317401447061L;

	/**
	 * These keys are plain constants not referenced by the Gson annotations below; the JSON key
	 * for the view list id is viewListId, which differs in case from the value of
	 * KEY_VIDEO_VIEWLIST_ID.
	 */
	public static final String KEY_VIDEO_ID = "id";
	public static final String KEY_VIDEO_SRC_ID = "srcId";
	public static final String KEY_VIDEO_VIEWLIST_ID = "viewlistId";
	public static final String KEY_VIDEO_TITLE = "title";
	public static final String KEY_VIDEO_SRC = "src";
	public static final String KEY_VIDEO_IMG_SMALL = "smallImage";
	public static final String KEY_VIDEO_IMG_LARGE = "largeImage";

	@SerializedName("videoId")
	protected String videoId;

	@SerializedName("sourceId")
	protected String sourceId;

	@SerializedName("viewListId")
	protected String viewListId;

	@SerializedName("userId")
	protected String userId;

	@SerializedName("created")
	protected String createdTime;

	@SerializedName("title")
	protected String videoTitle;

	@SerializedName("questions")
	protected String questions;

	@SerializedName("duration")
	protected String duration;

	@SerializedName("video_url")
	protected String videoUrl;

	@SerializedName("source")
	protected String source;

	/**
	 * The element types of these lists must also be Serializable for Java serialization of a Video
	 * to succeed.
	 */
	@SerializedName("viewlists")
	protected ArrayList<VideoViewList> videoDetailsViewLists;

	@SerializedName("videoLength")
	protected String videoLength;

	@SerializedName("categories")
	protected ArrayList<VideoCategories> videoCategoriesList;

	@SerializedName("thumbnail")
	protected ArrayList<VideoThumbnails> videoThumbnailsList;

	/**
	 * isFavorite is held as a string and can be rewritten through setFavoriteSatus.
	 */
	@SerializedName("isFavorite")
	protected String favoriteSatus;

	@SerializedName("playDuration")
	protected String playDuration;

	@SerializedName("playedDate")
	protected String playedDate;

	/**
	 * The JSON _id key lands here, separate from videoId, so one record can carry both
	 * identifiers.
	 */
	@SerializedName("_id")
	protected String recentVideoId;

	/**
	 * creatorInfo arrives as an array, so getCreatorInfo returns a list, not a single CreatorInfo.
	 */
	@SerializedName("creatorInfo")
	protected ArrayList<CreatorInfo> creatorInfoList;

	/**
	 * @return the creatorInfoList
	 */
	public ArrayList<CreatorInfo> getCreatorInfo() {
		return creatorInfoList;
	}

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the videoCategoriesList
	 */
	public ArrayList<VideoCategories> getVideoCategoriesList() {
		return videoCategoriesList;
	}

	public String getVideoId() {
		return videoId;
	}

	/**
	 * @return the viewListId
	 */
	public String getViewListId() {
		return viewListId;
	}

	/**
	 * @param viewListId
	 *            the viewListId to set
	 */
	public void setViewListId(String viewListId) {
		this.viewListId = viewListId;
	}

	/**
	 * @return the createdTime
	 */
	public String getCreatedTime() {
		return createdTime;
	}

	public String getVideoTitle() {
		return videoTitle;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public String getVideoUrl() {
		return videoUrl;
	}

	public String getSource() {
		return source;
	}

	public ArrayList<VideoThumbnails> getVideoThumbnailsList() {
		return videoThumbnailsList;
	}

	public String getSourceId() {
		return sourceId;
	}

	/**
	 * @return the duration
	 */
	public String getDuration() {
		return duration;
	}

	/**
	 * @return the questions
	 */
	public String getQuestions() {
		return questions;
	}

	/**
	 * @return the videoDetailsViewLists
	 */
	public ArrayList<VideoViewList> getVideoDetailsViewLists() {
		return videoDetailsViewLists;
	}

	public String getFavoriteSatus() {
		return favoriteSatus;
	}

	public void setFavoriteSatus(String isFavourite) {
		this.favoriteSatus = isFavourite;
	}

	/**
	 * @return the playDuration
	 */
	public String getPlayDuration() {
		return playDuration;
	}

	/**
	 * @return the playedDate
	 */
	public String getPlayedDate() {
		return playedDate;
	}

	/**
	 * @return the recentVideoId
	 */
	public String getRecentVideoId() {
		return recentVideoId;
	}

	public void setVideoId(String videoId) {
		this.videoId = videoId;
	}
}

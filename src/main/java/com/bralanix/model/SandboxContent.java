/*
 * Gson-mapped section of video content, one element of VideoResponse's data array. It is a titled
 * group carrying its own id, a count, several flag values and lists of videos, categories and
 * tags. The flags and the count arrive as strings, not booleans or numbers, so callers compare or
 * parse them themselves.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class SandboxContent implements Serializable {

	private static final long serialVersionUID = -822292663156739352L;

	@SerializedName("_id")
	protected String videoContentId;

	/**
	 * isAsc, isFeatured, isMostPopular, isNew and isPublished are kept exactly as the JSON sends
	 * them, and any absent key leaves its field null.
	 */
	@SerializedName("isAsc")
	protected String videoContentIsAsc;

	@SerializedName("videosCount")
	protected String videoCount;

	@SerializedName("isFeatured")
	protected String videoContentIsFeatured;

	@SerializedName("isMostPopular")
	protected String videoContentIsMostPopular;

	@SerializedName("isNew")
	protected String videoContentIsNew;

	@SerializedName("isPublished")
	protected String videoContentIsPublish;

	/**
	 * The JSON title key is the section's title and is exposed through getCategoryTitle.
	 */
	@SerializedName("title")
	protected String categoryTitle;

	@SerializedName("videos")
	protected ArrayList<Video> videoList;

	@SerializedName("categories")
	protected ArrayList<VideoCategories> videoCategoriesList;

	@SerializedName("tags")
	protected ArrayList<VideoTags> videoTagsList;

	public ArrayList<Video> getVideoList() {
		return videoList;
	}

	public ArrayList<VideoCategories> getVideoCategoriesList() {
		return videoCategoriesList;
	}

	public ArrayList<VideoTags> getVideoTagsList() {
		return videoTagsList;
	}

	public String getVideoContentId() {
		return videoContentId;
	}

	public String getVideoContentIsAsc() {
		return videoContentIsAsc;
	}

	public String getVideoContentIsFeatured() {
		return videoContentIsFeatured;
	}

	public String getVideoContentIsMostPopular() {
		return videoContentIsMostPopular;
	}

	public String getVideoContentIsNew() {
		return videoContentIsNew;
	}

	public String getVideoContentIsPublish() {
		return videoContentIsPublish;
	}

	public String getCategoryTitle() {
		return categoryTitle;
	}

	public String getVideoCount() {
		return videoCount;
	}

}

package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Favorite status of a video.
 * 
 */
public class FavoriteStatus implements Serializable {

	private static final long serialVersionUID = 6717118572611820571L;

	@SerializedName("userId")
	protected String userId;

	@SerializedName("videoId")
	protected String videoId;

	/**
	 * The JSON key is "viewlistId" with a lower-case l, unlike Video, which reads "viewListId";
	 * the two classes use different spellings.
	 */
	@SerializedName("viewlistId")
	protected String viewListId;

	@SerializedName("_id")
	protected String id;

	/**
	 * created is kept as the raw string the server sends; no date parsing happens here.
	 */
	@SerializedName("created")
	protected String createdTime;

	/**
	 * @return the userId
	 */
	public String getUserId() {
		return userId;
	}

	/**
	 * @return the videoId
	 */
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
	 * @return the createdTime
	 */
	public String getCreatedTime() {
		return createdTime;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

}

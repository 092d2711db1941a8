package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds view list details.
 * 
 */
public class VideoViewList implements Serializable {

	/** Serial version Id. */
	private static final long serialVersionUID = 1008469538933337909L;

	/** View list Id returned from server. */
	@SerializedName("_id")
	protected String videoViewListId;

	/** View list title returned by the server. */
	@SerializedName("title")
	protected String videoViewListTitle;

	/**
	 * Returns view list id.
	 * 
	 * @return curent view list id.
	 */
	public String getCurrentVideoViewListId() {
		// Both values are set only by Gson from the "_id" and "title" keys, so either one is null
		// when the response omits that key.
		return videoViewListId;
	}

	/**
	 * Returns view list title.
	 * 
	 * @return current view list title.
	 */
	public String getCurrentVideoViewListTitle() {
		return videoViewListTitle;
	}
}

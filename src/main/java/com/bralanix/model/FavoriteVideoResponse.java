package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Holds response data for favorite video model.
 * 
 */
public class FavoriteVideoResponse implements Serializable {

	private static final long serialVersionUID = 7064881907166121296L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	/**
	 * The list is whatever Gson builds from "data". It is null when the key is absent, so callers
	 * must check before iterating.
	 */
	@SerializedName("data")
	protected ArrayList<Video> favoriteVideosList;

	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}

	/**
	 * @return the error
	 */
	public Error getError() {
		return error;
	}

	/**
	 * @return the favoriteVideosList
	 */
	public ArrayList<Video> getFavoriteVideosList() {
		return favoriteVideosList;
	}

}

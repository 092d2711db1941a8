/*
 * Gson-mapped reply listing recently played videos as Video objects under the data key, alongside
 * a status string and an Error.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class RecentVideoResponse implements Serializable {

	private static final long serialVersionUID = -3640661954505619436L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	/**
	 * Stays null when the JSON has no data key, so callers must check before iterating.
	 */
	@SerializedName("data")
	protected ArrayList<Video> recentVideosList;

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
	 * @return the recentVideosList
	 */
	public ArrayList<Video> getRecentVideosList() {
		return recentVideosList;
	}

}

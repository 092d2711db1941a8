package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds response data for favorite video model.
 * 
 */
public class FavoriteStatusResponse implements Serializable {

	private static final long serialVersionUID = 7217900867225308153L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	/**
	 * data holds a single FavoriteStatus object, not a list; a JSON array under this key fails to
	 * parse.
	 */
	@SerializedName("data")
	protected FavoriteStatus data;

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
	 * @return the data
	 */
	public FavoriteStatus getData() {
		return data;
	}
}

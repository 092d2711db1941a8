package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Response holding user information.
 * 
 */
public class BaseUser implements Serializable {

	private static final long serialVersionUID = -1082818695122783244L;

	/**
	 * Gson fills each field from the JSON key in its annotation; there are no setters, so values
	 * come only from parsing.
	 */
	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	@SerializedName("data")
	protected User data;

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
	public User getData() {
		return data;
	}

}

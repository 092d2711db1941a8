package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Holds response data for video insight model.
 * 
 */
public class VideoInsightResponse implements Serializable {

	private static final long serialVersionUID = 4548402841771015956L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	/**
	 * data is taken as a plain string; the same shape as TermsConditionResponse and
	 * LogoutResponse.
	 */
	@SerializedName("data")
	protected String data;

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
	public String getData() {
		return data;
	}

}

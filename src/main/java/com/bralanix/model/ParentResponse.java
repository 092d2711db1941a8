package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Get all the details for response data.
 * 
 */
public class ParentResponse implements Serializable {

	private static final long serialVersionUID = 6163244676814068957L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	/**
	 * The nested object under "data" becomes ParentDetails; it stays null when the key is missing
	 * or null in the JSON.
	 */
	@SerializedName("data")
	protected ParentDetails parentDetails;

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
	 * @return the parentDetails
	 */
	public ParentDetails getParentDetails() {
		return parentDetails;
	}

}

/*
 * Gson-mapped search reply whose data key is a flat array of Video results, beside a status string
 * and an Error.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Result video search response data.
 * 
 */
public class VideoSearchResponse implements Serializable {

	private static final long serialVersionUID = 920224734822657793L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	@SerializedName("data")
	protected ArrayList<Video> videoSearchDetailsList;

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
	 * @return the videoSearchDetailsList
	 */
	public ArrayList<Video> getVideoContent() {
		// getVideoContent returns this flat Video list, unlike VideoResponse's method of the same
		// name, which returns SandboxContent sections.
		return videoSearchDetailsList;
	}

}

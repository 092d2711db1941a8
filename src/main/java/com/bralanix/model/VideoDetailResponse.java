/*
 * Gson-mapped reply for one video's detail, where the data key holds a VideoDetail with the
 * current video and its related videos, beside the status and an Error.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoDetailResponse implements Serializable {

	private static final long serialVersionUID = 372794960860845661L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	@SerializedName("data")
	protected VideoDetail videoDetail;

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
	 * @return the videoDetail
	 */
	public VideoDetail getVideoDetail() {
		return videoDetail;
	}

}

/*
 * Gson-mapped reply whose data key is an array of SandboxContent sections, each grouping videos
 * with categories and tags, with status and error beside it.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class VideoResponse implements Serializable {

	private static final long serialVersionUID = -6168520464902862570L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	@SerializedName("data")
	protected ArrayList<SandboxContent> videoContent;

	public String getStatus() {
		return status;
	}

	public Error getError() {
		return error;
	}

	public ArrayList<SandboxContent> getVideoContent() {
		return videoContent;
	}
}

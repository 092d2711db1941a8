package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Creator information nested inside a video.
 * 
 */
public class CreatorInfo implements Serializable {

	private static final long serialVersionUID = -345975827252495322L;

	/**
	 * The id comes from the JSON key "_id". Renaming the field is harmless, but the annotation
	 * string must match the server.
	 */
	@SerializedName("_id")
	protected String creatorId;

	@SerializedName("name")
	protected String creatorName;

	@SerializedName("role")
	protected String creatorRole;

	/**
	 * @return the creatorId
	 */
	public String getCreatorId() {
		return creatorId;
	}

	/**
	 * @return the creatorName
	 */
	public String getCreatorName() {
		return creatorName;
	}

	/**
	 * @return the creatorRole
	 */
	public String getCreatorRole() {
		return creatorRole;
	}

}

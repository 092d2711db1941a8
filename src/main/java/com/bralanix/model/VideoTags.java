/*
 * Gson-mapped tag entry inside SandboxContent, holding the title, updated, user, _id and name
 * keys, all as strings.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoTags implements Serializable {

	private static final long serialVersionUID = -6662686559766206852L;

	/**
	 * title and name are separate keys read into separate fields, and updated is kept as an
	 * unparsed string.
	 */
	@SerializedName("title")
	protected String tagTitle;

	@SerializedName("updated")
	protected String tagUpdatedAt;

	@SerializedName("user")
	protected String tagUser;

	@SerializedName("_id")
	protected String videoTagId;

	@SerializedName("name")
	protected String videoTagName;

	public String getTagTitle() {
		return tagTitle;
	}

	public String getTagUpdatedAt() {
		return tagUpdatedAt;
	}

	public String getTagUser() {
		return tagUser;
	}

	public String getVideoTagId() {
		return videoTagId;
	}

	public String getVideoTagName() {
		return videoTagName;
	}

}

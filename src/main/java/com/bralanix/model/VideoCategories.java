/*
 * Gson-mapped category entry, used in both Video and SandboxContent lists, pairing the JSON _id
 * and name keys with categoryId and categoryName.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VideoCategories implements Serializable {

	private static final long serialVersionUID = -4300016720280813722L;

	@SerializedName("_id")
	protected String categoryId;

	@SerializedName("name")
	protected String categoryName;

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}

	/**
	 * @return the categoryName
	 */
	public String getCategoryName() {
		return categoryName;
	}

}

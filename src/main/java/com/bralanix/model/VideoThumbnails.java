/*
 * Gson-mapped pair of thumbnail image values nested in Video's thumbnail list.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Video thumbnail images.
 * 
 */
public class VideoThumbnails implements Serializable {

	private static final long serialVersionUID = 36373328711588881L;

	/**
	 * The JSON mainImg key fills videoThumbnailSamll and the image key fills videoThumbnailLarge,
	 * so the getter names follow the fields, not the keys.
	 */
	@SerializedName("mainImg")
	protected String videoThumbnailSamll;

	@SerializedName("image")
	protected String videoThumbnailLarge;

	/**
	 * @return the videoThumbnailLarge
	 */
	public String getVideoThumbnailLarge() {
		return videoThumbnailLarge;
	}

	/**
	 * @return the videoThumbnailSamll
	 */
	public String getVideoThumbnailSamll() {
		return videoThumbnailSamll;
	}

}

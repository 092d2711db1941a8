package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Details of the current video and its related videos.
 * 
 */
public class VideoDetail implements Serializable {

	private static final long serialVersionUID = -2520622546499384609L;

	/**
	 * Built from the "data" object of VideoDetailResponse: one current video plus a list of
	 * related ones, each parsed as Video.
	 */
	@SerializedName("currentVideo")
	protected Video currentVideoDetails;

	@SerializedName("relatedVideos")
	protected ArrayList<Video> relatedVideoDetailsList;

	/**
	 * @return the currentVideoDetails
	 */
	public Video getCurrentVideoDetails() {
		return currentVideoDetails;
	}

	/**
	 * @return the relatedVideoDetailsList
	 */
	public ArrayList<Video> getRelatedVideoDetailsList() {
		return relatedVideoDetailsList;
	}

}

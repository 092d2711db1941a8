package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Terms and Condition Response Model.
 * 
 */
public class TermsConditionResponse implements Serializable {

	private static final long serialVersionUID = -5031435059858427311L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	/**
	 * data carries the terms text, which TermsConditionsActivity renders with Html.fromHtml only
	 * when status equals "true".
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
	 * @return the data
	 */
	public String getData() {
		return data;
	}

	/**
	 * @return the error
	 */
	public Error getError() {
		return error;
	}

}

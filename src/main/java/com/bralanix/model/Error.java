package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Error Response Model.
 * 
 */
public class Error implements Serializable {

	/**
	 * Within com.bralanix.model this class hides java.lang.Error, so Error in the sibling models means
	 * this type.
	 */
	private static final long serialVersionUID = 416794807551000726L;

	@SerializedName("code")
	protected String errorCode;

	@SerializedName("message")
	protected String message;

	/**
	 * @return the message
	 */
	public String getMessage() {
		return message;
	}

	/**
	 * @return the errorCode
	 */
	public String getErrorCode() {
		return errorCode;
	}
}

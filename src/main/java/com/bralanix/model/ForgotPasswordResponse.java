/*
 * Gson-mapped forgot-password reply holding only a status string and an Error; any data key in the
 * JSON is ignored.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ForgotPasswordResponse implements Serializable {

	private static final long serialVersionUID = 9039059846856061903L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	public String getStatus() {
		return status;
	}

	public Error getError() {
		return error;
	}

}

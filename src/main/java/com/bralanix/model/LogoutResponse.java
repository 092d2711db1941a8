/*
 * Gson-mapped logout reply in which the status and data keys both arrive as plain strings, and the
 * error key fills the package's Error model when present.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Logout Response Model.
 * 
 */
public class LogoutResponse implements Serializable {

	private static final long serialVersionUID = 8823637834371532505L;

	@SerializedName("status")
	protected String status;

	@SerializedName("error")
	protected Error error;

	@SerializedName("data")
	protected String data;

	public String getStatus() {
		return status;
	}

	public Error getError() {
		return error;
	}

	public String getData() {
		return data;
	}

}

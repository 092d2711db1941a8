/*
 * Gson-mapped user record, nested as BaseUser's data, carrying the id, name, email, token and the
 * ids of the view lists the user created.
 */
package com.bralanix.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class User implements Serializable {

	private static final long serialVersionUID = 5999155507757514199L;

	@SerializedName("_id")
	protected String id;

	@SerializedName("name")
	protected String name;

	@SerializedName("email")
	protected String email;

	@SerializedName("token")
	protected String token;

	@SerializedName("createdViewlists")
	protected ArrayList<String> createdViewList;

	public String getEmail() {
		return email;
	}

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}

	/**
	 * getUserName and getName both return the same name field.
	 */
	public String getUserName() {
		return name;
	}

	public ArrayList<String> getCreatedViewList() {
		return createdViewList;
	}

	/**
	 * setId is the only setter, letting callers replace the id after parsing.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getToken() {
		return token;
	}

}

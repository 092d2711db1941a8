package com.bralanix.utilities;

/**
 * Enum for the service response types.
 * 
 */
public enum ResultTypes {

	/** For success response. */
	SUCCESS,

	/** For server error response. */
	SERVER_ERROR,

	/** For network error. */
	NETWORK_ERROR,

	/** For connection timeout. */
	CONNECTION_TIMEOUT_ERROR,

	/** For no data. */
	NO_DATA,

	/** For signup error. */
	SIGNUP_ERROR;
}

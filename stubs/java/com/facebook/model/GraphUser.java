// Stand-in for the Facebook Android SDK 3 (not served): the Graph API user ("me").
package com.facebook.model;

public interface GraphUser extends GraphObject {
	String getId();
}

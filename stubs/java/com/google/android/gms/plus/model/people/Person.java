// Stand-in for Google Play services' Google+ API (not served): the signed-in person's profile.
package com.google.android.gms.plus.model.people;

public interface Person {
	String getDisplayName();
}

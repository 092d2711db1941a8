// Stand-in for Google Play services' Cast API (not served): the receiver application a Cast session runs.
package com.google.android.gms.cast;

public final class ApplicationMetadata {
}

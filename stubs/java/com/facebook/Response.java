// Stand-in for the Facebook Android SDK 3 (not served): the answer to a Graph request; its graph
// object is null when the request got nothing (no open session, no user).
package com.facebook;

import com.facebook.model.GraphObject;

public class Response {
	private final GraphObject graphObject;

	Response(GraphObject graphObject) {
		this.graphObject = graphObject;
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}

/*
 * Stand-in for the Facebook SDK 3 Response (the SDK is not here).
 */
package com.facebook;

import com.facebook.model.GraphObject;

import org.json.JSONObject;

/**
 * No getError here, unlike the SDK; a failed request shows only as a null graph object.
 */
public class Response {
	private final GraphObject graphObject;

	Response(JSONObject answer) {
		graphObject = answer == null ? null : new GraphObject(answer);
	}

	public GraphObject getGraphObject() {
		return graphObject;
	}
}

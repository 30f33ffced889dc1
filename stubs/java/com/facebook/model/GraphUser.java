/*
 * Stand-in for the Facebook SDK 3 GraphUser (the SDK is not here).
 */
package com.facebook.model;

import org.json.JSONObject;

/**
 * A class here, unlike the SDK's GraphUser interface.
 */
public class GraphUser extends GraphObject {
	public GraphUser(JSONObject json) {
		super(json);
	}

	public String getId() {
		return getInnerJSONObject().optString("id", null);
	}

	public String getName() {
		return getInnerJSONObject().optString("name", null);
	}

	public String getLink() {
		return getInnerJSONObject().optString("link", null);
	}
}

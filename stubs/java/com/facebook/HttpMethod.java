/*
 * Stand-in for the Facebook SDK 3 HttpMethod (the SDK is not here).
 */
package com.facebook;

public enum HttpMethod {
	/**
	 * Only GET here; the SDK's HttpMethod also has POST and DELETE.
	 */
	GET
}

/*
 * Stand-in for the Facebook SDK 3 LoggingBehavior (the SDK is not here).
 */
package com.facebook;

public enum LoggingBehavior {
	/**
	 * Only this value here; the SDK's LoggingBehavior has others, such as REQUESTS.
	 */
	INCLUDE_ACCESS_TOKENS
}

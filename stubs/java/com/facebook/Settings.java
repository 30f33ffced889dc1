/*
 * Stand-in for the Facebook SDK 3 Settings (the SDK is not here): Request logs the access token
 * with each request once INCLUDE_ACCESS_TOKENS is added.
 */
package com.facebook;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Set;

public class Settings {
	static final Set<LoggingBehavior> loggingBehaviors = Collections.synchronizedSet(EnumSet.noneOf(LoggingBehavior.class));

	public static void addLoggingBehavior(LoggingBehavior behavior) {
		loggingBehaviors.add(behavior);
	}
}

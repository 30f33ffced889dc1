/*
 * Stand-in for the Facebook SDK 3 FacebookOperationCanceledException (the SDK is not here).
 */
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
	public FacebookOperationCanceledException(String message) {
		super(message);
	}
}

/*
 * Stand-in for the Zalo SDK's LoginVia (the SDK is not here).
 */
package com.zing.zalo.zalosdk.oauth;

public enum LoginVia {
	APP, APP_OR_WEB
}

package com.nd.analytics.obf;

/** A start that the server did not take (tab_login). */
final class LoginRecord {
	long millis;
	String uid;
	int netmode;
	int appId;
	String appVersion;
}

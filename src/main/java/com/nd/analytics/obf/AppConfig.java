package com.nd.analytics.obf;

import android.content.Context;

/** What NdAnalytics.initialize was given, and the few values the library shares. */
public final class AppConfig {
	public static Context context;
	public static int appId;
	public static String appKey;
	public static String deviceId;
	public static String uid;
	/** A start within this time after a stop continues the same session. */
	public static long sessionTimeoutMillis = 30 * 1000;

	/** The analytics server: the system property nd.analytics.url, else a server on this machine. */
	static String serverUrl() {
		return System.getProperty("nd.analytics.url", "http://localhost:8091");
	}
}

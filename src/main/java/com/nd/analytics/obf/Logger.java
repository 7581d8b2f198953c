package com.nd.analytics.obf;

import android.util.Log;

/** Debug output of the library, on when the "91Analytics" tag is loggable at DEBUG. */
final class Logger {
	private static boolean enabled;

	static void init() {
		enabled = Log.isLoggable("91Analytics", Log.DEBUG);
	}

	static void d(String tag, String msg) {
		if (enabled) {
			Log.d(tag, msg);
		}
	}
}

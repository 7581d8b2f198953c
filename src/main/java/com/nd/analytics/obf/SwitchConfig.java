package com.nd.analytics.obf;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The library's switches and session times, kept in the app's preferences file "nd_analytics".
 * Every switch is read at the time of use, so a change takes effect at once. saveSession keeps a
 * stopped session until its timeout hands it over; saveSessionTimes marks the one handed over, so
 * getPendingSession finds a session only when its process ended before the handover.
 */
final class SwitchConfig {
	private static SharedPreferences prefs;

	static void init() {
		prefs = AppConfig.context.getSharedPreferences("nd_analytics", Context.MODE_PRIVATE);
	}

	static boolean isExceptionEnabled() {
		return prefs.getBoolean("exception", true);
	}

	static boolean isSessionEnabled() {
		return prefs.getBoolean("session", true);
	}

	static boolean isEventEnabled() {
		return prefs.getBoolean("event", true);
	}

	static boolean isWifiOnly() {
		return prefs.getBoolean("wifi_only", false);
	}

	static boolean isUploadSuspended() {
		return prefs.getBoolean("upload_suspended", false);
	}

	/** Due once upload_interval (ms, none by default) has passed since the last upload. */
	static boolean isUploadDue() {
		return System.currentTimeMillis() - prefs.getLong("last_upload", 0) >= prefs.getLong("upload_interval", 0);
	}

	static void onUploaded() {
		prefs.edit().putLong("last_upload", System.currentTimeMillis()).commit();
	}

	static void saveSession(long start, long end, String uid) {
		prefs.edit().putLong("pending_begin", start).putLong("pending_end", end).putString("pending_uid", uid).commit();
	}

	static void saveSessionTimes(long start, long end) {
		prefs.edit().putLong("session_begin", start).putLong("session_end", end).commit();
	}

	/** The saved session that was never handed over, once: it counts as handed over from now on. */
	static SessionRecord getPendingSession() {
		long begin = prefs.getLong("pending_begin", 0);
		long end = prefs.getLong("pending_end", 0);
		if (!prefs.contains("pending_begin") || (begin == prefs.getLong("session_begin", 0) && end == prefs.getLong("session_end", 0))) {
			return null;
		}
		SessionRecord s = new SessionRecord();
		s.beginTime = begin;
		s.endTime = end;
		s.uid = prefs.getString("pending_uid", null);
		saveSessionTimes(begin, end);
		return s;
	}
}

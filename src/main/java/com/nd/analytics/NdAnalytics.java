package com.nd.analytics;

import android.content.Context;

import com.nd.analytics.obf.AnalyticsManager;
import com.nd.analytics.obf.AppConfig;

/**
 * The analytics calls of the app, over one AnalyticsManager. initialize must come first; the
 * others assume it ran.
 */
public final class NdAnalytics {
	/** The game's own events, counted by id and text, all stand in one module. */
	private static final int GAME_MODULE = 0;

	static AnalyticsManager manager;

	public static void initialize(Context context, NdAnalyticsSettings settings) {
		AppConfig.context = context.getApplicationContext();
		AppConfig.appId = settings.appId;
		AppConfig.appKey = settings.appKey;
		if (manager == null) {
			manager = new AnalyticsManager();
		}
		manager.checkStartup(context);
	}

	/** A session stopped for less than this and started again stays one session. */
	public static void setContinuousSessionMillis(long millis) {
		AppConfig.sessionTimeoutMillis = millis;
	}

	public static void onStartSession(Context context) {
		manager.onForeground(context);
		manager.startSession();
	}

	public static void onStopSession(Context context) {
		manager.onBackground(context);
	}

	public static void onEvent(Context context, int id) {
		onEvent(context, id, null);
	}

	/** Counts the event per id, text and day. */
	public static void onEvent(Context context, int id, String text) {
		manager.logEvent(context, GAME_MODULE, id, text);
	}
}

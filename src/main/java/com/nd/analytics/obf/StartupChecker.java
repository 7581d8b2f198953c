/*
 * Sends the startup request, records a login locally when that does not succeed, and broadcasts
 * the outcome.
 */
package com.nd.analytics.obf;

import android.content.Context;
import android.content.Intent;

final class StartupChecker implements Runnable {
	final AnalyticsManager manager;

	StartupChecker(AnalyticsManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		boolean startupResult = false;
		Context ctx = AppConfig.context;

		if (DeviceInfo.isNetworkConnected()) {
			StartupRequest startup = new StartupRequest(ctx);
			if (HttpSender.upload(startup)) {
				startupResult = true;
			}
		}

		// startupResult is false both when offline and when the upload fails; either case stores a
		// login record.
		if (!startupResult) {
			manager.reportSession();
		}

		Intent intent = new Intent();
		intent.setAction("com.nd.analytics.startup");
		intent.putExtra("startup_result", startupResult);
		ctx.sendBroadcast(intent);
	}
}

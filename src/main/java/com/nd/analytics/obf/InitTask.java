package com.nd.analytics.obf;

/** The manager's first task: opens the store, then stores a session a killed process left behind. */
final class InitTask implements Runnable {
	private final AnalyticsManager manager;

	InitTask(AnalyticsManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		AnalyticsDatabase.initialize();
		manager.tracker.reportPendingSession();
	}
}

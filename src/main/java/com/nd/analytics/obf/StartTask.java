package com.nd.analytics.obf;

/** Posted at each session start: sends what is stored when an upload is due. */
final class StartTask implements Runnable {
	private final AnalyticsManager manager;

	StartTask(AnalyticsManager manager) {
		this.manager = manager;
	}

	@Override
	public void run() {
		manager.uploadIfNeeded();
	}
}

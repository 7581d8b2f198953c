package com.nd.analytics.obf;

/** Stores a session that has ended, then checks for an upload. */
final class CallbackTask implements Runnable {
	private final AnalyticsManager manager;
	private final Callback session;

	CallbackTask(AnalyticsManager manager, Callback session) {
		this.manager = manager;
		this.session = session;
	}

	@Override
	public void run() {
		AnalyticsDatabase.insertSession(session);
		manager.uploadIfNeeded();
	}
}

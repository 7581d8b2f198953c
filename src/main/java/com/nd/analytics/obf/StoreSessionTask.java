package com.nd.analytics.obf;

/** Stores a session that has ended, then checks for an upload. */
final class StoreSessionTask implements Runnable {
	private final AnalyticsManager manager;
	private final SessionRecord session;

	StoreSessionTask(AnalyticsManager manager, SessionRecord session) {
		this.manager = manager;
		this.session = session;
	}

	@Override
	public void run() {
		AnalyticsDatabase.insertSession(session);
		manager.uploadIfNeeded();
	}
}

package com.nd.analytics.obf;

/** Counts an event without parameters, then checks for an upload. */
final class SimpleEventTask implements Runnable {
	private final AnalyticsManager manager;
	private final AccumulatedEventRecord record;

	SimpleEventTask(AnalyticsManager manager, AccumulatedEventRecord record) {
		this.manager = manager;
		this.record = record;
	}

	@Override
	public void run() {
		AnalyticsDatabase.insertAccumulatedEvent(record);
		manager.uploadIfNeeded();
	}
}

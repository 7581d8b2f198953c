package com.nd.analytics.obf;

/**
 * The timer startSession starts once. The store is trimmed (30-day expiry, row cap) only when it
 * opens, so in a long run the timer trims it again every hour.
 */
final class PeriodicTask extends Thread {
	private static final long PERIOD_MILLIS = 60 * 60 * 1000L;

	PeriodicTask() {
		super("91Analytics Timer");
		setDaemon(true);
	}

	@Override
	public void run() {
		try {
			while (true) {
				Thread.sleep(PERIOD_MILLIS);
				AnalyticsDatabase.cleanAllTables(AppConfig.context);
			}
		} catch (InterruptedException e) {
			/* stopped */
		}
	}
}

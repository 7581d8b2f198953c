package com.nd.analytics.obf;

/** Ends a stopped session once its timeout passes, unless a start cancelled it first. */
final class SessionTimeoutTask implements Runnable {
	private final SessionTracker tracker;
	private final long start;
	private final long end;
	private volatile boolean executed;
	private volatile boolean cancelled;

	SessionTimeoutTask(SessionTracker tracker, long start, long end) {
		this.tracker = tracker;
		this.start = start;
		this.end = end;
	}

	boolean isExecuted() {
		return executed;
	}

	void cancel() {
		cancelled = true;
	}

	@Override
	public void run() {
		if (!cancelled) {
			executed = true;
			tracker.stopSession(start, end);
		}
	}
}

package com.nd.analytics.obf;

/** A stored error report (tab_error). */
final class ExceptionRecord {
	String log;
	long millis;
	String stack;
}

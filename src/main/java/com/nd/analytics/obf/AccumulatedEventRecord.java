package com.nd.analytics.obf;

/** Events counted per id, module, label and day (tab_eventacc). */
final class AccumulatedEventRecord {
	int id;
	int module;
	String label;
	long millis;
	int count;
}

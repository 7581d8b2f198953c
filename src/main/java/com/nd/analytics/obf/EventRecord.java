package com.nd.analytics.obf;

import java.util.Map;

/**
 * One event with parameters, under the names of its tab_event columns. params is the caller's map;
 * paramsJson is the JSON text EventSaver makes of it, and the text the params column keeps.
 */
final class EventRecord {
	int id;
	int module;
	String uid;
	int netmode;
	long millis;
	long session;
	String label;
	String extentData;
	Map<String, String> params;
	String paramsJson;
	int appId;
	String appVersion;
}

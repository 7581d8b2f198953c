package com.nd.analytics.obf;

/** One foreground session, as SessionTracker ends it and tab_session keeps it. */
final class SessionRecord {
	long beginTime;
	long endTime;
	String uid;
}

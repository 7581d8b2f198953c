package com.nd.analytics;

/** What the app hands NdAnalytics.initialize: its id and key with the analytics server. */
public class NdAnalyticsSettings {
	int appId;
	String appKey;

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}
}

/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NDSdkPlatform).
 */
package com.nd.commplatform.entry;

import android.content.Context;

/**
 * Holds the app's settings for init; only the app id and key can be read back.
 */
public class NdAppInfo {
	private Context ctx;
	private int appId;
	private String appKey;
	private int versionCheckStatus;

	public void setCtx(Context ctx) {
		this.ctx = ctx;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppKey(String appKey) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}

	public void setNdVersionCheckStatus(int status) {
		this.versionCheckStatus = status;
	}
}

/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NDSdkPlatform).
 */
package com.nd.commplatform;

public interface NdMiscCallbackListener {
	public interface OnLoginProcessListener {
		/** 0 is a sign-in; any other code is a failure. */
		void finishLoginProcess(int code);
	}
}

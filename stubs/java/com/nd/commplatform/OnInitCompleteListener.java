/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NDSdkPlatform).
 */
package com.nd.commplatform;

public abstract class OnInitCompleteListener {
	boolean destroyed;

	/** 0 when init succeeded. */
	protected abstract void onComplete(int flag);

	/** A destroyed listener is no longer told. */
	public void destroy() {
		destroyed = true;
	}
}

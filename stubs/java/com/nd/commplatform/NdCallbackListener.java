/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NdFrameInnerContent).
 */
package com.nd.commplatform;

public abstract class NdCallbackListener<T> {
	/** Releases what the listener holds; the stand-in's listeners hold nothing. */
	public void destroy() {
	}
}

/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NdFrameInnerContent).
 * The SDK's own string is not known here, so ko names an existing framework string instead.
 */
package com.nd.commplatform.d.c;

public final class my {
	public static final class j {
		public static final int ko = android.R.string.untitled;
	}
}

/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NdFrameInnerContent): a
 * command and the listener kept for it.
 */
package com.nd.commplatform.d.c;

import com.nd.commplatform.NdCallbackListener;

public class sw {
	public int a;
	public NdCallbackListener<?> b;

	public sw(int cmd, NdCallbackListener<?> listener) {
		a = cmd;
		b = listener;
	}
}

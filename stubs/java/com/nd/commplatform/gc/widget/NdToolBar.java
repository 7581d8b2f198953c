/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NDSdkPlatform). The
 * floating tool bar is not drawn.
 */
package com.nd.commplatform.gc.widget;

import android.content.Context;

public class NdToolBar {
	public static NdToolBar create(Context ctx, int place) {
		return new NdToolBar();
	}

	public void show() {
	}

	public void recycle() {
	}
}

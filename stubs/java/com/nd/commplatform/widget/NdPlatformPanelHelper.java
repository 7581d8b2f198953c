/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NdFrameInnerContent): the
 * panel around a content, with its two buttons and its text view.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

public class NdPlatformPanelHelper {
	public static class Bar {
		public Button a;
		public Button b;
		public TextView c;
	}

	public final Bar a = new Bar();

	public NdPlatformPanelHelper(Context ctx) {
		a.a = new Button(ctx);
		a.b = new Button(ctx);
		a.c = new TextView(ctx);
	}
}

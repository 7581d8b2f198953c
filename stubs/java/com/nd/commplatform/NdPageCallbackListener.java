/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NDSdkPlatform).
 */
package com.nd.commplatform;

import android.content.Context;

public interface NdPageCallbackListener {
	public abstract class OnPauseCompleteListener {
		public OnPauseCompleteListener(Context ctx) {
		}

		public abstract void onComplete();
	}

	public abstract class OnExitCompleteListener {
		public OnExitCompleteListener(Context ctx) {
		}

		public abstract void onComplete();
	}
}

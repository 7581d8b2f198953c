package com.nd.commplatform.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;

/**
 * Example of a panel content for the SDK's panels: its text is built once, inside the ScrollView,
 * and each forced refresh keeps one query listener, destroying the one it replaces.
 */
public class ExamplePanelContent extends NdFrameInnerContent {
	/** A query still running; destroying it cancels it. */
	public static class Query extends NdCallbackListener<String> {
		public boolean destroyed;

		@Override
		public void destroy() {
			destroyed = true;
		}
	}

	public int built;

	public ExamplePanelContent(Context context) {
		super(context);
	}

	@Override
	protected View createContentView(LayoutInflater inflater) {
		built++;
		TextView text = new TextView(getContext());
		text.setText(defaultText);
		return text;
	}

	@Override
	protected void prepareContent() {
	}

	@Override
	protected void onViewCreated(View view) {
	}

	@Override
	protected void onRefresh(boolean force, int index) {
		if (force) {
			addListener(ACTION_QUERY, new Query(), true);
		}
	}
}

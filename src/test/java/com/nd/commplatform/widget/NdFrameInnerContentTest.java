/*
 * Checks NdFrameInnerContent through ExamplePanelContent. The tests cover whether the content view
 * is built once inside a ScrollView and whether listeners are kept by command number, where a
 * replacing add destroys the old one. They also check that visibility changes reach the
 * outer-frame listener. Each test gets a new panel on the application context.
 */
package com.nd.commplatform.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.widget.ScrollView;

import com.nd.commplatform.widget.ExamplePanelContent.Query;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NdFrameInnerContentTest {
	private final ExamplePanelContent panel = new ExamplePanelContent(RuntimeEnvironment.getApplication());

	@Test
	public void contentIsBuiltOnceInsideScrollViewAndRefreshReplacesItsQuery() {
		panel.ensureContentView();
		// The second ensure call does not rebuild; built counts createContentView calls, so it
		// stays at 1.
		panel.ensureContentView();
		assertEquals(1, panel.built);
		assertTrue(panel.getChildAt(0) instanceof ScrollView);

		panel.updateContent(false, 0);
		Query first = (Query) panel.getListener(NdFrameInnerContent.ACTION_QUERY);
		// The forced refresh adds a replacing query, which destroys the one found before it.
		panel.updateContent(true, 0);
		Query second = (Query) panel.getListener(NdFrameInnerContent.ACTION_QUERY);
		assertTrue(first.destroyed);
		assertFalse(second.destroyed);
		// Hiding with INVISIBLE_DESTROY destroys the current listener and drops it, so the lookup
		// below finds nothing.
		panel.onInvisible(NdFrameInnerContent.INVISIBLE_DESTROY);
		assertTrue(second.destroyed);
		assertNull(panel.getListener(NdFrameInnerContent.ACTION_QUERY));
	}

	@Test
	public void listenersAreKeptByCommand() {
		Query a = new Query(), b = new Query(), c = new Query(), free = new Query();
		panel.addListener(1, a);
		panel.addListener(1, b);
		panel.addListener(free);
		// Adding null with replace returns null and leaves the existing listeners untouched.
		assertNull(panel.addListener(1, null, true));
		assertFalse(a.destroyed);
		// A replacing add destroys only a, the first listener under command 1, keeps b, and
		// returns the one added, which getListener then returns.
		assertSame(c, panel.addListener(1, c, true));
		assertTrue(a.destroyed);
		assertFalse(b.destroyed);
		assertSame(c, panel.getListener(1));
		assertNull(panel.getListener(2));
		// A listener added without a command is found under -1.
		assertSame(free, panel.getListener(-1));

		// removeListeners destroys every listener under command 1 and returns c; the one under -1
		// is left alive.
		assertSame(c, panel.removeListeners(1));
		assertTrue(b.destroyed && c.destroyed);
		assertFalse(free.destroyed);
		assertNull(panel.getListener(1));
	}

	@Test
	public void visibleCountStopsAtZero() {
		final List<Boolean> seen = new ArrayList<Boolean>();
		panel.setOnUpdateContentOuterFrameListener(new NdFrameInnerContent.OnUpdateContentOuterFrameListener() {
			public void onRefresh() {
			}

			public void onClose() {
			}

			public void onVisibleChanged(boolean isVisible) {
				seen.add(isVisible);
			}
		});
		panel.changeVisibleCount(false);
		panel.changeVisibleCount(false);
		panel.changeVisibleCount(true);
		panel.changeVisibleCount(false);
		// Every change is passed on, even a hide at zero; because the count stops at zero, one
		// show after two hides makes the panel visible again.
		assertEquals(Arrays.asList(false, false, true, false), seen);
	}
}

/*
 * Serves as a base panel that subclasses fill with their own view, built once on demand by
 * ensureContentView through createContentView, prepareContent and onViewCreated, optionally inside
 * a ScrollView. It also keeps a vector of listeners keyed by command number, which are destroyed
 * when removed, when cleared, or when the panel goes invisible with INVISIBLE_DESTROY. Visibility
 * is tracked as a counter, and each change is passed to an optional outer-frame listener along
 * with refresh requests. updateContent ties these together: it reports visibility, reattaches the
 * panel helper and then calls the subclass's onRefresh.
 */
package com.nd.commplatform.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.nd.commplatform.NdCallbackListener;
import com.nd.commplatform.d.c.my;
import com.nd.commplatform.d.c.sw;

import java.util.Vector;

public abstract class NdFrameInnerContent extends LinearLayout {
	public static final int DEFAULT_INDEX = 0;
	public static final int ACTION_DEFAULT = 0;
	public static final int ACTION_CREATE = 1;
	public static final int ACTION_UPDATE = 2;
	public static final int ACTION_DELETE = 3;
	public static final int ACTION_QUERY = 4;
	public static final int ACTION_RESULT = 5;
	public static final int INVISIBLE_HIDE = 0;
	public static final int INVISIBLE_DESTROY = 1;

	protected String title;
	protected String subtitle;
	protected NdPlatformPanelHelper panelHelper;

	/**
	 * Counts outstanding show requests; the panel counts as visible while this is above zero, and
	 * changeVisibleCount never lets it drop below zero.
	 */
	protected int visibleCount = 0;

	protected boolean extraFlag = false;
	protected boolean optionFlag = false;
	protected String defaultText;
	protected boolean titleFlag = false;
	protected boolean keepVisible;
	protected boolean useScroll;
	/**
	 * Set on the first ensureContentView call so later calls return at once, even if that first
	 * call produced no view.
	 */
	private boolean inflated;
	private boolean flag;
	/**
	 * False until updateContent first runs; while it is false, that call's refresh is forced.
	 */
	private boolean firstRun;

	private OnUpdateContentOuterFrameListener outerFrameListener;
	private OnInvisibleListener invisibleListener;
	/**
	 * Created lazily by the first addListener call that gets a non-null listener, so every reader
	 * checks it for null.
	 */
	private Vector<sw> listeners;

	protected View.OnClickListener clickListener;

	public interface OnUpdateContentOuterFrameListener {
		void onRefresh();

		void onClose();

		void onVisibleChanged(boolean isVisible);
	}

	public static interface OnInvisibleListener {
		public void onInvisible(int type);
	}

	private final void notifyOuterFrame(boolean isVisible) {
		if (outerFrameListener != null)
			outerFrameListener.onVisibleChanged(isVisible);
	}

	public NdFrameInnerContent(Context context) {
		super(context);

		this.keepVisible = true;
		this.useScroll = true;

		this.defaultText = this.getContext().getString(my.j.ko);

		this.inflated = false;
		this.firstRun = false;
	}

	public NdFrameInnerContent(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.keepVisible = true;
		this.useScroll = true;

		this.defaultText = this.getContext().getString(my.j.ko);

		this.inflated = false;
		this.firstRun = false;
	}

	protected abstract View createContentView(LayoutInflater inflater);

	protected abstract void onRefresh(boolean force, int index);

	protected abstract void onViewCreated(View view);

	protected abstract void prepareContent();

	protected void onPanelAttached(NdPlatformPanelHelper helper) {
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Ignores a null listener and returns null; otherwise it appends a new entry, so the same
	 * command may hold several listeners at once.
	 */
	public final NdCallbackListener<?> addListener(int aCmd,
			NdCallbackListener<?> aListener) {
		NdCallbackListener<?> listen = null;
		if (aListener != null) {
			listen = aListener;
			if (listeners == null) {
				listeners = new Vector<sw>();
			}
			listeners.add(new sw(aCmd, listen));
		}
		return listen;
	}

	// With isExclude set, an existing listener for the same command is destroyed and replaced
	public final NdCallbackListener<?> addListener(int aCmd,
			NdCallbackListener<?> aListener, boolean isExclude) {
		NdCallbackListener<?> listen = null;
		if (isExclude)

		{
			if (aListener != null) {
				if (listeners == null) {
					listeners = new Vector<sw>();
				}

				// Only the earliest entry with this command is destroyed and removed; further
				// duplicates added without exclusion stay in the list.
				int nSize = listeners.size();
				sw pair = null;
				for (int i = 0; i < nSize; i++) {
					pair = listeners.elementAt(i);
					if (pair.a == aCmd) {
						pair.b.destroy();
						listeners.remove(i);
						break;
					}
				}
				listen = aListener;
				listeners.add(new sw(aCmd, listen));
			}

		} else {
			listen = addListener(aCmd, aListener);
		}

		return listen;
	}

	/**
	 * Registers under command -1 and returns the argument itself, which is null when null was
	 * passed.
	 */
	public final NdCallbackListener<?> addListener(
			NdCallbackListener<?> aListener) {
		addListener(-1, aListener);
		return aListener;
	}

	public NdFrameInnerContent setIndex(int index) {
		return this;
	}

	protected final void notifyOuterFrameUpdate() {
		if (outerFrameListener != null) {
			outerFrameListener.onRefresh();
		}
	}

	public void onShow() {
	}

	/**
	 * Example: the first call updateContent(false, 0) reaches onRefresh(true, 0), and a later
	 * updateContent(false, 0) reaches onRefresh(false, 0).
	 */
	public void updateContent(boolean force, int index) {
		if (!force && !this.firstRun) {
			force = true;
		}

		this.firstRun = true;

		boolean isVisible = visibleCount > 0;
		notifyOuterFrame(isVisible);
		refreshPanel();
		onRefresh(force, index);
	}

	public void refreshContent(int index) {
		onRefresh(true, index);
	}

	/**
	 * Notifies the outer frame on every call, even when the count did not change; for example, two
	 * increments then three decrements give 1, 2, 1, 0, 0, reporting visible, visible, visible,
	 * hidden, hidden.
	 */
	public final void changeVisibleCount(boolean increment) {
		boolean isVisible = false;

		if (increment) {
			visibleCount++;
		} else {
			visibleCount--;
			if (visibleCount < 0)
				visibleCount = 0;
		}

		isVisible = visibleCount > 0;
		notifyOuterFrame(isVisible);
	}

	public boolean canGoBack() {
		return false;
	}

	public NdFrameInnerContent getParentContent() {
		return null;
	}

	public void setPanelHelper(NdPlatformPanelHelper helper) {
		panelHelper = helper;
	}

	protected final void refreshPanel() {
		if (panelHelper != null)
			onPanelAttached(panelHelper);
	}

	public final void setOnInvisibleListener(OnInvisibleListener listener) {
		invisibleListener = listener;
	}

	public void onInvisible(int type) {
		// All listeners are destroyed before the invisible listener is told.
		if (type == INVISIBLE_DESTROY) {
			clearListeners();
		}

		if (invisibleListener != null) {
			this.invisibleListener.onInvisible(type);
		}
	}

	public void setOnUpdateContentOuterFrameListener(
			OnUpdateContentOuterFrameListener listener) {
		outerFrameListener = listener;
	}

	public void ensureContentView() {
		if (inflated) {
			return;
		}
		// Marked before inflating, so a null view from createContentView is never retried.
		inflated = true;
        
		Context context = super.getContext();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View content = createContentView(inflater);
		if (content == null) {
			return;
		}
		// prepareContent runs only when a view was created, and before that view is attached.
		prepareContent();

		// The same fill-parent, weight 1 parameters go on both the content and its ScrollView
		// wrapper.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1.0f);
		content.setLayoutParams(lp);
		if (!useScroll) {
			addView(content);
		} else {
			ScrollView scroll = new ScrollView(context);
			scroll.setFillViewport(true);
			scroll.setFadingEdgeLength(0);
			scroll.setLayoutParams(lp);
			addView(scroll);
			scroll.addView(content);
		}
		// Subclasses receive the inner content view, not the ScrollView around it.
		onViewCreated(content);
	}

	/**
	 * Destroys and removes every entry for the command, walking backward so that removals do not
	 * shift indices still to be visited; it returns the last-added matching listener, or null when
	 * none matched.
	 */
	public final NdCallbackListener<?> removeListeners(int aCmd) {
		NdCallbackListener<?> listen = null;
		if (listeners != null) {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.elementAt(i).a == aCmd) {
					if (listen == null) {
						listen = listeners.get(i).b;
					}
					listeners.get(i).b.destroy();
					listeners.remove(i);
				}
			}
		}
		return listen;
	}

	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public final void clearListeners() {
		if (listeners != null) {
			// Each listener is destroyed before the vector is emptied; the vector itself is kept
			// for reuse.
			for (int i = listeners.size() - 1; i >= 0; i--)
				listeners.get(i).b.destroy();
			listeners.clear();
		}
	}

	/**
	 * Searches from the end, so when there are duplicates the most recently added listener for the
	 * command wins.
	 */
	public final NdCallbackListener<?> getListener(int aCmd) {
		NdCallbackListener<?> listener = null;
		if (listeners != null) {
			for (int i = listeners.size() - 1; i >= 0; i--) {
				if (listeners.elementAt(i).a == aCmd) {
					listener = (listeners.get(i)).b;
					break;
				}
			}
		}
		return listener;
	}

	public View getContentView() {
		return this;
	}

	/**
	 * These accessors need setPanelHelper to have been called first; with no helper they throw
	 * NullPointerException.
	 */
	protected Button getButton1() {
		return panelHelper.a.a;
	}

	protected Button getButton2() {
		return panelHelper.a.b;
	}

	protected TextView getTextView() {
		return panelHelper.a.c;
	}

}

package com.tq.env;

import android.view.MotionEvent;

/**
 * Detects a two-finger pinch from raw touch events, without a Context, and reports its focus and
 * the scale factor since the last report.
 */
public class VersionedScaleDetector {

	public interface IMyScaleEventListener {
		/** fScaleRate is the span between the two fingers now, over the span at the last report. */
		void onScale(float fFocusX, float fFocusY, long lEventTime, float fScaleRate);
	}

	private final IMyScaleEventListener mListener;
	private boolean mInProgress = false;
	private float mLastSpan = 0;

	private VersionedScaleDetector(IMyScaleEventListener listener) {
		mListener = listener;
	}

	public static VersionedScaleDetector newInstance(IMyScaleEventListener listener) {
		return new VersionedScaleDetector(listener);
	}

	/** Returns true for the events of a pinch, which the detector consumes. */
	public boolean onTouchEvent(MotionEvent e) {
		switch (e.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_POINTER_DOWN:
				if (e.getPointerCount() == 2) {
					mInProgress = true;
					mLastSpan = span(e);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mInProgress && e.getPointerCount() >= 2) {
					float fSpan = span(e);
					if (mLastSpan > 0 && fSpan > 0 && fSpan != mLastSpan) {
						mListener.onScale((e.getX(0) + e.getX(1)) / 2, (e.getY(0) + e.getY(1)) / 2,
								e.getEventTime(), fSpan / mLastSpan);
						mLastSpan = fSpan;
					}
				}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// The pinch ends when one of its two fingers lifts; the event still belongs to it.
				if (mInProgress && e.getPointerCount() <= 2) {
					mInProgress = false;
					return true;
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				mInProgress = false;
				break;
		}
		return mInProgress;
	}

	private static float span(MotionEvent e) {
		float fX = e.getX(0) - e.getX(1);
		float fY = e.getY(0) - e.getY(1);
		return (float) Math.sqrt(fX * fX + fY * fY);
	}
}

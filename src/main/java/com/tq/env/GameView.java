package com.tq.env;

import android.content.Context;
import android.os.SystemClock;

import com.tq.base.C3SurfaceView;
import com.tq.impt.RelayNative;

/**
 * The full-screen game view: a C3SurfaceView driving GameRender. Each frame also runs the
 * engine's logic step, and frames are paced by the engine's own figures.
 */
public class GameView extends C3SurfaceView {

	public GameView(Context context) {
		super(context);
		setRenderer(new PacedRenderer(new GameRender(context)));
	}

	private static class PacedRenderer implements C3SurfaceView.Renderer {
		private final GameRender mRender;
		private long mFrameMillis = 0;

		PacedRenderer(GameRender render) {
			mRender = render;
		}

		@Override
		public void onSurfaceCreated(int width, int height) {
			mRender.onSurfaceCreated(width, height);
			// A frame lasts the engine's frame length, and no less than its highest frame rate
			// allows.
			mFrameMillis = RelayNative.GetFrameInterval();
			int nMaxRate = RelayNative.GetMaxFrameRate();
			if (nMaxRate > 0) {
				mFrameMillis = Math.max(mFrameMillis, 1000 / nMaxRate);
			}
		}

		@Override
		public void onSurfaceChanged(int width, int height) {
			mRender.onSurfaceChanged(width, height);
		}

		@Override
		public void onDrawFrame() {
			long lBegin = SystemClock.uptimeMillis();
			RelayNative.Process();
			mRender.onDrawFrame();
			long lRest = mFrameMillis - (SystemClock.uptimeMillis() - lBegin);
			if (lRest > 0) {
				try {
					Thread.sleep(lRest);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}

		@Override
		public void onFinish() {
			mRender.onFinish();
		}
	}
}

package com.tq.base;

import android.content.Context;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

/**
 * A SurfaceView that drives its Renderer on a render thread of its own, from the surface's
 * callbacks. onResume starts the thread and onPause stops it.
 */
public class C3SurfaceView extends SurfaceView implements SurfaceHolder.Callback {

	/** Called on the render thread only. */
	public interface Renderer {
		/** The surface exists and has its first size. */
		void onSurfaceCreated(int width, int height);

		void onSurfaceChanged(int width, int height);

		/** Once a frame, while the surface exists and the view is resumed. */
		void onDrawFrame();

		/** The render thread stops; called only after onSurfaceCreated. */
		void onFinish();
	}

	private final Object mLock = new Object();
	private Renderer mRenderer;
	private RenderThread mThread;
	private boolean mHasSurface = false;
	private boolean mSizeChanged = false;
	private boolean mDrawing = false;
	private int mWidth = 0;
	private int mHeight = 0;

	public C3SurfaceView(Context context) {
		super(context);
		getHolder().addCallback(this);
	}

	public void setRenderer(Renderer renderer) {
		mRenderer = renderer;
	}

	public void onResume() {
		synchronized (mLock) {
			if (mThread == null) {
				mThread = new RenderThread();
				mThread.start();
			}
		}
	}

	/** Stops the render thread and waits for it, so the renderer has finished on return. */
	public void onPause() {
		RenderThread thread;
		synchronized (mLock) {
			thread = mThread;
			mThread = null;
			if (thread != null) {
				thread.mExit = true;
				mLock.notifyAll();
			}
		}
		if (thread != null) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		synchronized (mLock) {
			mHasSurface = true;
			mLock.notifyAll();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		synchronized (mLock) {
			mWidth = width;
			mHeight = height;
			mSizeChanged = true;
			mLock.notifyAll();
		}
	}

	/** Returns once the frame being drawn is done; no frame is drawn until a new surface. */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		synchronized (mLock) {
			mHasSurface = false;
			while (mDrawing) {
				try {
					mLock.wait();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					return;
				}
			}
		}
	}

	private class RenderThread extends Thread {
		private boolean mExit = false;

		RenderThread() {
			super("C3RenderThread");
		}

		@Override
		public void run() {
			boolean bCreated = false;
			while (true) {
				int nWidth;
				int nHeight;
				boolean bChanged;
				synchronized (mLock) {
					mDrawing = false;
					mLock.notifyAll();
					while (!mExit && !(mHasSurface && mWidth > 0 && mHeight > 0)) {
						try {
							mLock.wait();
						} catch (InterruptedException e) {
							mExit = true;
						}
					}
					if (mExit) {
						break;
					}
					mDrawing = true;
					nWidth = mWidth;
					nHeight = mHeight;
					bChanged = mSizeChanged;
					mSizeChanged = false;
				}
				if (!bCreated) {
					mRenderer.onSurfaceCreated(nWidth, nHeight);
					bCreated = true;
				}
				if (bChanged) {
					mRenderer.onSurfaceChanged(nWidth, nHeight);
				}
				mRenderer.onDrawFrame();
			}
			if (bCreated) {
				mRenderer.onFinish();
			}
		}
	}
}

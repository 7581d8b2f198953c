/*
 * Turns the activity's touch events into native calls. onTouchEvent forwards raw down, up, pointer
 * and move events to RelayNative. It then gives each event to the scale detector and, when neither
 * that detector nor native code handled it, to the gesture detector. Both detectors call back into
 * this class, whose overrides forward double taps, flings, long presses, confirmed single taps and
 * scale changes to native code.
 */
package com.tq.env;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.tq.impt.RelayNative;

/**
 * 触摸事件处理
 */
public class MyTouchEventListener extends GestureDetector.SimpleOnGestureListener
											 implements VersionedScaleDetector.IMyScaleEventListener {

	private VersionedScaleDetector mScaleDetector = null;
	private GestureDetector mGestureDetector = null;
	
	public MyTouchEventListener() {
		mGestureDetector = new GestureDetector(this);
		mScaleDetector = VersionedScaleDetector.newInstance( this );
	}

	protected void finalize() throws Throwable {
		super.finalize();
	}

	@Override
	public boolean onDoubleTap(MotionEvent e) {
		return RelayNative.OnDoubleTap( e.getAction() & MotionEvent.ACTION_MASK, e.getX(), e.getY(), e.getEventTime(), e.getDownTime() );
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return RelayNative.OnFling( e1.getAction() & MotionEvent.ACTION_MASK, e1.getX(), e1.getY(), e1.getEventTime(), e1.getDownTime(), 
				e2.getAction() & MotionEvent.ACTION_MASK, e2.getX(), e2.getY(), e2.getEventTime(), e2.getDownTime(),
				velocityX, velocityY );
	}

	@Override
	public void onLongPress(MotionEvent e) {
		// 给其发送长按事件
		RelayNative.OnLongPress( e.getAction() & MotionEvent.ACTION_MASK, e.getX(), e.getY(), e.getEventTime(), e.getDownTime() );
	}

	@Override
	public boolean onSingleTapConfirmed(MotionEvent e) {
		return RelayNative.OnSingleTap( e.getAction() & MotionEvent.ACTION_MASK, e.getX(), e.getY(), e.getEventTime(), e.getDownTime() );
	}

	public boolean onTouchEvent(MotionEvent e) {
		boolean bRet = false;
		switch( e.getAction() & MotionEvent.ACTION_MASK ) {
			case MotionEvent.ACTION_DOWN :
			case MotionEvent.ACTION_UP :
				bRet = RelayNative.OnTouchEvent( e.getAction() & MotionEvent.ACTION_MASK, e.getX(), e.getY(), e.getEventTime(), e.getDownTime(), 0 );
				break;
			// After masking, these constants match any secondary pointer going down or up. Native
			// code gets 0 for down and 1 for up, with that pointer's coordinates; for example,
			// action 0x0105 masks to pointer-down and yields index 1.
			case MotionEvent.ACTION_POINTER_1_DOWN:
			case MotionEvent.ACTION_POINTER_1_UP:
			{
				int nEvent = 1;
				if( (e.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN ) {
					nEvent = 0;
				}
				
				int nIndex = e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK;
				nIndex = nIndex >> MotionEvent.ACTION_POINTER_ID_SHIFT;
				bRet = RelayNative.OnTouchEvent( nEvent, e.getX(nIndex), e.getY(nIndex), e.getEventTime(), e.getDownTime(), 0);
				break;
			}
			case MotionEvent.ACTION_MOVE:
			{
				int nPointCount = e.getPointerCount();
				// At most two pointers are forwarded, each with its index as the last argument,
				// and bRet keeps only the last call's result.
				if( nPointCount > 2 ) {
					nPointCount = 2;
				}
				
				for( int i = 0; i < nPointCount; i++ ) {
					bRet = RelayNative.OnTouchEvent( e.getAction() & MotionEvent.ACTION_MASK, e.getX(i), e.getY(i), e.getEventTime(), e.getDownTime(), i );
				}
				break;
			}
		}
		// The scale detector sees every event; the gesture detector sees an event only when
		// scaling and native handling both returned false.
		if ( mScaleDetector.onTouchEvent(e) ) {
			bRet = true;
		}
		else {
			if (!bRet)
			{
				if ( mGestureDetector.onTouchEvent(e) ) {
					bRet = true; 
				}
				else {
					bRet = false;
				}
			}
		}
		return bRet;
	}

	@Override
	public void onScale(float nCenterX, float nCenterY, long lEventTime, float fScaleRate) {
		RelayNative.OnScale( nCenterX, nCenterY, lEventTime, 0, fScaleRate );
	}

}

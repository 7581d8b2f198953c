/*
 * Exercises ActivityMain under Robolectric from both of the engine's sides. Calls go into the
 * activity through RelayNative static methods, and what the engine receives is read back from
 * EngineLog lines written after a mark. Each test sets the app id, key and NDSdkPlatform, builds
 * the activity and drains the main looper. The after-hook tears it down unless the test already
 * destroyed it. Tests cover the surface lifecycle, touch gestures, the text input dialog, the
 * in-app web page and the night-state wake lock.
 */
package com.tq.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.PixelFormat;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.jallalor.st91.R;
import com.tq.impt.RelayNative;

import java.time.Duration;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

	private ActivityController<ActivityMain> controller;
	private ActivityMain main;
	private ViewGroup content;

	@Before
	public void start() {
		ActivityMain.strAppId = "100010";
		ActivityMain.strAppKey = "st91appkey";
		ActivityMain.strSdkTypeName = "NDSdkPlatform";
		controller = Robolectric.buildActivity(ActivityMain.class).setup();
		main = controller.get();
		content = main.findViewById(android.R.id.content);
		idle();
	}

	@After
	public void stop() {
		// Skipped when a test has already destroyed the activity itself.
		if (!main.isDestroyed()) {
			controller.pause().stop().destroy();
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void surfaceDrivesEngineUntilDestroyed() throws InterruptedException {
		EngineLog log = EngineLog.mark();
		// The game view is the first child of the content frame; surfaceCreated is called by hand
		// on each registered callback, and then a size change is emitted.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((GameView) content.getChildAt(0)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 800, 480);
		// The engine runs on its own thread, so this waits up to 100 × 50 ms = 5 seconds for its
		// first GameDataSetProcess call before tearing down.
		for (int i = 0; i < 100 && log.calls("GameDataSetProcess(").isEmpty(); i++) {
			Thread.sleep(50);
		}
		controller.pause().stop().destroy();

		List<String> lines = log.lines();
		// The first call is InitEngine with the surface size; arguments past the checked prefix
		// are not compared.
		assertTrue(lines.get(0), lines.get(0).startsWith("InitEngine(800, 480, 32820, false, "));
		assertEquals("OnAutoPatch(0)", lines.get(1));
		int resize = lines.indexOf("Resize(800, 480)");
		// Resize comes after the two setup calls and before the first Render; Process precedes
		// GameDataSetProcess, and DestroyEngine is the last call after destroy.
		assertTrue(resize > 1 && resize < lines.indexOf("Render()"));
		assertTrue(lines.indexOf("Process()") < lines.indexOf("GameDataSetProcess()"));
		assertEquals("DestroyEngine()", lines.get(lines.size() - 1));
	}

	/**
	 * Builds one MotionEvent from x,y pairs, giving pointer ids 0, 1 and so on, stamped with the
	 * current uptime, and returns what onTouchEvent returned.
	 */
	private boolean touch(int action, float... xy) {
		int count = xy.length / 2;
		MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
		MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
		for (int i = 0; i < count; i++) {
			properties[i] = new MotionEvent.PointerProperties();
			properties[i].id = i;
			coords[i] = new MotionEvent.PointerCoords();
			coords[i].x = xy[2 * i];
			coords[i].y = xy[2 * i + 1];
		}
		long now = SystemClock.uptimeMillis();
		return main.onTouchEvent(MotionEvent.obtain(now, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
	}

	@Test
	public void tapAndPinchReachEngine() {
		EngineLog log = EngineLog.mark();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		touch(MotionEvent.ACTION_UP, 100, 100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The down and the up each reach the engine as a touch event; after a second of looper
		// time, one single tap has been reported.
		assertEquals(2, log.calls("OnTouchEvent(").size());
		assertEquals(1, log.calls("OnSingleTap(").size());

		log = EngineLog.mark();
		touch(MotionEvent.ACTION_DOWN, 100, 100);
		// Pointer index 1 is shifted into the action, so the second pointer is the one going down.
		assertTrue(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 100, 100, 200, 100));
		assertTrue(touch(MotionEvent.ACTION_MOVE, 50, 100, 250, 100));
		assertTrue(touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 50, 100, 250, 100));
		touch(MotionEvent.ACTION_UP, 50, 100);
		List<String> scales = log.calls("OnScale(");
		assertEquals(1, scales.size());
		// The fingers start 100 px apart at x 100 and 200 and move to 50 and 250, 200 px apart.
		// That gives a scale of 200 / 100 = 2.000 around the midpoint (150, 100).
		assertTrue(scales.get(0), scales.get(0).startsWith("OnScale(150.0, 100.0, ") && scales.get(0).endsWith(", 0, 2.000)"));
	}

	@Test
	public void textInputOneDialogAtATime() {
		EngineLog log = EngineLog.mark();
		// With these arguments the dialog opens holding the given text in a password text field.
		RelayNative.doEditFocusChg("abc", 10, 1, 1);
		idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		EditText edit = dialog.findViewById(R.id.edit);
		assertEquals("abc", edit.getText().toString());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());

		// A request while a dialog is still showing does not open a second one.
		RelayNative.doEditFocusChg("other", 10, 0, 1);
		idle();
		assertSame(dialog, ShadowDialog.getLatestDialog());

		edit.setText("hello");
		// Confirming closes the dialog and sends the typed text to the engine once.
		dialog.findViewById(R.id.clickbtn).performClick();
		assertFalse(dialog.isShowing());
		assertEquals(List.of("OnInputString(hello, true)"), log.calls("OnInputString("));

		// With no dialog open, a new request opens a new dialog, here a number field. Pressing
		// Enter in it sends its empty text as the second OnInputString.
		RelayNative.doEditFocusChg("", 4, 2, 1);
		idle();
		Dialog digits = ShadowDialog.getLatestDialog();
		assertNotSame(dialog, digits);
		EditText field = digits.findViewById(R.id.edit);
		assertEquals(InputType.TYPE_CLASS_NUMBER, field.getInputType());
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		field.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertEquals(List.of("OnInputString(hello, true)", "OnInputString(, true)"), log.calls("OnInputString("));
	}

	@Test
	public void webPageOpensAndBackStepsBackThenHides() {
		int views = content.getChildCount();
		RelayNative.doOpenURL("");
		idle();
		// An empty URL adds no view.
		assertEquals(views, content.getChildCount());

		RelayNative.doOpenURL("http://localhost/first");
		idle();
		// The web view is appended after the children that were already there.
		WebView web = (WebView) content.getChildAt(views);
		shadowOf(web).pushEntryToHistory("http://localhost/first");
		shadowOf(web).pushEntryToHistory("http://localhost/second");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back is consumed by stepping the page back; the next one hides the page
		// instead, and the activity keeps running.
		assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(View.VISIBLE, web.getVisibility());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals(View.INVISIBLE, web.getVisibility());
		assertFalse(main.isFinishing());

		RelayNative.doOpenURL("http://localhost/third");
		idle();
		// A later URL reuses the same web view, so the child count stays one above the start.
		assertEquals(views + 1, content.getChildCount());
	}

	@Test
	public void nightStateHoldsAndReleasesWakeLock() {
		// Night state 1 takes a wake lock and 0 releases it; destroying the activity also releases
		// one still held.
		RelayNative.doSetNightState(1);
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());
		RelayNative.doSetNightState(0);
		assertFalse(lock.isHeld());

		RelayNative.doSetNightState(1);
		controller.pause().stop().destroy();
		assertFalse(lock.isHeld());
	}
}

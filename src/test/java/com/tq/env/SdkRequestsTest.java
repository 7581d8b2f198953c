/*
 * Drives the engine's SDK requests through RelayNative into ActivityMain. It checks both the
 * answers the engine gets, via EngineLog, and the calls logged in the NdCommplatform singleton's
 * requests list. start logs out, clears that list, sets the NDSdkPlatform settings and builds the
 * activity. It then runs the main looper for INIT_MILLIS, so init completes, or for zero time,
 * which leaves init pending. The last test swaps in a ucSdkPlatform to check how its logins wait
 * on init.
 */
package com.tq.env;

import static android.os.Looper.getMainLooper;
import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import com.nd.commplatform.NdCommplatform;
import com.tq.base.ucSdkPlatform;
import com.tq.impt.RelayNative;

import cn.uc.gamesdk.UCGameSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

/** The engine's SDK requests through ActivityMain, and the answers back. */
@RunWith(RobolectricTestRunner.class)
public class SdkRequestsTest {
	/**
	 * One shared instance serves every test, which is why start resets its login and request list
	 * first.
	 */
	private final NdCommplatform nd = NdCommplatform.getInstance();

	private ActivityMain start(boolean initDone) {
		nd.ndLogout(1, null);
		nd.requests().clear();
		ActivityMain.strAppId = "100010";
		ActivityMain.strAppKey = "key";
		ActivityMain.strSdkTypeName = "NDSdkPlatform";
		ActivityMain activity = Robolectric.buildActivity(ActivityMain.class).setup().get();
		// Zero time runs only what is already due, so init stays unfinished.
		idle(initDone ? NdCommplatform.INIT_MILLIS : 0);
		return activity;
	}

	private static void idle(long millis) {
		shadowOf(getMainLooper()).idleFor(millis, MILLISECONDS);
	}

	@Test
	public void loginAskedBeforeInitIsReplayedAndReachesEngine() {
		start(false);
		EngineLog log = EngineLog.mark();
		RelayNative.doLogin();
		idle(0);
		// A login asked before init gives the engine nothing yet. Once INIT_MILLIS passes, it is
		// replayed, and the engine gets one OnLogin with the platform's uin and session id.
		assertEquals(Collections.emptyList(), log.calls("OnLogin("));
		idle(NdCommplatform.INIT_MILLIS);
		assertEquals(Arrays.asList("OnLogin(1, " + nd.getLoginUin() + ", " + nd.getSessionId() + ")"),
				log.calls("OnLogin("));

		RelayNative.doLogout();
		idle(0);
		assertFalse(nd.isLogined());
		assertEquals(Arrays.asList("OnLogout()"), log.calls("OnLogout("));
	}

	@Test
	public void failedLoginShowsExitTipOrToast() {
		start(true);
		EngineLog log = EngineLog.mark();
		// A login result of -12 shows an alert dialog and not the toast, while -3 shows the toast;
		// neither reaches the engine.
		nd.setNextLoginResult(-12);
		RelayNative.doLogin();
		idle(0);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertFalse(ShadowToast.showedToast("登录失败"));

		nd.setNextLoginResult(-3);
		RelayNative.doLogin();
		idle(0);
		assertTrue(ShadowToast.showedToast("登录失败"));
		assertEquals(Collections.emptyList(), log.calls("OnLogin("));
	}

	@Test
	public void payWhileSignedOutSignsInFirstAndStaysUnpaid() {
		start(true);
		// While signed out, pay signs in first. The order id then reaches the SDK lower-cased
		// (AB12 to ab12) with the two numbers in swapped order, 6 before 7, and the result is
		// unpaid.
		RelayNative.doProcPay("AB12", "7", "6");
		idle(0);
		assertTrue(nd.isLogined());
		assertEquals(Arrays.asList("ndLogin 0", "ndUniPayForCoin ab12 6 7 " + NdCommplatform.PAY_UNPAID),
				nd.requests());
	}

	@Test
	public void platformFeedbackAndRecordsReachSdk() throws InterruptedException {
		start(true);
		RelayNative.doEnterPlatform(2);
		RelayNative.doFeedBack();
		RelayNative.doRecordData("level", 1, 2);
		RelayNative.doIncentiveInfo("score", 1, 2);
		idle(0);
		// enter runs on a thread of its own
		for (int i = 0; i < 100 && !nd.requests().contains("ndEnterPlatform 2"); i++) {
			Thread.sleep(20);
		}
		assertTrue(nd.requests().contains("ndEnterPlatform 2"));
		assertTrue(nd.requests().contains("ndUserFeedback"));
	}

	@Test
	public void udidAndBackKeyExit() {
		ActivityMain activity = start(true);
		TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("356938035643809");
		EngineLog log = EngineLog.mark();
		// The device id set on the telephony shadow reaches the engine unchanged, with no looper
		// run needed.
		RelayNative.doSetUDID();
		assertEquals(Arrays.asList("OnUDID(356938035643809)"), log.calls("OnUDID("));

		// Back is consumed: it asks the SDK to exit and finishes the activity.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(nd.requests().contains("ndExit"));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void ucLoginsWaitForGoodInitThenReplayOnce() {
		ActivityMain activity = start(true);
		ucSdkPlatform uc = new ucSdkPlatform();
		uc.setActivityMain(activity);
		ActivityMain.sdkPlatform = uc;
		EngineLog log = EngineLog.mark();
		// Init with app id 100010 fails and shows a toast, leaving bInit false.
		uc.initSDK(activity, "100010", "key");
		assertTrue(ShadowToast.showedToast("平台参数错误，初始化失败,不能进行后续操作"));
		assertFalse(uc.bInit);

		RelayNative.doLogin();
		RelayNative.doLogin();
		idle(0);
		assertEquals(Collections.emptyList(), log.calls("OnLogin("));
		// The good init replays the two logins held while init was not done as a single one. The
		// engine gets one OnLogin with the SDK's sid in both places.
		uc.initSDK(activity, "1_2_3", "key");
		String sid = UCGameSDK.defaultSDK().getSid();
		assertEquals(Arrays.asList("OnLogin(4, " + sid + ", " + sid + ")"), log.calls("OnLogin("));
	}
}

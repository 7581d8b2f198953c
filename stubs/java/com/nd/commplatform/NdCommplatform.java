/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (NDSdkPlatform). It signs
 * in at once with a uin and session of its own making and never takes payment: every order is
 * answered unpaid. requests() lists what it was asked, so tests can see what reached it.
 */
package com.nd.commplatform;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.nd.commplatform.entry.NdAppInfo;

import java.util.List;
import java.util.Random;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class NdCommplatform {
	/** Init is reported this long after ndInit, on the main looper, as a server check would take. */
	public static final long INIT_MILLIS = 500;
	public static final int PAY_UNPAID = -1;

	private static NdCommplatform instance;

	private final Random random = new Random();
	private final List<String> requests = new CopyOnWriteArrayList<String>();
	private int nextLoginResult;
	private volatile String uin;
	private volatile String sessionId;

	public static synchronized NdCommplatform getInstance() {
		if (instance == null) {
			instance = new NdCommplatform();
		}
		return instance;
	}

	/** Reports 0 when the app info has an id and a key, else -1. */
	public void ndInit(Context ctx, NdAppInfo appInfo, final OnInitCompleteListener listener) {
		String key = appInfo.getAppKey();
		final int flag = (appInfo.getAppId() > 0 && key != null && key.length() > 0) ? 0 : -1;
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!listener.destroyed) {
					listener.onComplete(flag);
				}
			}
		}, INIT_MILLIS);
	}

	/** The stand-in shows no pages, so the orientation is not used. */
	public void ndSetScreenOrientation(int orientation) {
	}

	public boolean isLogined() {
		return uin != null;
	}

	/** Signs in (unless a test set another result for this login) and reports the result. */
	public void ndLogin(Context ctx, NdMiscCallbackListener.OnLoginProcessListener listener) {
		int result;
		synchronized (this) {
			result = nextLoginResult;
			nextLoginResult = 0;
			if (result == 0) {
				uin = String.valueOf(100000 + random.nextInt(900000));
				sessionId = UUID.randomUUID().toString().replace("-", "");
			}
		}
		requests.add("ndLogin " + result);
		listener.finishLoginProcess(result);
	}

	public String getLoginUin() {
		return uin;
	}

	public String getSessionId() {
		return sessionId;
	}

	public void ndLogout(int flag, Context ctx) {
		uin = null;
		sessionId = null;
	}

	public int ndUniPayForCoin(String serial, int price, String note, Context ctx) {
		requests.add("ndUniPayForCoin " + serial + " " + price + " " + note + " " + PAY_UNPAID);
		return PAY_UNPAID;
	}

	public void ndEnterPlatform(int flag, Context ctx) {
		requests.add("ndEnterPlatform " + flag);
	}

	public void ndUserFeedback(Context ctx) {
		requests.add("ndUserFeedback");
	}

	public void ndPause(NdPageCallbackListener.OnPauseCompleteListener listener) {
		listener.onComplete();
	}

	public void ndExit(NdPageCallbackListener.OnExitCompleteListener listener) {
		requests.add("ndExit");
		listener.onComplete();
	}

	/** Test hook: the result the next ndLogin reports (0 signs in). */
	public synchronized void setNextLoginResult(int result) {
		nextLoginResult = result;
	}

	/** Test hook: what was asked of the stand-in, oldest first; clear it to start clean. */
	public List<String> requests() {
		return requests;
	}
}

/*
 * Stand-in for the outside sign-in/billing SDK, written from its callers (ucSdkPlatform). It signs
 * in at once with a sid of its own making and never takes payment: every order is answered unpaid.
 */
package cn.uc.gamesdk;

import android.content.Context;

import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import java.util.UUID;

public class UCGameSDK {
	public static final int NOT_INITED = -10;
	public static final int UNPAID = -1;

	private static UCGameSDK instance;

	private boolean inited;
	private String sid;

	public static synchronized UCGameSDK defaultSDK() {
		if (instance == null) {
			instance = new UCGameSDK();
		}
		return instance;
	}

	private static void check(UCCallbackListener<?> listener) throws UCCallbackListenerNullException {
		if (listener == null) {
			throw new UCCallbackListenerNullException();
		}
	}

	public void initSDK(Context ctx, UCLogLevel level, boolean debug, GameParamInfo info,
			UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		inited = true;
		listener.callback(0, null);
	}

	public void createFloatButton(Context ctx, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
	}

	/** Reports 0 and makes a new sid, or NOT_INITED before initSDK. */
	public void login(Context ctx, UCCallbackListener<String> listener) throws UCCallbackListenerNullException {
		check(listener);
		if (!inited) {
			listener.callback(NOT_INITED, null);
			return;
		}
		sid = UUID.randomUUID().toString().replace("-", "");
		listener.callback(0, sid);
	}

	public String getSid() {
		return sid;
	}

	/** The float button is not drawn. */
	public void showFloatButton(Context ctx, double x, double y, boolean visible) {
	}

	public void pay(Context ctx, PaymentInfo info, UCCallbackListener<OrderInfo> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(UNPAID, null);
	}

	/** The user centre is not drawn: it is reported closed at once. */
	public void enterUserCenter(Context ctx, UCCallbackListener<String> listener)
			throws UCCallbackListenerNullException {
		check(listener);
		listener.callback(0, null);
	}
}

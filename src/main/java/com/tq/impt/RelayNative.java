/*
 * A bridge to the native engine: the static native methods are entry points into native code for
 * rendering, lifecycle, input and SDK results, while the static do* methods forward requests to
 * one registered ActivityMain, mostly as processSDK messages made of a type constant, two ints and
 * a payload. mActivityMain is the shared state, and setActivityMain must run before the do*
 * methods that use it. Only doEditFocusChg and doOpenURL check it for null.
 */
package com.tq.impt;

import com.tq.env.ActivityMain;

import java.util.HashMap;
import java.util.Map;

public class RelayNative {
	public static native void Render();// 渲染循环
	public static native void Process();// 逻辑处理循环
	public static native void Resize(final int nWidth, final int nHeight);// 画面大小改变,nWidth 为宽度,nHeight为高度
	public static native void DestroyEngine();// 销毁引擎
	public static native int InitEngine(final int nWidth, final int nHeight, final int nDensityDpi, final boolean bIsPad,
		final String strResPath, final String strSoPath, final String strDataPath, final String strType, final int nPVer, final int nPId);// 初始化引擎
	public static native int GetFrameInterval();// 获取一帧的画面长度（毫秒）
	public static native int GetMaxFrameRate();// 获取每秒最多的画面帧数
	public static native void GameDataSetProcess();// 游戏处理加载数据过程中进度发生变化
	
	public static native void OnLogin(final int nResult, final String strUserName, final String strToken);// 登入状态反馈,nResult为结果代码,strUserName为用户名,可以为空
	public static native void OnLogout();// 登出状态反馈
	
	public static native void OnInputString(final String strText, final boolean bIsOK);// 通知游戏端最终用户输入的是哪段文字,点了确定还是取消
	
	public static native void OnAutoPatch(final int nResult);// 补丁更新状态反馈
	
	public static native boolean OnSingleTap(final int nPointerId, final float fX, final float fY, final long lDownTime, final long lEventTime);
	public static native boolean OnDoubleTap(final int nPointerId, final float fX, final float fY, final long lDownTime, final long lEventTime);
	public static native void OnLongPress(final int nPointerId, final float fX, final float fY, final long lDownTime, final long lEventTime);
	public static native boolean OnFling(final int nDownPointerId, final float fDownX, final float fDownY, final long lDownDownTime, final long lDownUpTime, 
			final int nUpPointerId, final float fUpX, final float fUpY, final long lUpDownTime, final long lUpUpTime, final float fVelocityX, final float fVelocityY);
	public static native void OnScale(final float fFocusX, final float fFocusY, final long lFocusDownTime, final long lFocusUpTime, final float fScale);
	public static native boolean OnTouchEvent(final int nPointerId, final float fX, final float fY, final long lDownTime, final long lEventTime, final int nAction);

	public static native void OnUDID(final String strUDID);
	
	public static native void GoToNative(final int nType, final int nBtId, final int nExtParam, final String strExtParam);
	
	/**
	 * Holds the single receiver for every forwarded request; it stays null until setActivityMain
	 * is called.
	 */
	private static ActivityMain mActivityMain = null;
	
	public static void setActivityMain(ActivityMain mainact) {
		mActivityMain = mainact;
	}

	public static void doEnterPlatform(int nSPlatId) {
		// The platform id goes in the first int slot; the second int and the payload are 0 and an
		// empty string.
		mActivityMain.processSDK(ActivityMain.MSG_ENTERPLATFORM_PROCESS, nSPlatId, 0, "");
	}
	
	public static void doLogin() {
		mActivityMain.processSDK(ActivityMain.MSG_LOGIN_PROCESS, 0, 0, "");
	}
	
	public static void doFeedBack() {
		mActivityMain.processSDK(ActivityMain.MSG_FEED_BACK, 0, 0, "");

	}
	public static void doLogout() {
		// Logout calls the static SDK object directly, not processSDK, and then notifies the
		// native side at once through OnLogout.
		ActivityMain.sdkPlatform.logout();
		OnLogout();
	}
	public static void doExit() {
		mActivityMain.doExit();
	}
	public static void doProcPay(String strSerial, String strNote, String strRealPrice) {
		// The payment details travel as a map keyed by note, serial and price, not as a string
		// payload.
		Map<String, String> mpDescription = new HashMap<String, String>();
		mpDescription.put("note", strNote);
		mpDescription.put("serial", strSerial);
		mpDescription.put("price", strRealPrice);
		mActivityMain.processSDK(ActivityMain.MSG_PAY_PROCESS, 0, 0, mpDescription);
	}
	
	public static void doEditFocusChg(String text, int nLenLimit, int nKeyboardType, int nFlag) {
		if( mActivityMain != null ){
			// Any nonzero flag gives focus with the text, length limit and keyboard type; zero
			// releases it. Nothing happens when no activity is registered.
			if( nFlag != 0)
				mActivityMain.doSetFocus(text, nLenLimit, nKeyboardType);
			else
				mActivityMain.doReleaseFocus();
		}
	}
	
	public static void doEditChgPos(int x, int y, int x1, int y1) {			
	}

	public static void doOpenURL(String url) {		
		// An empty URL is skipped, but a null URL passes, since "".equals(null) is false.
		if( (mActivityMain != null) && !"".equals(url) ){
			mActivityMain.doOpenURL(url);
		}
	}
	
	public static void doRecordData(String strText, int rid, int nData){
		// doRecordData, doIncentiveInfo and doAnalyticsInfo share one shape: rid in the first int
		// slot, nData in the second and the text as payload. They differ only in the message
		// constant.
		mActivityMain.processSDK(ActivityMain.MSG_RECORDDATA_PROCESS, rid, nData, strText);
	}
	
	public static void doIncentiveInfo(String strText, int rid, int nData){
		mActivityMain.processSDK(ActivityMain.MSG_INCENTIVE_INFO, rid, nData, strText);
	}
		
	public static void doAnalyticsInfo(String strText, int rid, int nData){
		mActivityMain.processSDK(ActivityMain.MSG_ANALYTICS_INFO, rid, nData, strText);
	}
	
	public static void doSetNightState(int nNight) {
		mActivityMain.SetLightState(nNight);
	}
	
	public static void doSetUDID(){
		mActivityMain.SetUDID();
	}
}

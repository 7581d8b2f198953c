/*
 * Declares the calls the game makes on a platform SDK adapter: setup, login and logout, payment,
 * server entry, data reporting and lifecycle hooks such as stop, resume and destroy.
 */
package com.tq.base;

import android.app.Activity;

import com.tq.env.ActivityMain;

public interface ISdkPlatform {

	public final static int SDKID_ND = 1;
	public final static int SDKID_PPS = 2;
	public final static int SDKID_PPAS = 3;
	public final static int SDKID_UC = 4;

	/**
	 * Fields in an interface are implicitly static and final, so these two stay null for good.
	 */
	public static Activity sContext = null;
	public static ActivityMain mActivityMain = null;

	public abstract void setActivityMain(ActivityMain activityMain);
	
	public abstract void initSDK(Activity aActivity,
			String strAppId,
			String strAppkey);

	public abstract boolean isLogined();

	public abstract int login();

	public abstract int logout();

	public abstract int pay(String serialId, String customInfo,
			String priceInfo);

	public abstract int enter(int aServerIndex);

	public abstract int RecordData(String data, int dataType, int loginTag);

	public abstract void myDestroy();

	public abstract void myStop();

	public abstract void myResume();

	public void myExit();

	public abstract void FeedBack();
	
	public void IncentiveInfo(String data, int dataType, int loginTag);

}

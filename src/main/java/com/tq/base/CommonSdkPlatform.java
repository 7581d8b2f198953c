/*
 * Provides a do-nothing implementation of ISdkPlatform: every int method returns 0, isLogined
 * always returns true and every void method has an empty body. Its static fields for role id,
 * login flags and main activity are shared by all instances and are not read or written here.
 */
package com.tq.base;

import android.app.Activity;

import com.tq.env.ActivityMain;

public class CommonSdkPlatform implements ISdkPlatform{
	public static  String 	m_strRoleId = "";
	public static  boolean 	m_bLogined = false;
	public static  boolean  m_bLoginedOneTime = false;
	public static  ActivityMain mActivityMain = null;
	
	public static void setCurrentActivity(Activity activity) {}

	@Override
	public void setActivityMain(ActivityMain activityMain) {}

	@Override
	public boolean isLogined() {
		return true;
	}
	@Override
	public void initSDK(Activity aActivity,String strAppId,String strAppkey){}

	public int Relogin() {
		return 0;
	}

	@Override
	public int login() {
		return 0;
	}

	@Override
	public int logout() {
		return 0;
	}

	/**
	 * Extra two-argument overload outside the interface; like the three-argument version it
	 * returns 0.
	 */
	public int pay(String serialId, String customInfo) {
		return 0;
	}

	@Override
	public int pay(String serialId, String customInfo, String priceInfo) {
		return 0;
	}

	@Override
	public int enter(int aServerIndex) {
		return 0;
	}

	@Override
	public int RecordData(String data, int dataType, int loginTag) {
		return 0;
	}

	@Override
	public void FeedBack(){}
	@Override
	public void myDestroy() {}
	@Override
	public void myStop() {}
	@Override
	public void myResume(){}
	@Override
	public void myExit() {}
	@Override
	public void IncentiveInfo(String data, int dataType, int loginTag){}
}

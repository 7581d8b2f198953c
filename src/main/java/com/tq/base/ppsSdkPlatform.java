/*
 * Implements the platform interface with placeholder behavior. No method assigns sContext, so it
 * stays null: isLogined always returns false, logout and enter always return -1, and every other
 * method returns 0 or does nothing.
 */
package com.tq.base;

import android.app.Activity;

import com.tq.env.ActivityMain;

public class ppsSdkPlatform implements ISdkPlatform
{
	private static Activity sContext = null;
	public static String m_strRoleId = "";
	public static boolean m_bLogined = false;	
	public static boolean m_bLoginedOneTime = false;	
	public static ActivityMain mActivityMain = null;
	
	public static void setCurrentActivity(Activity aActivity){    	
	}
	
	public void setActivityMain(ActivityMain activity) {
    	mActivityMain = activity;
    }
	
	public void initSDK(Activity aActivity,String strAppId, String strAppkey){
		
	}

	public int Relogin() {
		return 0;
	}	

	public int login() {
	   return 0;
	}

	public boolean isLogined(){
		// Both branches yield false.
		return (sContext == null)?false:false;
	}
	
	public int logout() {
		// Since sContext is never set, this check always returns -1 and m_bLogined is not changed.
		if (sContext == null) return -1;
		
        m_bLogined = false;
        
		return 0;
	}

	public int pay(String strSerial, String strProductId, String strRealPrice) {
		return 0;
	}
	
	public int enter(int flag){
		if (sContext == null) return -1;
		
		return 0;
	}

	public int RecordData(String strText,int nFlag,int nData){		
		return 0;
	}	
	
	public void FeedBack(){
	}
	
	public void IncentiveInfo(String strText,int nFlag,int nData){
		
	}
	
	public void myDestroy() {
	}

	public void myStop() {
		
	}

	public void myResume() {
		
	}
	
	public void myExit() {
		
	}
}

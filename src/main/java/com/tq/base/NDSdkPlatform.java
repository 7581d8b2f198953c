/*
 * Connects the game's platform interface to the NdCommplatform SDK. initSDK stores the activity
 * and starts asynchronous SDK initialization, analytics and the floating toolbar. Because init
 * completes later, a login requested before then is remembered and run from the init callback.
 * Login, logout and pay are posted to the main looper, and a successful login is passed to native
 * code through RelayNative.OnLogin. The lifecycle hooks myStop, myResume, myDestroy and myExit
 * need setActivityMain and initSDK to have run first; before initSDK, login, logout, pay and enter
 * return -1 and isLogined returns false.
 */
package com.tq.base;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.nd.analytics.NdAnalytics;
import com.nd.analytics.NdAnalyticsSettings;
import com.nd.commplatform.NdCommplatform;
import com.nd.commplatform.NdMiscCallbackListener;
import com.nd.commplatform.NdPageCallbackListener;
import com.nd.commplatform.OnInitCompleteListener;
import com.nd.commplatform.entry.NdAppInfo;
import com.nd.commplatform.gc.widget.NdToolBar;
import com.tq.env.ActivityMain;
import com.tq.impt.RelayNative;

public class NDSdkPlatform  implements ISdkPlatform{
	/**
	 * Set false by myStop only when the main activity reports it is not in the foreground;
	 * myResume reads it to call ndPause once on return, then sets it back to true.
	 */
	private boolean isAppForeground = true;
    private OnInitCompleteListener mOnInitCompleteListener;
    /**
     * Static, so it is shared by every instance; it stays null until initSDK runs and serves as
     * the "not initialized" guard in most methods.
     */
    private static Activity sContext = null; 
    private NdToolBar toolBar;
    /**
     * Static; read by myStop, by the -12 login branch and by myExit, so setActivityMain must run
     * before any of them.
     */
    public static ActivityMain mActivityMain = null;
    
    public static void setCurrentActivity(Activity aActivity){    	
	}
    
    public void setActivityMain(ActivityMain activity) {
    	mActivityMain = activity;
    }
    
    @Override
	public void initSDK(Activity aActivity,String strAppId, String strAppkey) {
		// Assigned first because the listener, appInfo and analytics setup below all use it.
		sContext = aActivity;
		mOnInitCompleteListener = new OnInitCompleteListener() {
			@Override
			protected void onComplete(int ndFlag) {
				// Only flag 0 counts as success; any other value leaves bInited false, so every
				// later login() returns -1 and a queued login never runs.
				if(0 == ndFlag){
					bInited = true;
					// Replays a login that was requested before init finished.
					if(bNeedLogin){
						login();
					}
				}
			}							
		};

		NdAppInfo appInfo = new NdAppInfo();
		appInfo.setCtx(sContext);
		// Integer.valueOf throws NumberFormatException if strAppId is not a decimal integer, so
		// init stops before ndInit is reached.
		appInfo.setAppId(Integer.valueOf(strAppId));
		appInfo.setAppKey(strAppkey);
		appInfo.setNdVersionCheckStatus(0);
		// Initialization completes asynchronously through mOnInitCompleteListener.
		NdCommplatform.getInstance().ndInit(sContext, appInfo, mOnInitCompleteListener);
		NdCommplatform.getInstance().ndSetScreenOrientation(0);
		
		NdAnalyticsSettings analyticsSettings = new NdAnalyticsSettings();
		analyticsSettings.setAppId(Integer.valueOf(strAppId));
		analyticsSettings.setAppKey(strAppkey);
		NdAnalytics.initialize( sContext, analyticsSettings);
		// 30 * 1000 = 30000 milliseconds, which is 30 seconds.
		NdAnalytics.setContinuousSessionMillis(30 * 1000);	
		//统计SDK是否已经初始化
		ActivityMain.m_bAnalytics = true;
		
	    //浮标
		toolBar = NdToolBar.create(sContext, 6);
		// Kept in a field so myDestroy can recycle it.
		toolBar.show();		
	}
   
	private boolean bInited = false;
	private boolean bNeedLogin = false;
	@Override
    public boolean isLogined(){
		return (sContext == null)?false:NdCommplatform.getInstance().isLogined();
    }
	
    @Override
    public int login() {
    	if (sContext == null) return -1;
    	//未初始化完成时，等初始化回调后再登录
    	if(!bInited){
    		// Returns -1 here as well as for a missing context, so the caller cannot tell a
    		// deferred login from a refused one.
    		bNeedLogin = true;
    		return -1;
    	}
			    	
    	// Posting runs the SDK login UI on the main thread whatever thread calls login; the 0
    	// returned below only means the task was queued.
    	Handler handle = new Handler(Looper.getMainLooper()); // 在主线程执行
    	handle.post(new Runnable()	{
			@Override
			public void run() 
		     {	    	
		    		
		        	NdCommplatform platform = NdCommplatform.getInstance();
					// If the user is already logged in, nothing runs and RelayNative.OnLogin is
					// not called again.
					if (!platform.isLogined()){						
            			platform.ndLogin(sContext, new NdMiscCallbackListener.OnLoginProcessListener(){				
        					@Override
        					public void finishLoginProcess(int ndProcess) {
        						if (0 == ndProcess) {							
        							String strUin = platform.getLoginUin();
        	                        String strSId = platform.getSessionId();        	                        
        	                        // On success the uin and session id go to native code, with 1
        	                        // as the first argument.
        	                        RelayNative.OnLogin(1, strUin, strSId);	        	                        
        							Log.d("applog", "登录成功");							
        						}
        						else if(-12 == ndProcess){
        							// For -12 only an exit prompt is shown through mActivityMain;
        							// native code is not notified.
        							mActivityMain.ExitGameTip("91社区注销帐号或关闭登录界面将退出游戏。"); 
        						}
        						else{
        							// Any other code shows a toast only.
        							Toast.makeText(sContext, "登录失败", Toast.LENGTH_LONG).show();        							
        						}
        					}
    	    			});
					}					
		    	}
		    }		   
		);
    	
    	return 0;
    }

    @Override
    public int logout(){
    	if (sContext == null) return -1;
    	
    	Handler handle = new Handler(Looper.getMainLooper()); // 在主线程执行
    	handle.post(new Runnable()	{
			@Override
			public void run() 
		     {
	    			NdCommplatform platform = NdCommplatform.getInstance();
					//用户注销
					if (platform.isLogined()){
						// Runs only when logged in; native code is not told about the logout.
						platform.ndLogout(1, sContext);	
						
					}
		    	}
		    }		    
		);
    	
    	return 0;
    }

    @Override
    public int pay(final String strSerial, final String strProductId, final String strRealPrice) {
    	if (sContext == null) return -1;
    	
    	final NdCommplatform platform = NdCommplatform.getInstance();
    	Handler handle = new Handler(Looper.getMainLooper()); // 在主线程执行
    	handle.post(new Runnable()	{
			@Override
			public void run() 
		    {
					if (platform.isLogined())
					{
						// For example, "6" gives 6; a non-numeric price throws inside the posted
						// task, after pay has already returned 0.
						int nPrice = Integer.valueOf(strRealPrice); //套餐价格
        				
				    	// The serial is lowercased first, so "AB12" is sent as "ab12".
				    	platform.ndUniPayForCoin(strSerial.toLowerCase(), nPrice, strProductId, sContext);
					}		
					else{
						// When not logged in, the user logs in first and the same payment runs on
						// success; any other result drops the payment. This login path does not
						// call RelayNative.OnLogin.
						platform.ndLogin(sContext, new NdMiscCallbackListener.OnLoginProcessListener(){				
        					@Override
        					public void finishLoginProcess(int ndProcess) {
        						if (0 == ndProcess) {							
        							int nPrice = Integer.valueOf(strRealPrice); //套餐价格
					    			platform.ndUniPayForCoin(strSerial.toLowerCase(), nPrice, strProductId, sContext);
        						}
        					}
						});
					}
		    	}
		    }		   
		);
		
		return 0;
    }
    
    @Override
    public int enter(final int flag){
    	if (sContext == null) return -1;
    	
    	final NdCommplatform platform = NdCommplatform.getInstance();
        // Unlike login, logout and pay, this runs on a new background thread rather than on the
        // main looper.
        Thread thread = new Thread(){  
            public  void  run(){  
            	if (platform.isLogined()){
            		platform.ndEnterPlatform(flag, sContext);
            	}
            	else{
            		platform.ndLogin(sContext, new NdMiscCallbackListener.OnLoginProcessListener(){				
    					@Override
    					public void finishLoginProcess(int ndProcess) {
    						if (0 == ndProcess) {						    			
    							platform.ndEnterPlatform(flag, sContext);
    						}
    					}
    				});
            	}
            }  
        };
        thread.start();
        
        return 0;
    }
	
	@Override
	public int RecordData(String strText, int nFlag, int nData) {
		return 0;
	}	
	
	@Override
	public void FeedBack(){
		if (sContext == null) return;
		NdCommplatform.getInstance().ndUserFeedback(sContext);
	}
	
	@Override
	public void IncentiveInfo(String strText, int nFlag, int nData){		
	}
	public void IncentiveAddScore(String strText, int nRuleId){		
	}
	
	private static boolean m_bIncentive = false;
	
    @Override
	public void myDestroy() {
		// The null check and reset make repeated myDestroy calls harmless for the toolbar.
		if(toolBar != null) {
			toolBar.recycle();
	     	toolBar = null;
		}
	 	if (mOnInitCompleteListener != null){
	 		mOnInitCompleteListener.destroy();
     	} 
	}
    
    @Override
	public void myStop() {
		// Throws NullPointerException if setActivityMain was never called.
		if(!mActivityMain.isAppOnForeground()){
    		isAppForeground = false;
    	}
	}

	@Override
	public void myResume() {
		if(!isAppForeground){
			// ndPause is called with an empty completion callback.
			NdCommplatform.getInstance().ndPause(new NdPageCallbackListener.OnPauseCompleteListener(sContext) {				
				@Override
				public void onComplete() {	
					
				}
			});
			isAppForeground = true;
		}
	}
	
	@Override
	public void myExit() {
		NdCommplatform.getInstance().ndExit(new NdPageCallbackListener.OnExitCompleteListener(sContext) {
			@Override
			public void onComplete()
			{
				// The activity finishes only when the SDK reports that its exit flow is complete.
				mActivityMain.finish();
			}});
	}
}

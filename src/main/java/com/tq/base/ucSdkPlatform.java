/*
 * Connects the platform interface to UCGameSDK. initSDK parses "cpId_gameId_serverId" and starts
 * asynchronous SDK init. On status 0 the init callback sets bInit, creates the floating button and
 * replays any login that was requested early. login either records that request or opens the SDK
 * login, whose callback sends the sid to native code, shows the floating button, and on -600
 * either clears bLogined or sends the user home and exits. pay and enter open SDK screens with
 * empty result callbacks. isLogined always returns false, and the remaining methods return 0 or do
 * nothing.
 */
package com.tq.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.Toast;

import cn.uc.gamesdk.UCCallbackListener;
import cn.uc.gamesdk.UCCallbackListenerNullException;
import cn.uc.gamesdk.UCGameSDK;
import cn.uc.gamesdk.UCLogLevel;
import cn.uc.gamesdk.info.FeatureSwitch;
import cn.uc.gamesdk.info.GameParamInfo;
import cn.uc.gamesdk.info.OrderInfo;
import cn.uc.gamesdk.info.PaymentInfo;

import com.tq.env.ActivityMain;
import com.tq.impt.RelayNative;


public class ucSdkPlatform implements ISdkPlatform{
       
    public static ActivityMain mActivityMain = null;
        
    public void setActivityMain(ActivityMain activity) {
    	mActivityMain = activity;
    }
    
    /**
     * Static and set by initSDK; it is passed to every SDK call, so those calls need initSDK to
     * have run.
     */
    private static Activity sContext = null;
    
    /**
     * Set true only by the init callback for status 0.
     */
    public boolean bInit = false;
    /**
     * Records a login requested before init finished; it is cleared before the replay.
     */
    private boolean bStartLogin = false;
    /**
     * Set on login success and read by the -600 branch.
     */
    private boolean bLogined = false;
    
    public void initSDK(Activity aActivity,String strAppId, String strAppkey){
    	sContext = aActivity;    
    	
    	// 参数格式: cpId_gameId_serverId
    	String[] strarray = strAppId.split("_");
    	// For example, "12_345_6" splits into three parts and proceeds, while "12_345" has only
    	// two, so only a toast appears and bInit stays false; every later login() then just
    	// returns -1. Trailing empty parts are dropped by split, so "1_2_3_" also passes.
    	if(strarray.length != 3){
    		Toast.makeText(sContext, "平台参数错误，初始化失败,不能进行后续操作", Toast.LENGTH_LONG).show();
    	}else{
    		GameParamInfo gpi = new GameParamInfo();
	    	// parseInt throws NumberFormatException for a non-numeric part, and the catch below
	    	// handles only UCCallbackListenerNullException.
	    	gpi.setCpId(Integer.parseInt(strarray[0]));
	    	gpi.setGameId(Integer.parseInt(strarray[1]));
	    	gpi.setServerId(Integer.parseInt(strarray[2]));
	    	gpi.setFeatureSwitch(new FeatureSwitch(true, true));
    		try {
				UCGameSDK.defaultSDK().initSDK(sContext, UCLogLevel.DEBUG, false, gpi, new UCCallbackListener<String>(){
				    @Override
				    public void callback(int statuscode, String data) {
				        // Status codes other than -100 and 0 are ignored.
				        switch (statuscode) {
				        /** 初始化失败 */
				        case -100:
				        	Toast.makeText(sContext, "初始化失败,不能进行后续操作", Toast.LENGTH_LONG).show();
				            break;
				        /** 初始化成功 */
				        case 0:
				        	// Set before the replay below so that the replayed login() passes its
				        	// bInit guard.
				        	bInit = true;
				        	
				        	try {
								UCGameSDK.defaultSDK().createFloatButton(sContext,  new UCCallbackListener<String>(){
								    @Override
								    public void callback(int statuscode, String data){
								    }
								});
							} catch (UCCallbackListenerNullException e) {
								// A floating-button failure is only reported, and the pending
								// login still replays.
								Toast.makeText(sContext, "createFloatButton异常捕获", Toast.LENGTH_LONG).show();
							}
				        	
				            if(bStartLogin){
				            	bStartLogin = false;
				            	login();
				            }			            
				            break;
				        default:
				            break;
				        }
				    }
				});	    						
    		} catch (UCCallbackListenerNullException e) {
    			Toast.makeText(sContext, "初始化异常捕获", Toast.LENGTH_LONG).show();
    		}			    		
    	}    	
    }

	@Override
	public int login() {
		// 初始化完成前只记录登录请求
		if(!bInit){
			bStartLogin = true;
			return -1;
		}
		
		try {
				UCGameSDK.defaultSDK().login(sContext, new UCCallbackListener<String>(){
				    @Override
				    public void callback(int eventID, String data){
				        switch (eventID){
				        /** 登录成功 */
				        case 0:
				        	// The same sid is passed as both the uid and the session arguments,
				        	// with 4 as the first argument.
				        	String strUid = UCGameSDK.defaultSDK().getSid();
				        	RelayNative.OnLogin(4, strUid, strUid);
				        	bLogined = true;
				        	//展示浮标
					        UCGameSDK.defaultSDK().showFloatButton(sContext, 0, 0, true);
				        	break;
				        	
				        case -10:				        
				        	Toast.makeText(sContext, "初始化失败,不能进行后续操作", Toast.LENGTH_LONG).show();
				        	break;
				        	
				        case -600:
				        	// After a successful login, the first -600 only clears bLogined; a
				        	// -600 while not logged in sends the user to the home screen and ends
				        	// the process.
				        	if(bLogined){
				        		bLogined = false;
				        	}else{
				        		//exit游戏
					        	if(Build.VERSION.SDK_INT > 7){//API7以上为2.1
									Intent intent = new Intent(Intent.ACTION_MAIN);
									intent.addCategory(Intent.CATEGORY_HOME);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									sContext.startActivity (intent);
									System.exit(0); 				
								}else{//API7以下为2.0,1.6
									ActivityManager am = (ActivityManager) sContext.getSystemService(Context.ACTIVITY_SERVICE);
									// Used instead on older API levels, where the code restarts
									// the package rather than calling System.exit.
									am.restartPackage(sContext.getPackageName());
								}
				        	}
				            break;
				        default:
				            break;
				        }
				    }
				});
		} catch (UCCallbackListenerNullException e) {
			Toast.makeText(sContext, "登录异常捕获", Toast.LENGTH_LONG).show();    	
		}
		
	    // Returns 0 even when the exception above was caught.
	    return 0;
	}


	@Override
	public boolean isLogined() {
		return false;
	}
	

	@Override
	public int logout() {
		return 0;
	}

	@Override
	public int pay(String strSerial, String strProductId, String strRealPrice) {
		PaymentInfo pInfo = new PaymentInfo();
		pInfo.setAllowContinuousPay(true);
		pInfo.setCustomInfo(strProductId);
		// strProductId is used both as the custom info and, through Integer.valueOf, as the server
		// id; a non-numeric value throws NumberFormatException.
		pInfo.setServerId(Integer.valueOf(strProductId));
		try {
			// The empty callback means the order result is not reported, and pay returns 0
			// regardless.
			UCGameSDK.defaultSDK().pay(sContext, pInfo, new UCCallbackListener<OrderInfo>() {
			    @Override
			    public void callback(int statuscode, OrderInfo data) {
			    }
			});
		} catch (UCCallbackListenerNullException e) {
			Toast.makeText(sContext, "pay UCCallbackListenerNullException", Toast.LENGTH_LONG).show();
		}

		return 0;
	}

	@Override
	public int enter(int nCode) {
		try {
			// nCode is not used; this always opens the user center.
			UCGameSDK.defaultSDK().enterUserCenter(sContext, new UCCallbackListener<String>(){
				    @Override
				    public void callback(int statuscode, String data) {
				    }
				});
		} catch (UCCallbackListenerNullException e) {
			Toast.makeText(sContext, "enter UCCallbackListenerNullException", Toast.LENGTH_LONG).show();
		}
		
		return 0;
	}

	@Override
	public int RecordData(String strText, int nFlag, int nData) {
		return 0;
	}

	@Override
	public void FeedBack() {
		
	}

	@Override
	public void IncentiveInfo(String strText, int nFlag, int nData) {
		
	}

	@Override
	public void myDestroy() {		
		
	}

	@Override
	public void myStop() {

	}

	@Override
	public void myResume() {

	}
	
	public void myExit() {
		
	}
}

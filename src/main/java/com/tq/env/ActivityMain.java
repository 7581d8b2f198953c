/*
 * Hosts the game: it loads the EnvRelay native library when the class is first initialized, shows
 * a GameView, and registers itself with RelayNative so native code can call back into it. Native
 * requests for the SDK platform arrive through processSDK, which posts a Message to
 * mApplicationHandler; that handler's switch runs on the main thread and calls the static
 * sdkPlatform. The other callbacks (input dialog, exit dialogs, web page) post Runnables to the
 * main looper, so their UI work runs there whatever thread calls them. onCreate reads
 * strSdkTypeName, strAppId and strAppKey, so they must be set before the activity is created.
 */
package com.tq.env;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.nd.analytics.NdAnalytics;
import com.tq.base.ISdkPlatform;
import com.tq.base.SdkPlatformFactory;
import com.tq.impt.RelayNative;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ActivityMain extends Activity  {

	static {
		// Loads the native library once, when the class is first initialized, ahead of onCreate.
		System.loadLibrary("EnvRelay");
	}
	
	/**
	 * These are the Message.what values that handleMessage in onCreate switches on; any other
	 * value falls into the empty default and is ignored.
	 */
	public final static int MSG_LOGIN_PROCESS = 9991;
	public final static int MSG_LOGOUT_PROCESS = 9992;
	public final static int MSG_PAY_PROCESS = 9993;
	public final static int MSG_ENTERPLATFORM_PROCESS = 9994;
	public final static int MSG_RECORDDATA_PROCESS = 9995;
	public final static int MSG_FEED_BACK = 9996;
	public final static int MSG_INCENTIVE_INFO = 9997;
	
	public final static int MSG_ANALYTICS_INFO = 9998;
	
	/**
	 * Shared by all instances; it stays true while an input dialog from doSetFocus is showing, so
	 * further requests are dropped until that dialog returns its text.
	 */
	public static boolean m_bMyCustomDialogOpen = false;
	private static boolean m_bKeyBoardOpen = false;
	/**
	 * Gates every analytics call: the session start and stop in onResume and onPause, and the
	 * events in Analytics91.
	 */
	public static boolean m_bAnalytics = false;
	
	private Handler mApplicationHandler;
	private BroadcastReceiver mReceiver;

	private GameView mGameView = null;
	private Object mObjDelay = null;
	private final long mTouchDelayTime = 50;

	PowerManager.WakeLock mWakeLock;




	public static long ResVersion = 0;
	public static String ResType = "";
	public static String ResCopyDir = "";
	public static String strAppKey = "";
	public static String strAppId = "";
	public static String strSdkTypeName = "";

	
	/**
	 * Created in onCreate from strSdkTypeName; the lifecycle methods, the back key and the message
	 * handler all forward to this one instance.
	 */
	public static ISdkPlatform sdkPlatform = null;
	
	private ProgressDialog progressDialog = null;
	
	private MyTouchEventListener mTouchEventListener = null;
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The fullscreen flag and the no-title request come before super.onCreate and
		// setContentView, because a window feature must be requested before content is added.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);


		mTouchEventListener = new MyTouchEventListener();
		
		mGameView = new GameView(this);
		setContentView( mGameView );
		mObjDelay = new Object();
		// Must be set here, before any posted Runnable or analytics call uses it as its Context.
		sContext = this;
		RelayNative.setActivityMain( this );
		mGameView.onResume();
		
		// Created here but held only between SetLightState calls; onDestroy releases it if it is
		// still held.
		mWakeLock = ((PowerManager) getSystemService(Context.POWER_SERVICE)).newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "PowerMana");

		SdkPlatformFactory sdkFactory = SdkPlatformFactory.getSingleton();
		sdkPlatform = sdkFactory.createSdkPlatform(strSdkTypeName);
		sdkPlatform.initSDK(this, strAppId, strAppKey);
		sdkPlatform.setActivityMain(this);
		// Created on the main thread in onCreate, so it is bound to the main looper and handles
		// messages there in the order processSDK sent them.
		mApplicationHandler = new Handler() {
            public void handleMessage(final Message msg) {
            	
                switch (msg.what) {
                
	                // arg1 picks the analytics form and arg2 is the event id; for example
	                // processSDK(MSG_ANALYTICS_INFO, 2, 15, "x") reaches Analytics91(2, 15, "x")
	                // and logs event 15 with its text. msg.obj must be non-null, because toString
	                // is called on it.
	                case MSG_ANALYTICS_INFO:
	                {	            	                	                  
	                	Analytics91(msg.arg1, msg.arg2, msg.obj.toString());
	                	
	                	break;
	                }
                	
                	case MSG_LOGIN_PROCESS:{
                		// An existing session is logged out first, so login always starts from a
                		// logged-out state.
                		if (sdkPlatform.isLogined()) {
                			sdkPlatform.logout();
                		} 
                		sdkPlatform.login();
                		break;
                	}                	        
                	case MSG_LOGOUT_PROCESS:{
                		sdkPlatform.logout();
                		// Native code is told only after the SDK logout has been requested.
                		RelayNative.OnLogout();
                		break;
                	}                	
                	case MSG_PAY_PROCESS:{ //PAY---MSG_PAY_PROCESS
                		// obj must be a HashMap holding the keys serial, note and price; an absent
                		// key is passed on as null, and any other object type fails the cast.
                		Map<String, String> mapParam = (HashMap<String, String>) msg.obj;
                		
						String strSerial = mapParam.get("serial");
						String strNote = mapParam.get("note");
						String strPrice = mapParam.get("price");
						sdkPlatform.pay(strSerial, strNote, strPrice);
	                	break;
	                }

                    case MSG_ENTERPLATFORM_PROCESS:{
    	        		sdkPlatform.enter(msg.arg1);
                    	break;
                    }
                    
                    case MSG_RECORDDATA_PROCESS:{
                    	// Passes obj's text together with arg1 and arg2; obj must be non-null.
                    	sdkPlatform.RecordData(msg.obj.toString(),msg.arg1, msg.arg2);
                    	break;
                    }
                    
                    case MSG_FEED_BACK:{
                    	sdkPlatform.FeedBack();
                    	break;
                    }
                    
                    case MSG_INCENTIVE_INFO:{                    	
                    	sdkPlatform.IncentiveInfo(msg.obj.toString(),msg.arg1, msg.arg2);
                    	break;
                    }
                    	                    
                    default: {
                    }
                }
            }
        };
        
	
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		
    }
		
	/**
	 * Can be called from any thread once onCreate has created the handler; the message is queued
	 * for mApplicationHandler, and objDescription becomes msg.obj for the cases that read it.
	 */
	public void processSDK(int nMsg, int arg1, int arg2, Object objDescription) {
		// 发送通知信息
		mApplicationHandler.obtainMessage(nMsg, arg1, arg2, objDescription).sendToTarget();
	}

	protected void onStart() {
		super.onStart();
	}

	/**
	 * Refers to this activity itself and serves as the Context for the posted dialogs, the web
	 * view and the analytics calls.
	 */
	private Activity sContext = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		// A session is started here and stopped in onPause only while m_bAnalytics is set, so each
		// start has a matching stop as long as the flag does not change.
		if (ActivityMain.m_bAnalytics) {
			NdAnalytics.onStartSession(sContext);
		}
		sdkPlatform.myResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (ActivityMain.m_bAnalytics) {
			NdAnalytics.onStopSession(sContext);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		sdkPlatform.myStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		
		// The view is paused before the SDK is torn down. The wake lock is released only when
		// held, because releasing a lock that is not held throws.
		mGameView.onPause();
		sdkPlatform.myDestroy();
		if (mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// All touch handling goes through the listener, and its result becomes the activity's
		// result.
		return mTouchEventListener.onTouchEvent(event);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Back steps through the web view's history while the view is shown, hides the view at its
	    // first page, and otherwise lets the SDK handle exit. Returning true stops the default
	    // back handling. Once the view is hidden, isShown is false, so the next back press reaches
	    // myExit.
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    	if ((mWebView != null) && mWebView.isShown()) {
	    		if (mWebView.canGoBack()) {
	    			mWebView.goBack();
	    		}
	    		else {
	    			mWebView.setVisibility(View.INVISIBLE);
	    		}
	    	}
	    	else {
	    		sdkPlatform.myExit();
	    	}
	        return true;
	    }
	    
	    return false;
	}
	
	public void showLoading() {
		// Each call builds a new non-cancelable dialog and replaces the field, so hideLoading
		// cancels only the most recent one.
		progressDialog = new ProgressDialog(this);
		progressDialog.setMessage("正在加载...");
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(false);
		progressDialog.show();
	}
	
	public void hideLoading() {
		if (null != progressDialog) {
			progressDialog.cancel();
		}
	}
	
	public void doSetFocus(final String strText, final int nLenLimit, final int nKeyboardType){

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The flag is set right after show and cleared only in the listener's back, so
				// requests made while a dialog is open are dropped.
				if (!m_bMyCustomDialogOpen) {
					final MyCustomDialog win = new MyCustomDialog(sContext, strText, nLenLimit, nKeyboardType, new MyCustomDialog.OnCustomDialogListener() {
						@Override
						public void back(String str) {
							// Hands the entered text to native code before clearing the flag.
							RelayNative.OnInputString(str, true);
							m_bMyCustomDialogOpen = false;
						}
					});
					win.show();
					m_bMyCustomDialogOpen = true;
				}
			}
		});
	}

	public void doReleaseFocus() {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				
			}
		});
	}
	
	public void showExitDialg() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(sContext);
				builder.setMessage("确定要退出吗?");

				builder.setTitle("提示");
				// Confirming ends the whole process at once; cancelling only dismisses the dialog.
				builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});
				builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				builder.create().show();
			}
		});
	}
	
	private WebView mWebView = null;
	/**
	 * Each call replaces the full-screen WebView on top of the content with a new one, which the
	 * back key handles.
	 */
	public void doOpenURL(final String strURL){
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// The previous web view is removed from its parent and destroyed, so at most one
				// is attached at a time.
				if (mWebView != null) {
					((ViewGroup) mWebView.getParent()).removeView(mWebView);
					mWebView.destroy();
				}
				mWebView = new WebView(sContext);
				sContext.addContentView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT)); 
				mWebView.setVisibility(View.VISIBLE);
		    	mWebView.getSettings().setJavaScriptEnabled(true);  
		    	mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		    	
		    	WebSettings webSettings = mWebView.getSettings();
		    	webSettings.setAllowFileAccess(true); 
		    	webSettings.setBuiltInZoomControls(true);

		    	mWebView.loadUrl(strURL);
		    	mWebView.setWebChromeClient(new WebChromeClient() {
		    		public void onProgressChanged(WebView view, int progress) {
		    		  }
		    		});
		    	mWebView.setWebViewClient(new WebViewClient() {
		    		// Each followed link is loaded in this same view and true is returned, so
		    		// navigation stays inside the overlay and the back key can walk its history.
		    		public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    		  view.loadUrl(url);
		    		  return true;
		    		  }
		    		});
			}
		});
	}

	public void onIncentiveWall() {

	}
	
	public void Analytics91(int nFlag, int nEvtId, String strMsg) {
		if (m_bAnalytics) {
			// Flag 1 logs the bare event id and flag 2 logs it with strMsg; any other flag, or a
			// cleared m_bAnalytics, logs nothing.
			if (1 == nFlag) {
				NdAnalytics.onEvent(sContext, nEvtId);
			}

			if (2 == nFlag) {
				NdAnalytics.onEvent(sContext, nEvtId, strMsg);
			}
		}
	}
	
	public void SetLightState(int nLightControl) {
		// A positive value acquires the dim wake lock to keep the screen on; zero or less releases
		// it.
		if (nLightControl > 0) {
			mWakeLock.acquire();
		}
		else {
			mWakeLock.release();
		}
	}

	public void SetUDID() {
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);   
        // Reads the telephony device id and passes it straight to native code.
        String deviceId = tm.getDeviceId();
        
        RelayNative.OnUDID(deviceId);
	}
	

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	class Exithandler implements Runnable {
		@Override
		public void run() {
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	}
	
	/**
	 * Shows a dialog whose only button ends the process; ExitGameTip does the same with a message
	 * supplied by the caller.
	 */
	public void doExit() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(sContext).setMessage("更新失败或异常退出游戏。")
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());	
					}
				}).show();
			}
		});
	}
	
	public void ExitGameTip(final String message) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				new AlertDialog.Builder(sContext).setMessage(message)
				.setPositiveButton("退出", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						android.os.Process.killProcess(android.os.Process.myPid());	
					}
				}).show();
			}
		});
	}
	
	public boolean isAppOnForeground() {
	    // Returns a list of application processes that are running on the
	    // device

	    ActivityManager activityManager = (ActivityManager) getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);
	    String packageName = getApplicationContext().getPackageName();

	    List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
	            .getRunningAppProcesses();
	    // A null list from the system means no running processes were reported, so the app counts
	    // as not in the foreground.
	    if (appProcesses == null)
	        return false;

	    // A process counts only if its name is exactly the package name and its importance is
	    // foreground.
	    for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
	        // The name of the process that this object is associated with.
	        if (appProcess.processName.equals(packageName)
	                && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
	            return true;
	        }
	    }

	    return false;
	}
}

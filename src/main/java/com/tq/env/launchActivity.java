/*
 * A splash screen that, on its first resume, waits briefly, reads platform settings from a bundled
 * XML asset into static fields of ActivityMain and GameRender, prepares resources and then hands
 * off to ActivityMain. onResume posts a one-shot Runnable whose run calls onInit. onInit calls
 * loadPlatformConfig first, because the copy step and the SO_PATH choice read the values it
 * stores. Success is reported only through bLoadConfigSucc; on failure the activity finishes
 * without starting anything.
 */
package com.tq.env;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.jallalor.st91.R;
import com.tq.base.C3LocationUtils;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class launchActivity extends Activity{
		
	/**
	 * Set true only when the element loop completes without one of the caught exceptions; onInit
	 * reads it right after loadPlatformConfig returns.
	 */
	public boolean bLoadConfigSucc = false;
	/**
	 * Keeps a later resume, for example after a pause, from posting a second onInit.
	 */
	private boolean bInitPosted = false;
	
	public void onCreate(Bundle savedInstanceState) {
		// The window flag and the no-title request come before setContentView, because
		// requestWindowFeature must be called before content is set.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.launch);
	}
	
	protected void onStart() {
		super.onStart();
		
	}

	protected void onResume() {
		super.onResume();		
		if (bInitPosted) {
			return;
		}
		bInitPosted = true;
		Handler handle = new Handler();
		// The Handler binds to the main thread, so onInit runs on the UI thread 300 ms later.
		// Only the first resume posts the run; onInit finishes this activity.
		handle.postDelayed(new splashhandler(), 300);
	}

	protected void onPause() {
		super.onPause();
	}

	protected void onStop() {
		super.onStop();
	}

	protected void onDestroy() {
		super.onDestroy();
	}

	protected void onRestart() {
		super.onRestart();
	}
	
	protected void loadPlatformConfig(){
		// try-with-resources closes the asset stream on both the success and the exception paths.
		try (InputStream in = this.getResources().getAssets().open("platformcfg.xml")) {
			DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
			DocumentBuilder db = dbf.newDocumentBuilder();			
			Document dom = db.parse(in);
			Element doc = dom.getDocumentElement();
			// Only direct children of the root element are examined. Whitespace text nodes match
			// no tag and fall through. Names are compared case-insensitively, unknown tags are
			// ignored, and a repeated tag overwrites the earlier value.
			NodeList items = doc.getChildNodes();
			for (int i = 0; i < items.getLength(); i++) {
				Node item = items.item(i);
				String nodename = item.getNodeName();
				if (nodename.equalsIgnoreCase("APP_ID")) {
            		ActivityMain.strAppId = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("APP_KEY")) {
            		ActivityMain.strAppKey = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("RES_VERSION")) {
            		ActivityMain.ResVersion = Long.valueOf(item.getFirstChild().getNodeValue());
            	} else if (nodename.equalsIgnoreCase("RES_TYPE")){
            		ActivityMain.ResType = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("RESFILE_PATH")) {
            		// The same text becomes both the resource path and the record-data path.
            		GameRender.RESFILE_PATH = item.getFirstChild().getNodeValue();
            		GameRender.REC_DAT_PATH = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("SO_PATH")) {
            		GameRender.SO_PATH = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("RES_COPY_DIR")) {
            		ActivityMain.ResCopyDir = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("SDK_TYPE")) {
            		ActivityMain.strSdkTypeName = item.getFirstChild().getNodeValue();
            	} else if (nodename.equalsIgnoreCase("PROGRAM_VER")) {
            		// The value is parsed as a long and then truncated to int by intValue, which
            		// keeps the low 32 bits; for example, 4294967297 becomes 1.
            		GameRender.PROGRAM_VER = Long.valueOf(item.getFirstChild().getNodeValue()).intValue();
            	} else if (nodename.equalsIgnoreCase("PRODUCT_ID")) {
            		GameRender.PRODUCT_ID = Long.valueOf(item.getFirstChild().getNodeValue()).intValue();
            	} else if (nodename.equalsIgnoreCase("RES_CHANNEL")) {
            		GameRender.RES_CHANNEL = item.getFirstChild().getNodeValue();
            	}	
			}
			bLoadConfigSucc = true; 
		} catch (IOException e) {
			Log.e("TwAndroid", e.getMessage());
		} catch (SAXException e) {
			Log.e("TwAndroid", e.getMessage());
		} catch (ParserConfigurationException e) {
			Log.e("TwAndroid", e.getMessage());
		}
	}
	
	protected void onInit(){
		loadPlatformConfig();
		if( bLoadConfigSucc ){
			// Any ResType other than "sdcard", in any case, is treated as ROM mode, where the
			// listed asset folders are copied out of the package to RESFILE_PATH, tagged with
			// ResVersion.
			if (!ActivityMain.ResType.equalsIgnoreCase("sdcard")) {
				Log.d("TwAndroid", "Mobile Rom Mode, Enter CopyAssets...");
				// ResCopyDir is a comma-separated list; for example, "data,ui" gives the flags
				// ["data", "ui"].
				String[] strFlags = ActivityMain.ResCopyDir.split(",");
				// The same buffer is passed to CopyAssets and later shown as the toast text, so it
				// starts with this prefix.
				StringBuffer strError = new StringBuffer("CopyAssets fail for :");
				boolean bResult = C3LocationUtils.CopyAssets(getPackageResourcePath(), GameRender.RESFILE_PATH, strFlags, ActivityMain.ResVersion, strError);
				if (!bResult) {
		    		// A failed copy only shows a toast, and startup still goes on to ActivityMain.
		    		Toast.makeText(launchActivity.this, strError, Toast.LENGTH_SHORT).show();
		    	}
			} else {		
				// In sdcard mode, the SO path read from the config is cleared before the engine
				// activity starts.
				GameRender.SO_PATH = "";		
			}

			Intent intent = new Intent();
	  		intent.setClass(launchActivity.this, ActivityMain.class);
	  		startActivity(intent);
	  		// Finishing the splash means Back from ActivityMain does not return here.
	  		finish();
		}else{
			Log.e("TwAndroid", "Platform config load failed!");
			finish();
		}
	}	
	
	/**
	 * An inner, non-static class, so run can call onInit on the enclosing activity.
	 */
	class splashhandler implements Runnable {
		public void run() {
			onInit();
		}
	}	
}

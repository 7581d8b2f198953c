/*
 * Connects the surface callbacks to the native engine. Creating the surface initializes the engine
 * with the static paths and settings, which must be set beforehand, and starts auto patching only
 * when InitEngine returns 1. Resizes, frames and finish are forwarded to native code.
 */
package com.tq.env;

import android.content.Context;
import android.util.Log;

import com.tq.base.C3SurfaceView;
import com.tq.impt.RelayNative;

public class GameRender implements C3SurfaceView.Renderer {
	
	public GameRender(Context context) {
		
	}

	public static String RESFILE_PATH = "";
	public static String SO_PATH = "";
	public static String REC_DAT_PATH = "";
	public static String RES_CHANNEL = "";
	public static int PRODUCT_ID = 1;
	public static int PROGRAM_VER = 1;
	@Override
	public void onSurfaceCreated(int width, int height) {

		int bFlag = RelayNative.InitEngine(width, height, 32820, false, 
				RESFILE_PATH + "/",
				REC_DAT_PATH + "/",
				SO_PATH,
				RES_CHANNEL, PROGRAM_VER, PRODUCT_ID);
		if (1 != bFlag) {
			Log.d("EnvRelay", "InitEngine failed!");
		}
		else {
			RelayNative.OnAutoPatch( 0 );
		}
	}

	@Override
	public void onSurfaceChanged(int width, int height) {

		RelayNative.Resize(width, height);
	}

	@Override
	public void onDrawFrame() {
		// Each frame renders first, then processes game data.
		RelayNative.Render();
		RelayNative.GameDataSetProcess();
	}

	@Override
	public void onFinish()
	{
		RelayNative.DestroyEngine();
	}
}

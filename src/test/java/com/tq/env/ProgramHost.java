package com.tq.env;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.ViewGroup;

import com.nd.analytics.server.AnalyticsServer;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start: runs the program, com.tq.env.launchActivity, under Robolectric, its host, and does
 * the host's part only: it lets the splash run, builds the activity that the splash starts, hands
 * the game view a surface, lets frames run, then pauses and destroys it, and lets the analytics
 * session time out. The device is on Wi-Fi, and the analytics server replacement runs beside it.
 * The engine stand-in prints each call it receives; the server's posts are printed at the end.
 */
@RunWith(RobolectricTestRunner.class)
public class ProgramHost {

	public static void main(String[] args) {
		AnalyticsServer server = AnalyticsServer.start(0);
		System.setProperty("nd.analytics.url", server.url());
		Result result = new JUnitCore().run(ProgramHost.class);
		for (Failure failure : result.getFailures()) {
			System.err.println(failure.getTrace());
		}
		for (String path : new String[] {"/startup", "/upload"}) {
			for (String body : server.received(path)) {
				System.out.println("analytics server took " + path + " " + body);
			}
		}
		server.stop();
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws InterruptedException {
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(wifi);

		Robolectric.buildActivity(launchActivity.class).setup();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		ActivityController<ActivityMain> main = Robolectric.buildActivity(ActivityMain.class, next).setup();
		ViewGroup content = main.get().findViewById(android.R.id.content);
		GameView view = (GameView) content.getChildAt(0);

		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
		holder.emitSurfaceChanged(PixelFormat.RGBA_8888, 1280, 720);
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		main.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		for (Looper looper : ShadowLooper.getAllLoopers()) {
			shadowOf(looper).idle();
		}
	}
}

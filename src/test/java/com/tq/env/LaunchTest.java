/*
 * Checks launchActivity, the splash that reads the platform config, copies the data assets to
 * /tmp/st91/res and starts ActivityMain. Each launch builds the activity and then runs 300 ms of
 * main-looper time so the splash's queued work completes. The tests cover a normal start with
 * version-checked copying and a config that cannot be found. They also cover a copy that fails
 * because a file sits where the folder should be.
 */
package com.tq.env;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.os.Looper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

	private static final File RES = new File("/tmp/st91/res");

	private static launchActivity launch(launchActivity activity) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		return activity;
	}

	@Test
	public void launchReadsConfigCopiesOncePerVersionAndStartsMain() throws Exception {
		// Removing the folder first makes this launch do a full copy.
		deleteTree(RES);
		launchActivity activity = launch(Robolectric.buildActivity(launchActivity.class).setup().get());

		assertEquals("100010", ActivityMain.strAppId);
		assertEquals("NDSdkPlatform", ActivityMain.strSdkTypeName);
		assertEquals("/tmp/st91/res", GameRender.RESFILE_PATH);
		Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ActivityMain.class.getName(), next.getComponent().getClassName());
		assertTrue(activity.isFinishing());
		File copy = new File(RES, "data/res.ini");
		assertTrue(copy.isFile());

		// The same version is not copied again; an older copy is.
		Files.write(copy.toPath(), "changed".getBytes(StandardCharsets.UTF_8));
		launch(Robolectric.buildActivity(launchActivity.class).setup().get());
		assertEquals("changed", new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8));
		// Writing 0 into data.ver makes the stored copy count as older, so the next launch copies
		// again and restores res.ini to its asset text, which starts with name=.
		Files.write(new File(RES, "data.ver").toPath(), "0".getBytes(StandardCharsets.UTF_8));
		launch(Robolectric.buildActivity(launchActivity.class).setup().get());
		assertTrue(new String(Files.readAllBytes(copy.toPath()), StandardCharsets.UTF_8).startsWith("name="));
		// No copy failed, so no toast was shown.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void missingConfigFinishesWithoutStartingMain() {
		launchActivity activity = launch(Robolectric.buildActivity(NoConfig.class).setup().get());
		// Without a config, the splash finishes and never starts ActivityMain.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void failedCopyShowsToastNamingTheFolderAndStillStartsMain() throws Exception {
		deleteTree(RES);
		RES.getParentFile().mkdirs();
		// An empty file at the res path keeps the folder from being created, so copying data
		// fails.
		Files.write(RES.toPath(), new byte[0]);
		launch(Robolectric.buildActivity(launchActivity.class).setup().get());
		// Removed so that later tests do not find the file in the way.
		deleteTree(RES);

		assertEquals("CopyAssets fail for : data", ShadowToast.getTextOfLatestToast());
		// The failure is reported by toast, but ActivityMain still starts.
		assertEquals(ActivityMain.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	/** Its assets hold no platformcfg.xml once the splash is showing. */
	public static class NoConfig extends launchActivity {
		@Override
		protected void onInit() {
			// Swaps in Resources over an empty AssetManager before the base onInit runs, so the
			// config lookup finds nothing; until then getResources returns the real ones.
			Resources real = super.getResources();
			empty = new Resources(new AssetManager(), real.getDisplayMetrics(), real.getConfiguration());
			super.onInit();
		}

		private Resources empty;

		@Override
		public Resources getResources() {
			return empty != null ? empty : super.getResources();
		}
	}

	/**
	 * Deletes children depth first because File.delete does not remove a non-empty folder; for a
	 * missing path, listFiles returns null and nothing is removed.
	 */
	private static void deleteTree(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}

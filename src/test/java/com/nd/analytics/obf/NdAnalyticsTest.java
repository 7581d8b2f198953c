/*
 * Drives the analytics path end to end under Robolectric. Each test starts a local AnalyticsServer
 * and points the nd.analytics.url system property at it. It clears NdAnalytics's static manager
 * and launches ActivityMain with the NDSdkPlatform settings on Wi-Fi. Tests then move the main
 * looper's clock forward and drain the manager's work through idle. They read back what the server
 * received and what AnalyticsDatabase still holds.
 */
package com.nd.analytics.obf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.nd.analytics.NdAnalytics;
import com.nd.analytics.server.AnalyticsServer;
import com.tq.env.ActivityMain;
import com.tq.impt.RelayNative;

import java.time.Duration;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

/** Analytics as the program joins it: ActivityMain -> NDSdkPlatform / Analytics91 -> NdAnalytics. */
@RunWith(RobolectricTestRunner.class)
public class NdAnalyticsTest {
	AnalyticsServer server;
	ActivityController<ActivityMain> activity;

	@Before
	public void setUp() {
		server = AnalyticsServer.start(0);
		// Set before the activity is built below, so whatever analytics that setup starts sees
		// this server.
		System.setProperty("nd.analytics.url", server.url());
		// Clearing the static manager keeps one left by an earlier test from carrying over into
		// this one.
		ReflectionHelpers.setStaticField(NdAnalytics.class, "manager", null);
		ActivityMain.strAppId = "100010";
		ActivityMain.strSdkTypeName = "NDSdkPlatform";
		AnalyticsRulesTest.wifi();
		activity = Robolectric.buildActivity(ActivityMain.class).setup();
		idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	/**
	 * Reads the static field at call time, so it always drains whichever manager is current.
	 */
	static void idle() {
		AnalyticsRulesTest.idle(ReflectionHelpers.getStaticField(NdAnalytics.class, "manager"));
	}

	/**
	 * Advances the main looper's clock by the given seconds, running what falls due, then drains
	 * the manager so work those timers queued also completes.
	 */
	static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
		idle();
	}

	@Test
	public void sessionResumedWithinTimeoutIsOneAndUploaded() throws Exception {
		idleFor(5);
		activity.pause();
		// This 10-second pause is shorter than the session timeout, so the resume below continues
		// the same session rather than starting a new one.
		idleFor(10);
		long resumedAt = System.currentTimeMillis();
		activity.resume();
		idleFor(5);
		activity.pause();
		idleFor(29);
		// After the last pause, 29 seconds uploads nothing and 29 + 2 = 31 seconds uploads exactly
		// one session, so the timeout lies between those two.
		assertEquals(0, AnalyticsRulesTest.uploaded(server, "sessions").length());

		idleFor(2);
		JSONArray sessions = AnalyticsRulesTest.uploaded(server, "sessions");
		assertEquals(1, sessions.length());
		JSONObject s = sessions.getJSONObject(0);
		// The one session spans the resume, which shows both visits were merged into it.
		assertTrue(s.getLong("begin") <= resumedAt && resumedAt <= s.getLong("end"));
		// Once uploaded, the session is gone from the local store, and startup was reported only
		// once for the whole run.
		assertTrue(AnalyticsDatabase.getSessions().items.isEmpty());
		assertEquals(1, server.received("/startup").size());
	}

	@Test
	public void eventsAreCountedPerIdAndLabelKeptWhileRefusedThenUploaded() throws Exception {
		// While the server refuses, uploads fail and the events stay in the local store.
		server.refuse(true);
		// Two calls for id 101 with label lvl become one record with count 2 and module 0.
		RelayNative.doAnalyticsInfo("lvl", 2, 101);
		RelayNative.doAnalyticsInfo("lvl", 2, 101);
		RelayNative.doAnalyticsInfo("ignored", 1, 102);
		idle();
		List<AccumulatedEventRecord> kept = AnalyticsDatabase.getAccumulatedEvents().items;
		assertEquals(2, kept.size());
		assertEquals(101, kept.get(0).id);
		assertEquals(0, kept.get(0).module);
		assertEquals("lvl", kept.get(0).label);
		assertEquals(2, kept.get(0).count);
		// Id 102 gets a record of its own, and its label is stored empty even though the call
		// passed one.
		assertEquals("", kept.get(1).label);

		server.refuse(false);
		// Another id-102 call raises that record to count 2; with the server accepting again, both
		// records are uploaded after idle, and the store is emptied.
		RelayNative.doAnalyticsInfo("", 1, 102);
		idle();
		JSONArray sent = AnalyticsRulesTest.uploaded(server, "eventaccs");
		assertEquals(2, sent.length());
		assertEquals(2, sent.getJSONObject(0).getInt("count"));
		assertEquals(102, sent.getJSONObject(1).getInt("id"));
		assertEquals(2, sent.getJSONObject(1).getInt("count"));
		assertTrue(AnalyticsDatabase.getAccumulatedEvents().items.isEmpty());
	}
}

/*
 * Robolectric tests that drive a real AnalyticsManager against its SQLite store and an in-process
 * AnalyticsServer. Each test points the library at that server through the nd.analytics.url
 * property and sets an active Wi-Fi network. It then runs the main looper and the manager's own
 * looper by hand with idle, so posted tasks and session timeouts run exactly when a test asks. The
 * tests check event trimming, when sessions end, the switches, recovery of a killed process's
 * session, 30-day expiry, and capped batches.
 */
package com.nd.analytics.obf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.nd.analytics.server.AnalyticsServer;

import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

/** The rules the analytics library rests on, on its own store and the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {
	AnalyticsServer server;
	AnalyticsManager manager;

	@Before
	public void setUp() {
		server = AnalyticsServer.start(0);
		// AppConfig.serverUrl reads this property on every call, so each request goes to this
		// test's server at whatever port it took.
		System.setProperty("nd.analytics.url", server.url());
		AppConfig.context = RuntimeEnvironment.getApplication();
		// Set before the manager is built, so anything it checks at start already sees a connected
		// Wi-Fi network.
		wifi();
		manager = new AnalyticsManager();
		// Lets whatever the new manager posted finish before the test body runs.
		idle(manager);
	}

	@After
	public void tearDown() {
		// The system property stays set, but the next setUp overwrites it with the next server's
		// URL.
		server.stop();
	}

	/** The host's network: Robolectric's default one has no type name, which a device's always has. */
	public static void wifi() {
		network(ConnectivityManager.TYPE_WIFI, 0, "WIFI");
	}

	static NetworkInfo network(int type, int subtype, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
				NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
		return info;
	}

	/** Runs the main looper's due work, then the manager's thread until it is idle. */
	static void idle(AnalyticsManager m) {
		shadowOf(Looper.getMainLooper()).idle();
		// handler is a private field of the manager; its looper belongs to the manager's own
		// thread, and idling it runs the tasks queued there.
		shadowOf(ReflectionHelpers.<Handler>getField(m, "handler").getLooper()).idle();
	}

	/** The rows of every upload the server took, under key ("sessions", "events"...). */
	static JSONArray uploaded(AnalyticsServer server, String key) throws Exception {
		JSONArray rows = new JSONArray();
		// Rows are gathered across every accepted upload, so a test does not depend on how many
		// posts carried them.
		for (String body : server.received("/upload")) {
			JSONArray part = new JSONObject(body).getJSONArray(key);
			for (int i = 0; i < part.length(); i++) {
				rows.put(part.get(i));
			}
		}
		return rows;
	}

	@Test
	public void eventKeepsTenParamsCutTo20AndStateCutTo200() throws Exception {
		long before = System.currentTimeMillis();
		manager.onForeground(AppConfig.context);
		Map<String, String> params = new LinkedHashMap<>();
		// Thirteen parameters whose keys and values are each 28 characters or longer, so both the
		// count limit and the length limit apply.
		for (int i = 0; i < 13; i++) {
			params.put("k" + i + "_abcdefghijklmnopqrstuvwxyz", "v" + i + "_abcdefghijklmnopqrstuvwxyz");
		}
		manager.logEventWithParams(AppConfig.context, 3, 7, "desc", params, "s".repeat(250));
		idle(manager);

		// The caller's own map is expected to be cut down to ten entries, not a copy of it.
		assertEquals(10, params.size());
		JSONObject event = uploaded(server, "events").getJSONObject(0);
		assertEquals(7, event.getInt("id"));
		assertEquals(3, event.getInt("module"));
		assertEquals("desc", event.getString("label"));
		assertTrue(event.getLong("millis") >= before);
		assertEquals(manager.tracker.getSessionStartTime(), event.getLong("session"));
		assertEquals(200, event.getString("state").length());
		JSONObject sent = new JSONObject(event.getString("params"));
		assertEquals(10, sent.length());
		assertFalse(sent.has("k2_abcdefghijklmnopq"));
		// "k12_abcdefghijklmnop" is 20 characters: the 4 of "k12_" plus the letters a to p. Both
		// key and value are cut to that length.
		assertEquals("v12_abcdefghijklmnop", sent.getString("k12_abcdefghijklmnop"));
		// After idle the event has been uploaded and accepted, so its row is gone from the store.
		assertTrue(AnalyticsDatabase.getEvents().items.isEmpty());
	}

	@Test
	public void deviceWithoutApnExtraInfoOrVersionNameStillUploads() throws Exception {
		NetworkInfo lte = network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, "MOBILE");
		ReflectionHelpers.setField(lte, "mSubtypeName", "LTE");
		// A package with no versionName is expected to report appVersion "0.0" rather than fail
		// the upload.
		shadowOf(AppConfig.context.getPackageManager()).getInternalMutablePackageInfo(AppConfig.context.getPackageName()).versionName = null;
		manager.logEventWithParams(AppConfig.context, 3, 7, "desc", null, null);
		idle(manager);

		assertEquals(1, uploaded(server, "events").length());
		assertEquals("0.0", new JSONObject(server.received("/upload").get(0)).getString("appVersion"));
	}

	@Test
	public void sessionEndsOnlyOnceEveryStartHasStopped() throws Exception {
		manager.onForeground(AppConfig.context);
		manager.onForeground(AppConfig.context);
		manager.onBackground(AppConfig.context);
		// 31 seconds is past the default 30-second session timeout. The session still does not
		// end, because one of the two starts has not stopped.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		idle(manager);
		assertEquals(0, uploaded(server, "sessions").length());

		manager.onBackground(AppConfig.context);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
		idle(manager);
		assertEquals(1, uploaded(server, "sessions").length());
	}

	@Test
	public void switchesOffStoreNothing() {
		// The switches are read from these preferences at each use, so writing them directly turns
		// them off at once. Each insert below should then store nothing.
		AppConfig.context.getSharedPreferences("nd_analytics", 0).edit()
				.putBoolean("session", false).putBoolean("event", false).putBoolean("exception", false).commit();
		AnalyticsDatabase.insertSession(new SessionRecord());
		AnalyticsDatabase.insertEvent(new EventRecord());
		AccumulatedEventRecord acc = new AccumulatedEventRecord();
		acc.label = "";
		AnalyticsDatabase.insertAccumulatedEvent(acc);
		AnalyticsDatabase.insertException(new ExceptionRecord());

		assertTrue(AnalyticsDatabase.getSessions().items.isEmpty());
		assertTrue(AnalyticsDatabase.getEvents().items.isEmpty());
		assertTrue(AnalyticsDatabase.getAccumulatedEvents().items.isEmpty());
		assertTrue(AnalyticsDatabase.getExceptions().items.isEmpty());
	}

	@Test
	public void sessionOfKilledProcessIsReportedOnce() {
		manager.onForeground(AppConfig.context);
		long begin = manager.tracker.getSessionStartTime();
		// The main looper is never advanced past the timeout, so this manager's stopped session is
		// never handed over. It stays as the pending session in the preferences.
		manager.onBackground(AppConfig.context);
		// killed before the timeout: the next two starts are new processes
		idle(new AnalyticsManager());
		// The first new manager stores the pending session and marks it handed over. The second
		// then finds the saved times equal to the handed-over ones and stores nothing, so exactly
		// one row exists.
		idle(new AnalyticsManager());

		List<SessionRecord> stored = AnalyticsDatabase.getSessions().items;
		assertEquals(1, stored.size());
		assertEquals(begin, stored.get(0).beginTime);
	}

	@Test
	public void trimExpiresRowsOlderThan30Days() {
		long now = System.currentTimeMillis();
		// 86400000 ms is one day. The 31-day login is past the 30-day expiry and the 29-day one is
		// not, so reopening the store keeps only the latter.
		for (long days : new long[] {31, 29}) {
			LoginRecord login = new LoginRecord();
			login.millis = now - days * 86400000L;
			AnalyticsDatabase.insertLogin(login);
		}
		AnalyticsDatabase.initialize();

		List<LoginRecord> left = AnalyticsDatabase.getLogins().items;
		assertEquals(1, left.size());
		assertEquals(now - 29 * 86400000L, left.get(0).millis);
	}

	@Test
	public void batchesAreCappedAndDeletedUpToTheirIds() throws Exception {
		// 1001 sessions and 201 errors are each one more than their batch cap, so one row of each
		// must wait for a second batch.
		for (int i = 0; i < 1001; i++) {
			AnalyticsDatabase.insertSession(new SessionRecord());
		}
		for (int i = 0; i < 201; i++) {
			AnalyticsDatabase.insertException(new ExceptionRecord());
		}
		QueryResult<SessionRecord> sessions = AnalyticsDatabase.getSessions();
		QueryResult<ExceptionRecord> errors = AnalyticsDatabase.getExceptions();
		assertEquals(1000, sessions.items.size());
		// In a fresh store the _ids start at 1, so the last id of a full first batch equals its
		// cap: 1000 for sessions and 200 for errors.
		assertEquals(1000, sessions.id);
		assertEquals(200, errors.items.size());
		assertEquals(200, errors.id);

		// Two posts are expected: the capped first batch, then one carrying the single remaining
		// session and error. After both are accepted, both tables are empty.
		assertTrue(manager.flushPending());
		List<String> bodies = server.received("/upload");
		assertEquals(2, bodies.size());
		assertEquals(1, new JSONObject(bodies.get(1)).getJSONArray("sessions").length());
		assertEquals(1, new JSONObject(bodies.get(1)).getJSONArray("errors").length());
		assertTrue(AnalyticsDatabase.getSessions().items.isEmpty());
		assertTrue(AnalyticsDatabase.getExceptions().items.isEmpty());
	}
}

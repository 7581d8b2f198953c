/*
 * Reads one batch from each of the five tables, turns them into a single JSON body for /upload,
 * and leaves the body null when every batch is empty. Once the server confirms it read the whole
 * body, handleResponse deletes each non-empty batch up to its last _id. A caller can use isDone to
 * tell whether anything was left to send.
 */
package com.nd.analytics.obf;

import android.content.Context;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One batch of stored rows, from every table at once (each table capped as AnalyticsDatabase reads
 * it). Once the server has taken it, the rows it carried are deleted up to each batch's id. A
 * request that finds nothing stored sends nothing and is done.
 */
final class PendingRequest extends UploadRequest {
	static final int ACTION = 2;
	/**
	 * Field initializers run before the constructor body, so the five batches are read once, when
	 * the request is built. handleResponse later deletes only up to those ids, even if new rows
	 * were stored in between.
	 */
	private final QueryResult<SessionRecord> sessions = AnalyticsDatabase.getSessions();
	private final QueryResult<EventRecord> events = AnalyticsDatabase.getEvents();
	private final QueryResult<AccumulatedEventRecord> accumulated = AnalyticsDatabase.getAccumulatedEvents();
	private final QueryResult<ExceptionRecord> exceptions = AnalyticsDatabase.getExceptions();
	private final QueryResult<LoginRecord> logins = AnalyticsDatabase.getLogins();
	private byte[] body;

	PendingRequest(Context context) {
		try {
			JSONObject json = header();
			JSONArray rows = new JSONArray();
			for (SessionRecord s : items(sessions)) {
				// A session row carries only its begin and end times and uid.
				rows.put(new JSONObject().put("begin", s.beginTime).put("end", s.endTime).put("uid", s.uid));
			}
			json.put("sessions", rows);
			rows = new JSONArray();
			for (EventRecord e : items(events)) {
				// params goes out as the stored JSON text, so the server gets a string that holds
				// JSON, not a nested object. extentData goes under the key "state".
				rows.put(new JSONObject().put("id", e.id).put("module", e.module).put("uid", e.uid).put("netmode", e.netmode)
						.put("millis", e.millis).put("session", e.session).put("label", e.label)
						.put("params", e.paramsJson).put("state", e.extentData));
			}
			json.put("events", rows);
			rows = new JSONArray();
			for (AccumulatedEventRecord e : items(accumulated)) {
				rows.put(new JSONObject().put("id", e.id).put("module", e.module).put("label", e.label)
						.put("millis", e.millis).put("count", e.count));
			}
			json.put("eventaccs", rows);
			rows = new JSONArray();
			for (ExceptionRecord e : items(exceptions)) {
				rows.put(new JSONObject().put("log", e.log).put("millis", e.millis).put("stack", e.stack));
			}
			json.put("errors", rows);
			rows = new JSONArray();
			for (LoginRecord l : items(logins)) {
				rows.put(new JSONObject().put("millis", l.millis).put("uid", l.uid).put("netmode", l.netmode));
			}
			json.put("logins", rows);
			// The body is set only when at least one table gave rows. For example, 0 sessions, 0
			// events, 0 counts, 0 errors and 0 logins sum to 0, so body stays null and isDone
			// reports true.
			if (items(sessions).size() + items(events).size() + items(accumulated).size() + items(exceptions).size()
					+ items(logins).size() > 0) {
				body = json.toString().getBytes(StandardCharsets.UTF_8);
			}
		} catch (JSONException e) {
			// On a JSONException body stays null as well, so the request counts as done and
			// handleResponse deletes nothing.
			e.printStackTrace();
		}
	}

	/**
	 * A batch whose items list is null is treated as empty, so the loops, the size sum and the
	 * delete checks work without null checks.
	 */
	private static <T> List<T> items(QueryResult<T> result) {
		return result.items == null ? Collections.<T>emptyList() : result.items;
	}

	/** True when nothing was left to send. */
	boolean isDone() {
		return body == null;
	}

	@Override
	String getUrl() {
		return AppConfig.serverUrl() + "/upload";
	}

	@Override
	byte[] getBody() {
		return body;
	}

	@Override
	boolean handleResponse(byte[] response) {
		// If the answer is not ok, cannot be parsed, or names a byte count other than the body's
		// length, every row stays stored for a later request.
		if (!accepted(response, body)) {
			return false;
		}
		// Only tables that gave rows to this body are deleted from.
		if (!items(sessions).isEmpty()) {
			AnalyticsDatabase.deleteSession(sessions.id);
		}
		if (!items(events).isEmpty()) {
			AnalyticsDatabase.deleteEvent(events.id);
		}
		if (!items(accumulated).isEmpty()) {
			AnalyticsDatabase.deleteAccumulatedEvent(accumulated.id);
		}
		if (!items(exceptions).isEmpty()) {
			AnalyticsDatabase.deleteException(exceptions.id);
		}
		if (!items(logins).isEmpty()) {
			AnalyticsDatabase.deleteLogin(logins.id);
		}
		return true;
	}

	@Override
	int getAction() {
		return ACTION;
	}
}

/*
 * Collects analytics events and session data and moves storage and upload work onto one background
 * HandlerThread, so queued tasks run one at a time in posting order. Public methods build records
 * on the caller's thread, stamping the time there, then post a Runnable that receives this
 * manager. EventSaver calls back into uploadIfNeeded, which checks SwitchConfig before
 * flushPending loops HttpSender uploads.
 */
package com.nd.analytics.obf;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import java.util.Iterator;
import java.util.Map;

public final class AnalyticsManager {
	private Handler handler;
	private PeriodicTask sessionTimer;
	SessionTracker tracker;

	public AnalyticsManager() {
		Logger.init();
		// The thread must be started before its looper is read, and handler and tracker must be
		// assigned before InitTask is posted, because the task gets this manager.
		HandlerThread thread = new HandlerThread("91Analytics Thread");
		thread.start();
		handler = new Handler(thread.getLooper());
		SwitchConfig.init();
		tracker = new SessionTracker(this);
		handler.post(new InitTask(this));
	}

	private EventRecord createEvent(final int category, final int type, final String desc, final Map<String, String> extra, String state) {
		final EventRecord record = new EventRecord();
		record.module = category;
		record.id = type;
		record.label = desc;
		if (record.label == null) {
			record.label = "";
		}
		record.appId = AppConfig.appId;
		record.appVersion = DeviceInfo.getAppVersion();
		record.millis = System.currentTimeMillis();
		record.session = tracker.getSessionStartTime();
		record.extentData = state;
		// A 250-character state keeps only characters 0 to 199.
		if (record.extentData != null && record.extentData.length() > 200) {
			record.extentData = record.extentData.substring(0, 200);
		}

		// Trims the caller's own map to 10 entries by removing whichever keys its iterator yields
		// first; with 13 entries needRemove is 3, so three are removed and 10 stay.
		if (extra != null && extra.size() > 10) {
			int needRemove = extra.size() - 10; //10 - 扩展属性最大个数
			Iterator<String> iterator = extra.keySet().iterator();
			while (iterator.hasNext()) {
				iterator.next();
				iterator.remove();
				needRemove--;
				if (needRemove <= 0){
					break;
				}
			}
		}
		record.params = extra;
		return record;
	}

	/**
	 * Takes type before group, and logEvent passes its arguments in that order; the record gets
	 * only id, module, label and time.
	 */
	private AccumulatedEventRecord createRecord(final int type, final int group, final String desc) {
		final AccumulatedEventRecord record = new AccumulatedEventRecord();
		record.id = type;
		record.module = group;
		record.label = desc;
		if (record.label == null) {
			record.label = "";
		}
		record.millis = System.currentTimeMillis();
		return record;
	}

	final void reportSession() {
		LoginRecord rec = new LoginRecord();
		rec.millis = System.currentTimeMillis();
		rec.appId = AppConfig.appId;
		rec.appVersion = DeviceInfo.getAppVersion();
		AnalyticsDatabase.insertLogin(rec);
	}

	/**
	 * onUploaded runs only when flushPending reports at least one successful upload, so a
	 * suspended, not-due or failed attempt leaves the upload schedule as it was.
	 */
	final void uploadIfNeeded() {
		if (SwitchConfig.isUploadSuspended()) {
			/* uploading is suspended */
		} else if (!SwitchConfig.isUploadDue()) {
			/* no upload due yet */
		} else if (flushPending()) {
			SwitchConfig.onUploaded();
		}
	}

	/**
	 * @return true if at least one request was uploaded to server else false
	 */
	final boolean flushPending() {
		boolean result = false;
		if (!DeviceInfo.isNetworkConnected()) {
			/* network not available */
		} else if (SwitchConfig.isWifiOnly() && !DeviceInfo.isWifiConnected()) {
			/* uploads are limited to wifi and we're not on wifi */
		} else {
			/* we can continue here */
			while (true) {
				// A fresh PendingRequest is built on each pass; the loop stops at the first failed
				// upload or when a successful one reports isDone.
				PendingRequest req = new PendingRequest(AppConfig.context);
				boolean upload = HttpSender.upload(req);
				if (upload) {
					result = true;
					if (req.isDone()) {
						break;
					} /* else request is still in queue */
				} else {
					break;
				}
			}
		}
		return result;
	}


	public String getDeviceId() {
		String devId = DeviceInfo.getDeviceId();
		return (devId == null ? "" : devId);
	}

	public void onForeground(Context context) {
		tracker.onStart(context);
	}

	public void logEvent(Context context, int category, int type, String desc) {
		handler.post(new SimpleEventTask(this, createRecord(type, category, desc)));
	}

	public void logEventWithParams(Context context, int category, int type, String desc,
	                       final Map<String, String> params, String state) {
		handler.post(new EventSaver(this, createEvent(category, type, desc, params, state)));

	}

	public void storeSession(SessionRecord session) {
		handler.post(new StoreSessionTask(this, session));
	}

	/**
	 * The timer is created and started only on the first call; the device id is read on the
	 * caller's thread only while AppConfig.deviceId is empty.
	 */
	public void startSession() {
		if (sessionTimer == null) {
			sessionTimer = new PeriodicTask();
			sessionTimer.start();
		}
		if (TextUtils.isEmpty(AppConfig.deviceId)) {
			AppConfig.deviceId = DeviceInfo.getDeviceId();
		}
		handler.post(new StartTask(this));
	}

	public void onBackground(Context context) {
		tracker.onStop(context);
	}

	public void checkStartup(Context context) {
		handler.post(new StartupChecker(this));
	}
}

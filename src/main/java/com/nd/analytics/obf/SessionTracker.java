/*
 * Counts onStart and onStop calls to tell when a session begins and ends. The first onStart either
 * resumes the previous session by cancelling its pending SessionTimeoutTask or records a new start
 * time. The last onStop posts a new timeout task on the main looper after
 * AppConfig.sessionTimeoutMillis and saves the start and end through SwitchConfig. stopSession
 * records a finished session through the manager, or straight into AnalyticsDatabase once the
 * manager has been collected.
 */
package com.nd.analytics.obf;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;

public class SessionTracker {

    private Handler handler;
    /**
     * Held weakly so the tracker does not keep the manager alive.
     */
    private WeakReference<AnalyticsManager> manager;
    private int refCount;
    private long sessionStartTime;
    private SessionTimeoutTask pendingTask;

    public SessionTracker(AnalyticsManager manager) {
        refCount = 0;
        sessionStartTime = 0L;
        handler = new Handler(Looper.getMainLooper());
        this.manager = new WeakReference<>(manager);
    }

    final synchronized void stopSession(long start, long end) {
        Logger.d("91Analytics", "Stop session.");
        SessionRecord s = new SessionRecord();
        s.beginTime = start;
        s.endTime = end;
        s.uid = AppConfig.uid;
        AnalyticsManager manager = this.manager.get();
        if (manager != null) {
            manager.storeSession(s);
        } else {
            AnalyticsDatabase.insertSession(s);
        }
        // Clear the start time only if it still belongs to this session; a session started since
        // then keeps its own.
        if (sessionStartTime == start) {
            sessionStartTime = 0L;
        }
        saveSessionTimes(start, end);
    }

    private void saveSession(long start, long end) {
        SwitchConfig.saveSession(start, end, AppConfig.uid);
    }

    private void saveSessionTimes(long start, long end) {
        SwitchConfig.saveSessionTimes(start, end);
    }

    /**
     * Resuming keeps the earlier sessionStartTime, so a stop followed by a start within the
     * timeout joins both into one session.
     */
    private boolean resumeLastSession() {
        if (pendingTask != null && !pendingTask.isExecuted()) {// 上一个session的超时任务存在且尚未执行
            pendingTask.cancel();
            handler.removeCallbacks(pendingTask);
            Logger.d("91Analytics", "Resume last session.");
            return true;// 取消超时任务，继续上一个session
        } else {
            return false;// 没有待执行的超时任务，需要开始新session
        }
    }

    private void markSessionStart() {
        sessionStartTime = System.currentTimeMillis();
        pendingTask = null;
    }

    /**
     * Inserts the session SwitchConfig holds as pending, if any, directly into AnalyticsDatabase.
     */
    public synchronized void reportPendingSession() {
        SessionRecord s = SwitchConfig.getPendingSession();
        if (s != null) {
            AnalyticsDatabase.insertSession(s);
        }
    }

    public synchronized void onStart(Context context) {
        ++refCount;
        // Only the first start of a run chooses between resuming and starting anew.
        if (refCount <= 1) {
            if (!resumeLastSession()) {
                Logger.d("91Analytics", "Start new session.");
                markSessionStart();
            }
        }
    }

    public synchronized long getSessionStartTime() {
        return sessionStartTime;
    }

    // 停止session
    public synchronized void onStop(Context context) {
        // The session ends only when the last start has stopped.
        if (refCount > 0 && --refCount == 0) {
            long end = System.currentTimeMillis();
            // The task captures this session's start and end at the time of the stop; saveSession
            // stores the same pair with the uid in SwitchConfig.
            pendingTask = new SessionTimeoutTask(this, sessionStartTime, end);
            handler.postDelayed(pendingTask, AppConfig.sessionTimeoutMillis);
            saveSession(sessionStartTime, end);
        }
    }
}

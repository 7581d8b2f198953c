/*
 * Stores analytics records in five SQLite tables through the AnalyticsDbHelper held in a static
 * field; initialize creates that helper and then trims every table. Each insert method first
 * checks its SwitchConfig flag where it has one, opens a writable handle, writes one row and
 * closes the handle in finally. Each get method reads a capped batch in ascending _id order and
 * reports the _id of the last row read, and the matching delete method removes rows with _id up to
 * a given value. Every public method is synchronized static, so they all share the class lock and
 * never touch the database concurrently. Exceptions are caught and printed, never passed to
 * callers.
 */
package com.nd.analytics.obf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AnalyticsDatabase {

    /**
     * Per-read row cap used only by getExceptions; the other get methods use MAX_SESSION_ROWS.
     */
    private static final int MAX_ERROR_ROWS = 200;
    /**
     * Per-read row cap for getSessions, getEvents, getAccumulatedEvents and getLogins.
     */
    private static final int MAX_SESSION_ROWS = 1000;
    /**
     * 30 days in milliseconds: 30 × 86,400,000 = 2,592,000,000. trimTable deletes rows whose
     * millis is older than now minus this.
     */
    private static final long RETENTION_MILLIS = 2592000000L;
    /**
     * A table with more rows than this is emptied outright by trimTable; insertAccumulatedEvent
     * also caps its counter at this value.
     */
    private static final int MAX_TABLE_ROWS = 10000;
    /**
     * Null until initialize runs; any method called before then fails on this field inside its try
     * block, so it only prints the exception, and a get method returns a result whose items it
     * never set.
     */
    private static AnalyticsDbHelper database;// Analytics 数据库

    public AnalyticsDatabase() {
    }

    /**
     * Needs AppConfig.context to be set and must run before every other method here. It builds the
     * helper, then trims all tables each time it is called.
     */
    public synchronized static void initialize() {
        Context context = AppConfig.context;
        database = new AnalyticsDbHelper(context);
        cleanAllTables(context);
    }

    // 删除_id小于等于给定id的所有session数据
    public synchronized static void deleteSession(long id) {
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            // Rows go by _id range, so passing the result.id from getSessions removes the batch
            // that call returned, since that batch started at the lowest _id.
            int count = db.delete("tab_session",
                    "_id<=?",
                    new String[]{String.valueOf(id)});
            Logger.d("91Analytics", "Delete Session " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 清扫所有table
    public synchronized static void cleanAllTables(Context context) {
        SQLiteDatabase db = null;
        try {
            // One writable handle serves all five trims and is closed once in finally; an
            // exception in one table skips the tables after it.
            db = database.manager.openWritable();
            trimTable("tab_event", db);
            trimTable("tab_eventacc", db);
            trimTable("tab_error", db);
            trimTable("tab_session", db);
            trimTable("tab_login", db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 插入exception
    public synchronized static void insertException(ExceptionRecord entity) {
        // With the exception switch off, the record is dropped and the database is not opened.
        if (!SwitchConfig.isExceptionEnabled()) {
            Logger.d("91Analytics", "Switch Exception: Close.");
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            ContentValues values = new ContentValues();
            values.put("log", entity.log);
            // millis is the caller's timestamp, which trimTable later compares against the 30-day
            // cutoff.
            values.put("millis", entity.millis);
            long id = db.insert("tab_error", null, values);
            Logger.d("91Analytics", "Insert Exception id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 插入登录记录
    public synchronized static void insertLogin(LoginRecord entity) {
        // Login records pass through no SwitchConfig check.
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            ContentValues values = new ContentValues();
            values.put("millis", entity.millis);
            // A null or empty uid is left out of the row, so the column takes its schema default
            // instead of an empty string.
            if (!TextUtils.isEmpty(entity.uid)) {
                values.put("uid", entity.uid);
            }
            values.put("netmode", entity.netmode);
            long id = db.insert("tab_login", null, values);
            Logger.d("91Analytics", "Insert login id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 插入session
    public synchronized static void insertSession(SessionRecord entity) {
        // With the session switch off, the record is dropped and the database is not opened.
        if (!SwitchConfig.isSessionEnabled()) {
            Logger.d("91Analytics", "Switch Session: Close.");
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            ContentValues values = new ContentValues();
            values.put("begintime", entity.beginTime);
            values.put("endtime", entity.endTime);
            // millis is the insertion time, not the session's begin or end, so the 30-day cutoff
            // in trimTable counts from when the session was stored.
            values.put("millis", System.currentTimeMillis());
            if (!TextUtils.isEmpty(entity.uid)) {
                values.put("uid", entity.uid);
            }
            long id = db.insert("tab_session", null, values);
            Logger.d("91Analytics", "Insert Session id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 插入event
    public synchronized static void insertEvent(EventRecord entity) {
        // With the event switch off, the record is dropped and the database is not opened.
        if (!SwitchConfig.isEventEnabled()) {
            Logger.d("91Analytics", "Switch Event: Close.");
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            ContentValues values = new ContentValues();
            values.put("id", entity.id);
            values.put("module", entity.module);
            if (!TextUtils.isEmpty(entity.uid)) {
                values.put("uid", entity.uid);
            }
            values.put("netmode", entity.netmode);
            values.put("millis", entity.millis);
            values.put("session", entity.session);
            // Optional text fields (uid, label, params, extentdata) are put only when non-empty;
            // otherwise those columns keep their schema default.
            if (!TextUtils.isEmpty(entity.label)) {
                values.put("label", entity.label);
            }
            if (!TextUtils.isEmpty(entity.paramsJson)) {
                values.put("params", entity.paramsJson);
            }
            if (!TextUtils.isEmpty(entity.extentData)) {
                values.put("extentdata", entity.extentData);
            }
            long id = db.insert("tab_event", null, values);
            Logger.d("91Analytics", "Insert event id:" + id);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    // 插入累计事件数据
    public synchronized static void insertAccumulatedEvent(AccumulatedEventRecord entity) {
        // Accumulated events are gated by the same event switch as plain events.
        if (!SwitchConfig.isEventEnabled()) {
            Logger.d("91Analytics", "Switch Accumulated Event: Close.");
            return;
        }
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            long newDayMillis = System.currentTimeMillis();
            // Floor the current time to a multiple of 86,400,000 ms, the start of the UTC day:
            // 90,000,000 becomes 86,400,000. Counters are kept per id, module, label and this day
            // value.
            newDayMillis = newDayMillis - newDayMillis % 86400000L;
            // Looks for today's counter row for this key; if several match, _id DESC picks the
            // newest.
            Cursor cursor = db.query("tab_eventacc",
                    null,
                    "id=? and module=? and label=? and daymillis =?",
                    new String[]{
                            String.valueOf(entity.id),
                            String.valueOf(entity.module),
                            entity.label,
                            String.valueOf(newDayMillis)},
                    null,
                    null,
                    "_id DESC");
            if (cursor.moveToFirst()) {
                // Columns are read by position, 0 as _id and 6 as the current count, so these
                // indexes must follow the table's column order.
                long rowId = cursor.getLong(0);
                int oldCount = cursor.getInt(6);
                int newCount = oldCount + 1;
                // Clamp so the stored count never exceeds 10,000: a row already at 10,000 stays at
                // 10,000.
                if (newCount > MAX_TABLE_ROWS) {
                    newCount = MAX_TABLE_ROWS;
                }
                ContentValues values = new ContentValues();
                values.put("acc", newCount);
                db.update("tab_eventacc",
                        values,
                        "_id=?",
                        new String[]{
                                String.valueOf(rowId)});
                Logger.d("91Analytics", "Update accumulated event id:" + rowId + ", count " + newCount);
            } else {
                // No counter yet for this key and day, so a new row starts at 1, stamped with the
                // day value.
                ContentValues values = new ContentValues();
                values.put("id", entity.id);
                values.put("module", entity.module);
                values.put("label", entity.label);
                values.put("millis", entity.millis);
                values.put("acc", 1);
                values.put("daymillis", newDayMillis);
                long rowId = db.insert("tab_eventacc", null, values);
                Logger.d("91Analytics", "Insert accumulated event id:" + rowId);
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Counts the rows first. More than MAX_TABLE_ROWS wipes the whole table; otherwise only rows
     * older than the retention window go. Example: 10,001 rows are all deleted, while 9,000 rows
     * keep those with millis in the last 30 days. The table name is concatenated into the SQL, so
     * only the fixed names from cleanAllTables may be passed. The caller owns the handle and its
     * closing.
     */
    private static void trimTable(String table, SQLiteDatabase db) {
        Logger.d("91Analytics", "Verify Table:" + table);
        SQLiteStatement statement = db.compileStatement("SELECT COUNT(*) FROM " + table);
        long count = statement.simpleQueryForLong();
        statement.close();
        if (count > MAX_TABLE_ROWS) {
            Logger.d("91Analytics", "Table :" + count + ", Clean.");
            db.delete(table, null, null);
        } else {
            long timeoutMillis = System.currentTimeMillis() - RETENTION_MILLIS;// 删除30天之前的数据
            // Clamp for a clock earlier than 30 days past the epoch: the cutoff becomes 0, so only
            // rows with negative millis are removed by age.
            if (timeoutMillis < 0) {
                timeoutMillis = 0;
            }
            count = db.delete(table,
                    "millis<?",
                    new String[]{String.valueOf(timeoutMillis)});
            Logger.d("91Analytics", "Table delete time out row " + count);
        }
    }

    // 查询所有的session数据
    public synchronized static QueryResult<SessionRecord> getSessions() {
        SQLiteDatabase db = null;
        QueryResult<SessionRecord> result = new QueryResult<>();
        List<SessionRecord> list = new ArrayList<>();
        try {
            // Reads use a readable handle and return rows oldest _id first.
            db = database.manager.openReadable();
            Cursor cursor = db.query("tab_session",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "_id ASC");
            // On an empty table the cursor is already after the last row, so the loop does not run
            // and result.id keeps whatever QueryResult starts with.
            cursor.moveToFirst();
            int index = 0;
            // The pre-increment runs only while rows remain, so the loop stops after 1,000 rows:
            // 1,500 stored rows return the first 1,000 and leave the rest for a later read.
            while (!cursor.isAfterLast() && ++index <= MAX_SESSION_ROWS) {// 最多查1000条
                SessionRecord entity = new SessionRecord();
                // Columns are read by position (1 begin, 2 end, 4 uid); column 3 is not read.
                entity.beginTime = cursor.getLong(1);
                entity.endTime = cursor.getLong(2);
                entity.uid = cursor.getString(4);
                // Overwritten on every row, so it ends as the _id of the last row read;
                // deleteSession with this value removes the returned batch.
                result.id = cursor.getLong(0);
                list.add(entity);
                cursor.moveToNext();// 查询下一个结果
            }
            cursor.close();
            result.items = list;
            Logger.d("91Analytics", "Get Session list:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public synchronized static void deleteEvent(long id) {
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            // Passing the result.id from getEvents removes the batch that call returned.
            int count = db.delete("tab_event",
                    "_id<=?",
                    new String[]{
                            String.valueOf(id)});
            Logger.d("91Analytics", "Delete Event " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Batches like getSessions, also capped at MAX_SESSION_ROWS; columns 1 to 9 map in order onto
     * the EventRecord fields.
     */
    public synchronized static QueryResult<EventRecord> getEvents() {
        SQLiteDatabase db = null;
        QueryResult<EventRecord> result = new QueryResult<>();
        List<EventRecord> list = new ArrayList<>();
        try {
            db = database.manager.openReadable();
            Cursor cursor = db.query("tab_event",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "_id ASC");
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast() && ++index <= MAX_SESSION_ROWS) {
                EventRecord entity = new EventRecord();
                entity.id = cursor.getInt(1);
                entity.module = cursor.getInt(2);
                entity.uid = cursor.getString(3);
                entity.netmode = cursor.getInt(4);
                entity.millis = cursor.getLong(5);
                entity.session = cursor.getLong(6);
                entity.label = cursor.getString(7);
                entity.paramsJson = cursor.getString(8);
                entity.extentData = cursor.getString(9);
                result.id = cursor.getLong(0);
                list.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
            result.items = list;
            Logger.d("91Analytics", "Get Event list:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public synchronized static void deleteAccumulatedEvent(long id) {
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            // Passing the result.id from getAccumulatedEvents removes the batch that call
            // returned.
            int count = db.delete("tab_eventacc",
                    "_id<=?",
                    new String[]{
                            String.valueOf(id)});
            Logger.d("91Analytics", "Delete Accumulated Event " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Batches like getSessions; the count comes from column 6, and the day value in column 5 is
     * not copied into the record.
     */
    public synchronized static QueryResult<AccumulatedEventRecord> getAccumulatedEvents() {
        SQLiteDatabase db = null;
        QueryResult<AccumulatedEventRecord> result = new QueryResult<>();
        List<AccumulatedEventRecord> list = new ArrayList<>();
        try {
            db = database.manager.openReadable();
            Cursor cursor = db.query("tab_eventacc",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "_id ASC");
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast() && ++index <= MAX_SESSION_ROWS) {
                AccumulatedEventRecord entity = new AccumulatedEventRecord();
                entity.id = cursor.getInt(1);
                entity.module = cursor.getInt(2);
                entity.label = cursor.getString(3);
                entity.millis = cursor.getLong(4);
                entity.count = cursor.getInt(6);
                result.id = cursor.getLong(0);
                list.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
            result.items = list;
            Logger.d("91Analytics", "Get Accumulated Event list:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public synchronized static void deleteException(long id) {
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            // Passing the result.id from getExceptions removes the batch that call returned.
            int count = db.delete("tab_error",
                    "_id<=?",
                    new String[]{
                            String.valueOf(id)});
            Logger.d("91Analytics", "Delete Exception " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Capped at MAX_ERROR_ROWS, so at most 200 rows per read; result.id ends as the last _id read,
     * for use with deleteException.
     */
    public synchronized static QueryResult<ExceptionRecord> getExceptions() {
        SQLiteDatabase db = null;
        QueryResult<ExceptionRecord> result = new QueryResult<>();
        List<ExceptionRecord> list = new ArrayList<>();
        try {
            db = database.manager.openReadable();
            Cursor cursor = db.query("tab_error",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "_id ASC");
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast() && ++index <= MAX_ERROR_ROWS) {
                ExceptionRecord entity = new ExceptionRecord();
                entity.log = cursor.getString(1);
                entity.millis = cursor.getLong(2);
                entity.stack = cursor.getString(3);
                result.id = cursor.getLong(0);
                list.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
            result.items = list;
            Logger.d("91Analytics", "Get Exception list:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }

    public synchronized static void deleteLogin(long id) {
        SQLiteDatabase db = null;
        try {
            db = database.manager.openWritable();
            // Passing the result.id from getLogins removes the batch that call returned.
            int count = db.delete("tab_login",
                    "_id<=?",
                    new String[]{
                            String.valueOf(id)});
            Logger.d("91Analytics", "Delete Login " + count);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
    }

    /**
     * Batches like getSessions, reading millis, uid and netmode from columns 1 to 3.
     */
    public synchronized static QueryResult<LoginRecord> getLogins() {
        SQLiteDatabase db = null;
        QueryResult<LoginRecord> result = new QueryResult<>();
        List<LoginRecord> list = new ArrayList<>();
        try {
            db = database.manager.openReadable();
            Cursor cursor = db.query("tab_login",
                    null,
                    null,
                    null,
                    null,
                    null,
                    "_id ASC");
            cursor.moveToFirst();
            int index = 0;
            while (!cursor.isAfterLast() && ++index <= MAX_SESSION_ROWS) {
                LoginRecord entity = new LoginRecord();
                entity.millis = cursor.getLong(1);
                entity.uid = cursor.getString(2);
                entity.netmode = cursor.getInt(3);
                result.id = cursor.getLong(0);
                list.add(entity);
                cursor.moveToNext();
            }
            cursor.close();
            result.items = list;
            Logger.d("91Analytics", "Get Login list:" + list.size());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return result;
    }
}

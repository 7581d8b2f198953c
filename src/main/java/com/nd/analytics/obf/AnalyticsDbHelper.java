/*
 * Holds the SQLite helper for the library's store, the file nd_analytics.db at schema version 1.
 * The helper opens the file when first asked for a database and builds all five tables the first
 * time it is created.
 */
package com.nd.analytics.obf;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The analytics database. AnalyticsDatabase reads rows by column position, so each table's columns
 * stand in that order; every table has a millis column, which trimTable expires.
 */
final class AnalyticsDbHelper {
	final Manager manager;

	AnalyticsDbHelper(Context context) {
		manager = new Manager(context);
	}

	/**
	 * SQLiteOpenHelper opens the file lazily, so onCreate runs inside the first openWritable or
	 * openReadable call on a device that has no database yet.
	 */
	static final class Manager extends SQLiteOpenHelper {
		Manager(Context context) {
			super(context, "nd_analytics.db", null, 1);
		}

		SQLiteDatabase openWritable() {
			return getWritableDatabase();
		}

		SQLiteDatabase openReadable() {
			return getReadableDatabase();
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Every table starts with an autoincrementing _id, so _id values keep increasing. That
			// lets a batch be deleted up to the last _id it read, and rows written after the read
			// survive.
			String id = "_id INTEGER PRIMARY KEY AUTOINCREMENT, ";
			db.execSQL("CREATE TABLE tab_session (" + id + "begintime INTEGER, endtime INTEGER, millis INTEGER, uid TEXT)");
			// The params column holds the JSON text of the event's parameters, not a separate
			// table, so one row keeps the whole event.
			db.execSQL("CREATE TABLE tab_event (" + id + "id INTEGER, module INTEGER, uid TEXT, netmode INTEGER, millis INTEGER, "
					+ "session INTEGER, label TEXT, params TEXT, extentdata TEXT)");
			db.execSQL("CREATE TABLE tab_eventacc (" + id + "id INTEGER, module INTEGER, label TEXT, millis INTEGER, daymillis INTEGER, acc INTEGER)");
			db.execSQL("CREATE TABLE tab_error (" + id + "log TEXT, millis INTEGER, stack TEXT)");
			db.execSQL("CREATE TABLE tab_login (" + id + "millis INTEGER, uid TEXT, netmode INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}
}

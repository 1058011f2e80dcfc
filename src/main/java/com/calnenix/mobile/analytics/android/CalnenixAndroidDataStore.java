package com.calnenix.mobile.analytics.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;

import com.calnenix.mobile.analytics.CalnenixDataPacket;
import com.calnenix.mobile.analytics.ICalnenixLogger;

import java.util.ArrayList;
import java.util.List;

/**
 * The SQLite side of the data store: events (oldest first) and named state variables.
 */
public abstract class CalnenixAndroidDataStore extends SQLiteOpenHelper {

	/**
	 * For QA: a positive value replaces the database version the store opens with.
	 */
	protected static int QA_DATABASE_VERSION_OVERRIDE = 0;
	/**
	 * The max number of events kept in the event table.
	 */
	protected int MaxEventTableSize;
	/**
	 * The logger to use.
	 */
	protected ICalnenixLogger _myLogger;
	/**
	 * The database handed to onCreate/onUpgrade/onDowngrade, which the create and upgrade SQL runs
	 * on (getWritableDatabase may not be called from within those).
	 */
	private SQLiteDatabase _db;

	protected CalnenixAndroidDataStore(Object context, String name, CursorFactory factory, int version) {
		super((Context) context, name, factory, version);
	}

	/**
	 * Create the tables of the current version.
	 */
	protected abstract void createDB();

	/**
	 * Clear the stored data.
	 */
	protected abstract void deleteDB();

	/**
	 * Move the tables from one version to another.
	 */
	protected abstract void upgradeDB(int oldVersion, int newVersion);

	@Override
	public void onCreate(SQLiteDatabase db) {
		_db = db;
		createDB();
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		_db = db;
		upgradeDB(oldVersion, newVersion);
	}

	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		_db = db;
		upgradeDB(oldVersion, newVersion);
	}

	private SQLiteDatabase db() {
		return (_db != null && _db.isOpen()) ? _db : getWritableDatabase();
	}

	/**
	 * @return true if the statement ran, false if it failed (the failure is logged).
	 */
	protected boolean executeSQL(String sql) {
		try {
			db().execSQL(sql);
			return true;
		} catch (Exception e) {
			_myLogger.e("SQL failed: " + sql, e);
			return false;
		}
	}

	/**
	 * Store an event and wake the queue thread, which waits on this store while the table is empty.
	 */
	protected synchronized void insertEventData(String queryString, int retryCount, String table, Long utc,
			Integer responseCode) {
		ContentValues values = new ContentValues();
		values.put("event_utc", utc);
		values.put("querystring_payload", queryString);
		values.put("retry_count", retryCount);
		values.put("response_code", responseCode);
		try {
			db().insertOrThrow(table, null, values);
		} catch (Exception e) {
			_myLogger.e("Exception thrown storing an event", e);
		}
		notifyAll();
	}

	/**
	 * Take up to limit events off the event table, oldest first.
	 */
	protected synchronized List<CalnenixDataPacket> retrieveEventData(int limit) {
		List<CalnenixDataPacket> events = new ArrayList<CalnenixDataPacket>();
		Cursor cursor = db().query("tbl_calnenix_events",
				new String[] { "_id", "event_utc", "querystring_payload", "retry_count" }, null, null, null, null,
				"event_utc ASC, _id ASC", String.valueOf(limit));
		try {
			while (cursor.moveToNext()) {
				events.add(new CalnenixDataPacket(cursor.getLong(0), cursor.getLong(1), cursor.getString(2),
						cursor.getInt(3)));
			}
		} finally {
			cursor.close();
		}
		for (CalnenixDataPacket event : events) {
			deleteEventData(event.getID(), "tbl_calnenix_events");
		}
		return events;
	}

	protected synchronized void deleteEventData(long id, String table) {
		db().delete(table, "_id = ?", new String[] { String.valueOf(id) });
	}

	protected synchronized int getTableCount(String table) {
		return (int) DatabaseUtils.queryNumEntries(db(), table);
	}

	protected synchronized void insertOrUpdateStateVariable(String name, String value) {
		ContentValues values = new ContentValues();
		values.put("state_var_name", name);
		values.put("state_var_value", value);
		if (db().update("tbl_calnenix_state_vars", values, "state_var_name = ?", new String[] { name }) == 0) {
			db().insert("tbl_calnenix_state_vars", null, values);
		}
	}

	/**
	 * @return the stored value, or null if there is none.
	 */
	protected synchronized String getStateVariableValue(String name) {
		Cursor cursor = db().query("tbl_calnenix_state_vars", new String[] { "state_var_value" },
				"state_var_name = ?", new String[] { name }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	public synchronized void deleteStateVariable(String name) {
		db().delete("tbl_calnenix_state_vars", "state_var_name = ?", new String[] { name });
	}

	/**
	 * Keep only the max oldest events of the table, as insertEvent keeps the older ones when full.
	 */
	protected synchronized void trimEventTable(String table, int max) {
		db().execSQL("DELETE FROM " + table + " WHERE _id NOT IN (SELECT _id FROM " + table
				+ " ORDER BY event_utc ASC, _id ASC LIMIT ?)", new Object[] { max });
	}

	protected synchronized void truncateTable(String table) {
		db().delete(table, null, null);
	}

	protected synchronized boolean doesTableExists(String table) {
		return DatabaseUtils.queryNumEntries(db(), "sqlite_master", "type = 'table' AND name = ?",
				new String[] { table }) > 0;
	}
}

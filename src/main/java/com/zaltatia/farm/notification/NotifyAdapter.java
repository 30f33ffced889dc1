/*
 * Stores pending notifications in the notification table of notify.db, one row per item with _id,
 * _content and _time. Callers build an adapter, call open() before any query and close() when
 * done. NotifyService reads the rows in _time order and deletes each one after posting it.
 */
package com.zaltatia.farm.notification;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The notifications waiting to be shown, kept in one SQLite table.
 */
public class NotifyAdapter {
	static final String TABLE = "notification";
	private final SQLiteOpenHelper helper;
	private SQLiteDatabase db;

	/**
	 * Only builds the helper; the file and table are created at the first open(), and every query
	 * needs that open() first.
	 */
	public NotifyAdapter(Context context) {
		helper = new SQLiteOpenHelper(context, "notify.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY, _content TEXT, _time INTEGER)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		};
	}

	public NotifyAdapter open() {
		db = helper.getWritableDatabase();
		return this;
	}

	public void close() {
		helper.close();
	}

	/**
	 * An item whose _id is above every stored one.
	 */
	public NotifyItem getNewAlarm() {
		NotifyItem item = new NotifyItem();
		// One past the largest stored _id, or 1 when the table is empty. It only reserves a
		// number, and nothing is written until saveNotification.
		item.set("_id", DatabaseUtils.longForQuery(db, "SELECT IFNULL(MAX(_id), 0) + 1 FROM " + TABLE, null));
		return item;
	}

	/**
	 * Inserts the item, or replaces the stored one with the same _id.
	 */
	public void saveNotification(NotifyItem item) {
		db.replace(TABLE, null, item.values);
	}

	/**
	 * Every stored item, the earliest first.
	 */
	public List<NotifyItem> getAllNotification() {
		List<NotifyItem> items = new ArrayList<NotifyItem>();
		// Sorted by _time ascending; rows with equal times come back in no set order.
		Cursor cursor = db.query(TABLE, null, null, null, null, null, "_time");
		while (cursor.moveToNext()) {
			NotifyItem item = new NotifyItem();
			DatabaseUtils.cursorRowToContentValues(cursor, item.values);
			items.add(item);
		}
		cursor.close();
		return items;
	}

	public void deleteNotification(NotifyItem item) {
		db.delete(TABLE, "_id = ?", new String[] { String.valueOf(item.getInt("_id")) });
	}

	public void deleteAllNotification() {
		db.delete(TABLE, null, null);
	}
}

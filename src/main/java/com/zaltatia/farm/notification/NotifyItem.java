/*
 * Wraps one row's ContentValues, which NotifyAdapter writes from and fills directly through the
 * package-visible field.
 */
package com.zaltatia.farm.notification;

import android.content.ContentValues;

import java.text.DateFormat;
import java.util.Date;

/**
 * One stored notification: _id, _content and _time (milliseconds since the epoch).
 */
public class NotifyItem {
	final ContentValues values = new ContentValues();

	public void set(String key, Object value) {
		// Every Number is stored as a long, so an int _id and a long _time land in INTEGER columns
		// alike; anything else is stored as its string form.
		if (value instanceof Number) {
			values.put(key, ((Number) value).longValue());
		} else {
			values.put(key, String.valueOf(value));
		}
	}

	public int getInt(String key) {
		return values.getAsInteger(key);
	}

	public long getLong(String key) {
		return values.getAsLong(key);
	}

	public String getTimeString() {
		return DateFormat.getDateTimeInstance().format(new Date(getLong("_time")));
	}

	public String getContentText() {
		return values.getAsString("_content");
	}
}

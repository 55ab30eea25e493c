/*
 * Records a timezone shift as its own timezone_change row, built from a TimelineSession. It
 * carries no Gson annotations and is mapped only for ORMLite.
 */
package com.obladex.prometheus.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.obladex.prometheus.database.Requestable;

@DatabaseTable(tableName = "timezone_change")
public class TimezoneChange extends Requestable {

	@DatabaseField
	private String date;

	@DatabaseField
	private long timestamp;

	@DatabaseField
	private String sid;

	@DatabaseField
	private int beforeTimezoneOffset;

	@DatabaseField
	private int afterTimezoneOffset;
	
	@DatabaseField
	private int timezoneOffset;

	/**
	 * Copies the two offsets, the server id that TimelineSession inherits and the timestamp. date
	 * and timezoneOffset keep their defaults, null and 0, until their setters run.
	 */
	public TimezoneChange(TimelineSession session) {
		this.setAfterTimezoneOffset(session.getAfterTimezoneOffset());
		this.setBeforeTimezoneOffset(session.getBeforeTimezoneOffset());
		this.sid = session.getServerId();
		this.timestamp = session.getTimestamp();
	}

	/**
	 * ORMLite builds rows read back from the table through this no-argument constructor and then
	 * fills in the fields.
	 */
	public TimezoneChange() {
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(int timestamp) {
		this.timestamp = timestamp;
	}

	public int getBeforeTimezoneOffset() {
		return beforeTimezoneOffset;
	}

	public void setBeforeTimezoneOffset(int beforeTimezoneOffset) {
		this.beforeTimezoneOffset = beforeTimezoneOffset;
	}

	public int getAfterTimezoneOffset() {
		return afterTimezoneOffset;
	}

	public void setAfterTimezoneOffset(int afterTimezoneOffset) {
		this.afterTimezoneOffset = afterTimezoneOffset;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public int getTimezoneOffset() {
		return timezoneOffset;
	}

	public void setTimezoneOffset(int timezoneOffset) {
		this.timezoneOffset = timezoneOffset;
	}
}

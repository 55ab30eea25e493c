/*
 * Plain holder for one sleep record: bookmark, start and end times, sleep and deep-sleep minutes,
 * and a list of state changes, each a long array. It has no persistence or JSON annotations; all
 * numbers start at 0 and the list stays null until set.
 */
package com.obladex.prometheus.model;

import java.util.ArrayList;

public class SleepRawData {
		private long bookmarkTime;
		private long startTime;
		private long endTime;
		private long sleepMinutes;
		private long deepSleepMinutes;
		private ArrayList<long[]> sleepStateChanges ;

	public long getBookmarkTime() {
		return bookmarkTime;
	}
	public void setBookmarkTime(long bookmarkTime) {
		this.bookmarkTime = bookmarkTime;
	}
	
	public long getStartTime() {
		return startTime;
	}

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getEndTime() {
		return endTime;
	}

	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}

	public long getSleepMinutes() {
		return sleepMinutes;
	}

	public void setSleepMinutes(long sleepMinutes) {
		this.sleepMinutes = sleepMinutes;
	}
	
	public long getDeepSleepMinutes() {
		return deepSleepMinutes;
	}

	public void setDeepSleepMinutes(long deepSleepMinutes) {
		this.deepSleepMinutes = deepSleepMinutes;
	}

	/**
	 * Returns the stored list itself, so any change a caller makes to it shows up here.
	 */
	public ArrayList<long[]> getSleepStateChanges() {
		return sleepStateChanges;
	}

	public void setSleepStateChanges(ArrayList<long[]> sleepStateChanges) {
		this.sleepStateChanges = sleepStateChanges;
	}

	
}

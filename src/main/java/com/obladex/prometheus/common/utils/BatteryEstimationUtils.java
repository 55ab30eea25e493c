package com.obladex.prometheus.common.utils;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BatteryEstimationUtils {

	private static final String TAG = BatteryEstimationUtils.class.getSimpleName();

	// seems 25% is a good number for a threshold of battery low
	private static final int LOW_BATTERY_LEVEL = 25;

	/**
	 * After we really get a battery value from device, we will save a record
	 * We want to use this records to calculate a better estimated battery level when we can't really get from device.
	 */
	public static final int INVALID_BATTERY_LEVEL = 1000;

	// if one battery record is saved, some time later, we get a battery level which is greater than this battery level,
	// we'll treat this as what happens when user set up a totally new device.
	private static final int LOWEST_BATTERY_TREATED_AS_NEW_BATTERY = 50;

	// one battery record will not be saved again if the value is not too much larger than the last battery level
	private static final int ALLOWED_GREATER_THAN_LATEST_BATTERY = 10;

	// one record should exist for at least 1 day
	private static final int BATTERY_RECORD_MIN_GAP_IN_SECONDS = 86400;

	// we need at least 3 battery records to get an estimated battery level
	private static final int LEAST_BATTERY_RECORDS_TO_ESTIMATE = 3;

	// for each device, 5 records at most will be saved.
	private static final int MAX_BATTERY_RECORDS = 5;

	private static final String KEY_BATTERY_RECORDS = "battery_records";

	public static class BatteryRecord implements Serializable {
		@Expose
		@SerializedName("timestamp")
		int timestamp;

		@Expose
		@SerializedName("battery")
		int battery;

		BatteryRecord(int timestamp, int battery) {
			this.timestamp = timestamp;
			this.battery = battery;
		}
	}

	/**
	 * The threshold is inclusive: 25 counts as low.
	 */
	public static boolean isBatteryLow(int batteryLevel) {
		return batteryLevel <= LOW_BATTERY_LEVEL;
	}


	/**
	 * After the first record, a reading is appended only if it is lower than the latest one and at
	 * least a day later. This keeps the list in ascending timestamp order with at most
	 * MAX_BATTERY_RECORDS entries. Negative levels are stored as 0.
	 */
	public static void saveBatteryRecord(String deviceSerialNumber, int battery, int timestamp) {
		if (battery < 0) battery = 0;

		List<BatteryRecord> batteryRecords = getBatteryRecords(deviceSerialNumber);
		if (!batteryRecords.isEmpty()) {
			BatteryRecord latestBatteryRecord = batteryRecords.get(batteryRecords.size() - 1);
			int latestBattery = latestBatteryRecord.battery;
			int latestTimestamp = latestBatteryRecord.timestamp;

			/**
			 * if there comes back an old timestamp, ignore it.
			 */
			if (timestamp <= latestTimestamp) {
				MLog.w(TAG, "Current time not later than previous time, ignore.");
				return;
			}

			// Example with a last level of 30: 45 is a rise of 15 but below 50, so it is ignored.
			// 60 resets the history to that single record. A rise of 0 to 9 is ignored as well.
			if (battery - latestBattery >= ALLOWED_GREATER_THAN_LATEST_BATTERY) {

				if (battery >= LOWEST_BATTERY_TREATED_AS_NEW_BATTERY) {
					MLog.i(TAG, "Seems user setup a new battery: " + battery
							+ " the previous recorded battery is " + latestBattery);
					// ok, let's treat this as a new battery setup, any old battery record is not valid now, remove all the old ones
					batteryRecords.clear();
					batteryRecords.add(new BatteryRecord(timestamp, battery));
					saveBatteryRecords(deviceSerialNumber, batteryRecords);

					return;
				} else {
					MLog.i(TAG, "The new battery level " + battery +
							" is greater than previous recorded battery " + latestBattery + " a lot");
					return;
				}
			} else if (battery - latestBattery >= 0) {
				MLog.i(TAG, "The new battery level " + battery +
						" not less than previous recorded battery " + latestBattery);
				return;
			} else {
				// With 86400 as the minimum gap, two records are at least one day apart if
				// timestamps are in seconds.
				if (timestamp - latestTimestamp < BATTERY_RECORD_MIN_GAP_IN_SECONDS) {
					MLog.i(TAG, "Try to update the battery record too frequently");
					return;
				}
				// The oldest record is dropped so the list stays at MAX_BATTERY_RECORDS.
				if (batteryRecords.size() >= MAX_BATTERY_RECORDS) {
					MLog.i(TAG, "Battery records is full, remove the first one.");
					batteryRecords.remove(0);
				}
			}
		}

		batteryRecords.add(new BatteryRecord(timestamp, battery));
		saveBatteryRecords(deviceSerialNumber, batteryRecords);
	}

	@NonNull
	public static List<BatteryRecord> getBatteryRecords(String deviceSerialNumber) {
		List<BatteryRecord> batteryRecords = null;
		String batteryRecordsJson = getBatteryRecordsJson(deviceSerialNumber);
		if (MLog.DEBUG) MLog.i(TAG, "getBatteryRecords for " + deviceSerialNumber + ": " + batteryRecordsJson);
		if (!TextUtils.isEmpty(batteryRecordsJson)) {
			batteryRecords = PrometheusUtils.gson.fromJson(batteryRecordsJson, new TypeToken<List<BatteryRecord>>() {
			}.getType());
		}
		// Nothing is stored yet, or Gson parsed the JSON to null. Callers always get a mutable
		// list.
		if (batteryRecords == null) {
			batteryRecords = new ArrayList<>();
		}
		return batteryRecords;
	}

	public static String getBatteryRecordsJson(String deviceSerialNumber) {
		return SharedPreferencesUtils.sharedInstance().getInfo("battery",
				getKeyForDevice(KEY_BATTERY_RECORDS, deviceSerialNumber), "");
	}

	private static void saveBatteryRecords(String deviceSerialNumber, List<BatteryRecord> batteryRecords) {
		String batteryRecordsJson = PrometheusUtils.gson.toJson(batteryRecords);
		if (MLog.DEBUG) MLog.i(TAG, "saveBatteryRecords for " + deviceSerialNumber + ": " + batteryRecordsJson);
		SharedPreferencesUtils.sharedInstance().saveInfo("battery",
				getKeyForDevice(KEY_BATTERY_RECORDS, deviceSerialNumber), batteryRecordsJson);
	}

	private static String getKeyForDevice(String key, String deviceSerialNumber) {
		// Each device serial gets its own key, e.g. "battery_records_" followed by the serial.
		return key + "_" + deviceSerialNumber;
	}

	/**
	 * Returns INVALID_BATTERY_LEVEL with no records and the latest recorded level with one or two
	 * records. Only from three records on is it a linear extrapolation.
	 */
	public static int getEstimatedBattery(String deviceSerialNumber, int timestamp) {
		int estimatedBattery;
		List<BatteryRecord> batteryRecords = getBatteryRecords(deviceSerialNumber);
		int batteryRecordsCount = batteryRecords.size();
		if (batteryRecordsCount == 0) {
			/**
			 * There is no valid battery level, we can not calculate and estimated battery value, return an invalid value
			 * then at once we have a valid battery level, a battery record will be saved and we can get a estimated battery level later.
			 */
			return INVALID_BATTERY_LEVEL;
		} else if (batteryRecordsCount < LEAST_BATTERY_RECORDS_TO_ESTIMATE) {
			return batteryRecords.get(batteryRecordsCount - 1).battery;
		} else {
			// Starting at 0 means estimates that extrapolate below zero come out as 0.
			estimatedBattery = 0;
			/**
			 * Extrapolate linearly from each pair of consecutive records to the given timestamp,
			 * keep the highest result, and never exceed the last recorded battery level.
			 */

			BatteryRecord preBattery = batteryRecords.get(0);
			for (int i = 1; i < batteryRecordsCount; i++) {
				BatteryRecord nextBattery = batteryRecords.get(i);
				// This evaluates the line through the two consecutive records at the given
				// timestamp. Example: pre (0, 80), next (86400, 70), timestamp 172800 gives 70 -
				// (-86400 * 10 / -86400) = 60. The 1.0f makes the arithmetic float, so the product
				// cannot overflow int and the division is not integer division. The cast then
				// truncates toward zero. Records written by saveBatteryRecord have strictly
				// increasing timestamps, so the divisor is nonzero.
				int tempEstimatedBattery = (int) (nextBattery.battery - 1.0f *
						(nextBattery.timestamp - timestamp)
						* (preBattery.battery - nextBattery.battery)
						/ (preBattery.timestamp - nextBattery.timestamp));

				if (tempEstimatedBattery > estimatedBattery) {
					estimatedBattery = tempEstimatedBattery;
				}
				preBattery = nextBattery;
			}

			int latestBattery = batteryRecords.get(batteryRecordsCount - 1).battery;
			// An estimate is never higher than the last real reading.
			if (estimatedBattery > latestBattery) {
				estimatedBattery = latestBattery;
			}
		}
		return estimatedBattery;
	}


}

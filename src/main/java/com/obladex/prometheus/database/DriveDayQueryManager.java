/*
 * Reads drive days in a date range or for one date, and replaces stored drive days, each with its
 * sessions, by those given.
 */
package com.obladex.prometheus.database;

import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.DriveSession;

import java.util.List;

public class DriveDayQueryManager extends QueryManager {
    private static DriveDayQueryManager sInstance;

    public static synchronized DriveDayQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new DriveDayQueryManager();
        }
        return sInstance;
    }

    public List<DriveDay> findDriveDay(String start, String end) {
        return findDays(DriveDay.class, start, end);
    }

    /**
     * The stored day of the date, or null.
     */
    public DriveDay findDriveDayByDate(String date) {
        return findDay(DriveDay.class, date);
    }

    public void batchSaveDriveDayToLocal(List<DriveDay> days) {
        if (days == null) {
            return;
        }
        for (DriveDay day : days) {
            // The stored day of the same date and its sessions, matched by
            // DRIVE_DAY_ID_FIELD_NAME, are removed first so the new day does not sit beside the
            // old one.
            deleteDay(DriveDay.class, DriveSession.class, DriveSession.DRIVE_DAY_ID_FIELD_NAME, day.getDate());
            save(day);
            if (day.getSessions() != null) {
                for (DriveSession session : day.getSessions()) {
                    // The day is saved before its sessions and linked to each one, so every
                    // session row points at the day just saved.
                    session.setDriveDay(day);
                    save(session);
                }
            }
        }
    }
}

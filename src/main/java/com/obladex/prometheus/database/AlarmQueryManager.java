/*
 * Finds, saves and deletes Alarm rows through the QueryManager helpers, matching on either the
 * serverId or the pedometerServerId column.
 */
package com.obladex.prometheus.database;

import com.obladex.prometheus.model.Alarm;

import java.util.List;

/**
 * Alarms, matched by their server id and their pedometer's server id.
 */
public class AlarmQueryManager extends QueryManager {
    /**
     * These strings are column names passed to queryEq and deleteEq, so they must match the Alarm
     * model's fields.
     */
    private static final String SERVER_ID = "serverId";
    private static final String PEDOMETER_SERVER_ID = "pedometerServerId";

    private static AlarmQueryManager sInstance;

    public static synchronized AlarmQueryManager getInstance() {
        if (sInstance == null) {
            sInstance = new AlarmQueryManager();
        }
        return sInstance;
    }

    public List<Alarm> queryAlarmsOfSpecifiedPedometer(String pedometerServerId) {
        return queryEq(Alarm.class, PEDOMETER_SERVER_ID, pedometerServerId);
    }

    public void batchSaveAlarms(List<Alarm> alarms) {
        // The list must not be null; each alarm is saved with its own call.
        for (Alarm alarm : alarms) {
            save(alarm);
        }
    }

    public void deleteAlarmsByPedometerServerId(String pedometerServerId) {
        deleteEq(Alarm.class, PEDOMETER_SERVER_ID, pedometerServerId);
    }

    /**
     * Saves the alarm in place of the stored rows with its server id.
     */
    public void saveOrReplaceAlarm(Alarm alarm) {
        // Deleting first removes every row with that server id, whatever its pedometer, so only
        // this alarm is left with that id once the save succeeds.
        deleteAlarm(alarm);
        save(alarm);
    }

    public void deleteAlarm(Alarm alarm) {
        deleteEq(Alarm.class, SERVER_ID, alarm.getServerId());
    }
}

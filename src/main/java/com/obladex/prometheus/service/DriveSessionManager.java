/*
 * A single app-wide instance records one drive at a time. startDriveSession clears the cache and
 * registers for accelerometer events, onSensorChanged folds readings into per-second buckets, and
 * stopDriveSession either builds the session at once or leaves the buckets for a later
 * calculateSensorDataInCache, whose end isValidEndTimestamp can check. Saving writes the day,
 * session and upload-request rows and refreshes home. All shared state is read and changed only
 * under the instance lock.
 */
package com.obladex.prometheus.service;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SyncDataFinishedEvent;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.DriveDayQueryManager;
import com.obladex.prometheus.model.DataRequestModel;
import com.obladex.prometheus.model.DriveDay;
import com.obladex.prometheus.model.DriveSession;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * Records a drive with the phone's accelerometer between the tracker's quadruple-tap begin and
 * end: the g-force is averaged per second, and the finished session is stored in its day, shown
 * on home and queued for upload.
 */
public class DriveSessionManager implements SensorEventListener {
    private static final String TAG = DriveSessionManager.class.getSimpleName();
    /**
     * Each gravity value in a stored session covers this many seconds, matching the one-second
     * buckets built in onSensorChanged.
     */
    private static final int TIME_INTERVAL_SECS = 1;

    private static DriveSessionManager sInstance;

    private final SensorManager mSensorManager;
    private boolean mRecording;
    /**
     * Epoch seconds of the running or cached drive's start. Zero means no drive is cached, which
     * isValidEndTimestamp relies on.
     */
    private long mStartTime;
    // Cached per-second samples: {second, g-force sum, sample count}.
    private final List<double[]> mSamples = new ArrayList<>();

    private DriveSessionManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public static synchronized DriveSessionManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DriveSessionManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public synchronized boolean isRecording() {
        return mRecording;
    }

    public synchronized void startDriveSession() {
        MLog.i(TAG, "Start drive session");
        mSamples.clear();
        mStartTime = DateUtil.getCurrentTimeInSeconds();
        mRecording = true;
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Stops recording. The samples are turned into a session at once, or kept in the cache for a
     * later calculateSensorDataInCache when keepInCache is true.
     */
    public synchronized void stopDriveSession(boolean keepInCache) {
        MLog.i(TAG, "Stop drive session");
        mSensorManager.unregisterListener(this);
        mRecording = false;
        if (!keepInCache) {
            calculateSensorDataInCache(DateUtil.getCurrentTimeInSeconds());
        }
    }

    /**
     * An end reported by the tracker counts only when it falls after the start of the cached
     * drive and not in the future.
     */
    public synchronized boolean isValidEndTimestamp(long endTimestamp) {
        // Example: with a start of 1000 and a current time of 1600, an end of 1500 is valid but
        // 1000 or 1700 is not. Once calculateSensorDataInCache resets mStartTime to 0, every end
        // is rejected.
        return mStartTime > 0 && endTimestamp > mStartTime && endTimestamp <= DateUtil.getCurrentTimeInSeconds();
    }

    /**
     * Builds the session from the cached samples up to endTimestamp, then empties the cache.
     */
    public synchronized void calculateSensorDataInCache(long endTimestamp) {
        List<Float> gravities = new ArrayList<>();
        float top = 0;
        float sum = 0;
        for (double[] sample : mSamples) {
            // Buckets are appended as the seconds pass, so the first one past the end marks the
            // point where the rest are dropped too.
            if (sample[0] > endTimestamp) {
                break;
            }
            // Gives each bucket's average, for example a sum of 3.3 over 3 readings gives 1.1 g.
            float gravity = (float) (sample[1] / sample[2]);
            gravities.add(gravity);
            top = Math.max(top, gravity);
            sum += gravity;
        }
        // The cache is emptied and the start reset even when nothing is saved, so the same samples
        // cannot be built twice.
        mSamples.clear();
        long startTime = mStartTime;
        mStartTime = 0;
        // A drive stopped before any reading arrived, or whose end comes before the first bucket,
        // stores nothing.
        if (gravities.isEmpty()) {
            MLog.i(TAG, "No sensor data for the drive");
            return;
        }
        float[] gravityArray = new float[gravities.size()];
        for (int i = 0; i < gravityArray.length; i++) {
            gravityArray[i] = gravities.get(i);
        }
        // The average is taken over seconds, not raw readings: buckets of 1.0, 1.2 and 1.4 give
        // 1.2 however many readings each holds.
        saveDriveSession(startTime, gravityArray, top, sum / gravityArray.length);
    }

    private void saveDriveSession(long startTime, float[] gravities, float top, float average) {
        // The day comes from the start time in the device's current time zone, so a drive crossing
        // midnight belongs to the day it began.
        String date = DateUtil.getSpecificDayRange(startTime, TimeZone.getDefault()).day;
        DriveDay driveDay = DriveDayQueryManager.getInstance().findDriveDayByDate(date);
        if (driveDay == null) {
            driveDay = DriveDay.createEmptyInstance();
            driveDay.setDate(date);
        }
        driveDay.setTimezoneOffset(PrometheusUtils.CURRENT_TIMEZONE_OFFSET);
        DatabaseHelper.getHelper().save(driveDay);

        DriveSession session = new DriveSession();
        session.setDriveDay(driveDay);
        session.setTimestamp(startTime);
        session.setTimeInterval(TIME_INTERVAL_SECS);
        session.setGravityDataArray(gravities);
        session.setTopGravity(top);
        session.setAvgGravity(average);
        session.buildJson();
        DatabaseHelper.getHelper().save(session);
        driveDay.getSessions().add(session);
        HomeDataLoader.getInstance().reloadDataAfterTagDriveSession(driveDay);
        // Home shows the day's cards again, as after a sync.
        PrometheusBus.main.post(new SyncDataFinishedEvent());

        // The request row is saved before startUploadAllData is called, so the drive insert is
        // already in the database when the upload starts.
        DataRequestModel request = new DataRequestModel();
        request.dataType = DataRequestModel.DATA_TYPE_DRIVE;
        request.requestBody = session.buildInsertRequestJsonData();
        request.timestamp = startTime;
        DatabaseHelper.getHelper().save(request);
        MLog.i(TAG, "Drive session saved: " + gravities.length + " s, top " + top);
        SyncDataUploader.getInstance().startUploadAllData();
    }

    @Override
    public synchronized void onSensorChanged(SensorEvent event) {
        float x = event.values[0];
        float y = event.values[1];
        float z = event.values[2];
        // Gives the length of the acceleration vector in units of Earth gravity: a phone at rest
        // reads about 9.81 m/s² and gives about 1.0.
        double gravity = Math.sqrt(x * x + y * y + z * z) / SensorManager.GRAVITY_EARTH;
        long second = DateUtil.getCurrentTimeInSeconds();
        // A reading in the same second as the last bucket is added to it, and the first reading of
        // a new second opens a new bucket.
        double[] last = mSamples.isEmpty() ? null : mSamples.get(mSamples.size() - 1);
        if (last != null && last[0] == second) {
            last[1] += gravity;
            last[2]++;
        } else {
            mSamples.add(new double[]{second, gravity, 1});
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

/*
 * Each accelerometer sample goes into a time-ordered deque, and a running count of the shaking
 * samples in it is kept beside it. start registers this object for sensor callbacks; stop
 * unregisters it and empties the deque. Each callback adds one sample, drops the samples that are
 * too old and tests the rest.
 */
package com.obladex.prometheus.common;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.ArrayDeque;

/**
 * Hears the phone being shaken: when most accelerometer samples of the last half second are well
 * above gravity, the listener is told once and the samples start over.
 */
public class ShakeDetector implements SensorEventListener {

    public interface Listener {
        void hearShake();
    }

    /** Acceleration (m/s^2) above which a sample counts as shaking; gravity alone is 9.8. */
    private static final float SHAKE_ACCELERATION = 13f;
    /**
     * Half a second in nanoseconds, the unit of SensorEvent.timestamp.
     */
    private static final long WINDOW_NS = 500000000L;
    /**
     * Requiring at least 0.25 s and 4 samples keeps a single jolt from counting as a shake.
     */
    private static final long MIN_WINDOW_NS = WINDOW_NS / 2;
    private static final int MIN_SAMPLES = 4;

    private final Listener mListener;
    private final ArrayDeque<long[]> mSamples = new ArrayDeque<long[]>();
    private int mShakingSamples;
    private SensorManager mSensorManager;

    public ShakeDetector(Listener listener) {
        mListener = listener;
    }

    /**
     * False when the phone has no accelerometer.
     */
    public boolean start(SensorManager sensorManager) {
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer == null) {
            return false;
        }
        mSensorManager = sensorManager;
        sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        return true;
    }

    public void stop() {
        if (mSensorManager != null) {
            mSensorManager.unregisterListener(this);
            mSensorManager = null;
        }
        clear();
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        // Squares are compared to avoid a square root: the threshold becomes 169.
        boolean shaking = x * x + y * y + z * z > SHAKE_ACCELERATION * SHAKE_ACCELERATION;
        long now = event.timestamp;
        mSamples.addLast(new long[]{now, shaking ? 1 : 0});
        mShakingSamples += shaking ? 1 : 0;
        // Each dropped sample takes its 0 or 1 out of the count, so the count always matches the
        // deque.
        while (!mSamples.isEmpty() && now - mSamples.peekFirst()[0] > WINDOW_NS) {
            mShakingSamples -= mSamples.pollFirst()[1];
        }
        // The deque cannot be empty here, because the sample just added has age 0 and is never
        // dropped.
        boolean longEnough = now - mSamples.peekFirst()[0] >= MIN_WINDOW_NS;
        // An integer test for "at least three quarters". With 8 samples, 6 shaking gives 24 >= 24
        // and fires; 5 shaking gives 20 and does not.
        if (longEnough && mSamples.size() >= MIN_SAMPLES && mShakingSamples * 4 >= mSamples.size() * 3) {
            // Cleared before the listener runs, so the next shake needs a fresh window of samples.
            clear();
            mListener.hearShake();
        }
    }

    private void clear() {
        mSamples.clear();
        mShakingSamples = 0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}

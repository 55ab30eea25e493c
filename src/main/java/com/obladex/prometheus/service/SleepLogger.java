package com.obladex.prometheus.service;

import com.evlaria.cloud.algorithm.models.SAAcceleSample;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.utils.MLog;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Records the accelerometer samples of one phone sleep-tracking night, one "time,x,y,z" line per
 * sample, in sleep_logs/ of the app's files.
 */
public class SleepLogger {
    private static final String TAG = SleepLogger.class.getSimpleName();
    private static SleepLogger sInstance;

    private BufferedWriter mWriter;

    public static synchronized SleepLogger getInstance() {
        if (sInstance == null) {
            sInstance = new SleepLogger();
        }
        return sInstance;
    }

    /**
     * Closes any stream still open, then starts the named file.
     */
    public synchronized void openStream(String fileName) {
        closeStream();
        File dir = new File(PrometheusApplication.getContext().getFilesDir(), "sleep_logs");
        try {
            if (!dir.isDirectory() && !dir.mkdirs()) {
                throw new IOException("Can not create " + dir);
            }
            mWriter = new BufferedWriter(new FileWriter(new File(dir, fileName)));
        } catch (IOException e) {
            MLog.e(TAG, "Open sleep log failed", e);
        }
    }

    /**
     * Samples written while no stream is open are dropped.
     */
    public synchronized void writeLog(SAAcceleSample sample) {
        if (mWriter == null) {
            return;
        }
        try {
            mWriter.write(sample.getTimestamp() + "," + sample.getX() + "," + sample.getY() + "," + sample.getZ());
            mWriter.newLine();
        } catch (IOException e) {
            MLog.e(TAG, "Write sleep log failed", e);
        }
    }

    public synchronized void closeStream() {
        if (mWriter != null) {
            try {
                mWriter.close();
            } catch (IOException e) {
                MLog.e(TAG, "Close sleep log failed", e);
            }
            mWriter = null;
        }
    }
}

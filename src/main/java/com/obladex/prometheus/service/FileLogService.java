package com.obladex.prometheus.service;

import android.content.Context;

import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.database.DatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps the app's log in a file (logs/prometheus.log in the app's files), written on one
 * background thread, and copies the database out for feedback mails.
 */
public class FileLogService {
    private static final String LOG_FILE = "prometheus.log";
    private static final long MAX_LOG_SIZE = 2 * 1024 * 1024;

    private static FileLogService sInstance;

    private final ExecutorService mWriter = Executors.newSingleThreadExecutor();
    private final SimpleDateFormat mTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static synchronized FileLogService getInstance() {
        if (sInstance == null) {
            sInstance = new FileLogService();
        }
        return sInstance;
    }

    public void d(String subTag, String message, Object obj) {
        write("D", subTag, message, obj);
    }

    public void i(String subTag, String message, Object obj) {
        write("I", subTag, message, obj);
    }

    public void w(String subTag, String message, Object obj) {
        write("W", subTag, message, obj);
    }

    public void e(String subTag, String message, Object obj) {
        write("E", subTag, message, obj);
    }

    /**
     * Lines logged before the application has a context are not kept.
     */
    private void write(String level, String subTag, String message, Object obj) {
        final Context context = PrometheusApplication.getContext();
        if (context == null) {
            return;
        }
        final String time;
        synchronized (mTimeFormat) {
            time = mTimeFormat.format(new Date());
        }
        final String line = time + " " + level + "/" + subTag + ": " + message
                + (obj != null ? " " + obj : "") + "\n";
        mWriter.execute(new Runnable() {
            @Override
            public void run() {
                File dir = new File(context.getFilesDir(), "logs");
                File file = new File(dir, LOG_FILE);
                // A full log starts over rather than growing without bound.
                boolean append = file.length() < MAX_LOG_SIZE;
                if (dir.isDirectory() || dir.mkdirs()) {
                    try (Writer writer = new FileWriter(file, append)) {
                        writer.write(line);
                    } catch (IOException ignored) {
                        // Logging must never break the app.
                    }
                }
            }
        });
    }

    /**
     * Copies the database into the external cache (or the cache when there is none) so a mail app
     * can attach it.
     */
    public File createDbFile() throws IOException {
        Context context = PrometheusApplication.getContext();
        File source = context.getDatabasePath(DatabaseHelper.getHelper().getDatabaseName());
        File dir = context.getExternalCacheDir() != null ? context.getExternalCacheDir() : context.getCacheDir();
        File target = new File(dir, source.getName());
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        }
        return target;
    }
}

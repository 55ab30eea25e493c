/*
 * Keeps one shared record of the newest firmware and its downloaded bytes, and fetches those bytes
 * over HTTP with an optional MD5 check. download takes the object's lock to claim the firmware as
 * latest and raise the checking flag, a worker thread then fetches and verifies, and finish takes
 * the lock again to store the bytes and clear the flag. A download overtaken by a later call still
 * reports to its own handler but leaves the shared fields alone. The fields are read and written
 * under the object's monitor.
 */
package com.obladex.prometheus.service;

import android.os.Handler;
import android.text.TextUtils;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.model.ShineFirmware;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

/**
 * Holds the latest firmware the server offers and downloads its file. A check runs from
 * setCheckingFirmware(true), when the latest firmware is asked for, until the download ends or
 * the check fails; communicators wait while it runs. The handler given to download gets
 * MSG_DOWNLOAD_SUCCEEDED or MSG_DOWNLOAD_FAILED.
 */
public class FirmwareDownloadService {
    private static final String TAG = FirmwareDownloadService.class.getSimpleName();
    /**
     * These are the what values finish sends; a null result, from an I/O error or a checksum
     * mismatch, maps to 0.
     */
    public static final int MSG_DOWNLOAD_FAILED = 0;
    public static final int MSG_DOWNLOAD_SUCCEEDED = 1;

    /**
     * Created on first use by sharedInstance; the static getLatestFirmwareData reads through it.
     */
    private static FirmwareDownloadService sInstance;

    /**
     * Raised by setCheckingFirmware or download, and cleared only by finish for the firmware that
     * is still the latest.
     */
    private boolean mCheckingFirmware;
    private ShineFirmware mLatestFirmware;
    /**
     * Null while a download of mLatestFirmware is running, or after that download failed.
     */
    private byte[] mLatestFirmwareData;

    public static synchronized FirmwareDownloadService sharedInstance() {
        if (sInstance == null) {
            sInstance = new FirmwareDownloadService();
        }
        return sInstance;
    }

    public synchronized boolean isCheckingFirmware() {
        return mCheckingFirmware;
    }

    public synchronized void setCheckingFirmware(boolean checking) {
        mCheckingFirmware = checking;
    }

    public synchronized ShineFirmware getLatestFirmware() {
        return mLatestFirmware;
    }

    /**
     * The file of the latest firmware, or null while it is not downloaded.
     */
    public static byte[] getLatestFirmwareData() {
        // Locks the shared instance, the same monitor the synchronized instance methods hold on
        // that object.
        synchronized (sharedInstance()) {
            return sharedInstance().mLatestFirmwareData;
        }
    }

    /**
     * Makes the firmware the latest one and downloads its file on a background thread, unless the
     * same version is already held. A file whose MD5 differs from the given checksum is dropped.
     */
    public void download(final ShineFirmware firmware, final Handler handler) {
        synchronized (this) {
            mCheckingFirmware = true;
            // A hit needs stored bytes plus an equal model and version; TextUtils.equals counts
            // two nulls as equal. For example, holding model X version 1.2 with its data and
            // asking for X 1.2 reports success at once with no network call.
            if (mLatestFirmware != null && mLatestFirmwareData != null
                    && TextUtils.equals(mLatestFirmware.getModelNumber(), firmware.getModelNumber())
                    && TextUtils.equals(mLatestFirmware.getVersionNumber(), firmware.getVersionNumber())) {
                // finish is synchronized on this same object, so calling it while the lock is held
                // simply re-enters it.
                finish(mLatestFirmware, mLatestFirmwareData, handler);
                return;
            }
            // Claiming the firmware before the thread starts makes any earlier download stale,
            // since its finish will see a different mLatestFirmware.
            mLatestFirmware = firmware;
            mLatestFirmwareData = null;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] data = null;
                try {
                    data = fetch(firmware.getDownloadUrl());
                    // A null or empty checksum skips the check; the comparison ignores case
                    // because md5 returns lowercase hex.
                    if (!TextUtils.isEmpty(firmware.getChecksum()) && !firmware.getChecksum().equalsIgnoreCase(md5(data))) {
                        MLog.w(TAG, "Checksum mismatch for firmware " + firmware.getVersionNumber());
                        data = null;
                    }
                } catch (IOException e) {
                    MLog.e(TAG, "Download firmware failed", e);
                }
                // Runs on the worker thread after success, I/O failure and checksum mismatch
                // alike, so the handler gets one message for each of these outcomes.
                finish(firmware, data, handler);
            }
        }, TAG).start();
    }

    private synchronized void finish(ShineFirmware firmware, byte[] data, Handler handler) {
        // This is an identity check: only the exact object last passed to download updates the
        // shared fields, and a stale result is just logged and reported.
        if (firmware == mLatestFirmware) {
            mLatestFirmwareData = data;
            mCheckingFirmware = false;
        }
        MLog.i(TAG, "Firmware " + firmware.getVersionNumber() + (data != null ? " ready" : " not ready"));
        if (handler != null) {
            handler.sendEmptyMessage(data != null ? MSG_DOWNLOAD_SUCCEEDED : MSG_DOWNLOAD_FAILED);
        }
    }

    private static byte[] fetch(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try (InputStream in = connection.getInputStream()) {
            // Any code other than 200 fails the download.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + connection.getResponseCode());
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int count;
            // The whole file is gathered in memory in 8 KB chunks until read reports the end.
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
            return out.toByteArray();
        } finally {
            connection.disconnect();
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder hex = new StringBuilder();
            // Each of the 16 digest bytes becomes two hex digits, giving 32 characters; a negative
            // byte prints as its unsigned value, so (byte) -1 becomes "ff".
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
                hex.append(String.format(Locale.US, "%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}

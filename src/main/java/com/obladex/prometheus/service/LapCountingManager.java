/*
 * Stores per-tracker licence states and used free-trial counts, plus one app-wide flag, in the
 * "lap_counting" preferences. Per-tracker keys are a prefix followed by the serial number. Nothing
 * is cached in memory: each getter reads the preference and each setter writes straight through.
 */
package com.obladex.prometheus.service;

import com.obladex.prometheus.common.utils.SharedPreferencesUtils;

/**
 * Remembers, per tracker serial number, where its lap counting licence stands: none, written but
 * not yet confirmed by the tracker (pending), or confirmed (applied). Only a tracker's own status
 * report marks a licence applied.
 */
public class LapCountingManager {
    private static final String PREF_NAME = "lap_counting";
    /**
     * The serial is appended as is, e.g. "license_state_ABC123"; a null serial gives the key
     * "license_state_null".
     */
    private static final String KEY_LICENSE_STATE = "license_state_";
    private static final String KEY_USED_FREE_TRIALS = "used_free_trials_";
    private static final String KEY_INFO_WINDOW_SHOWED = "info_window_showed";
    /**
     * These ints are what is stored; a serial never written reads as LICENSE_STATE_NONE.
     */
    private static final int LICENSE_STATE_NONE = 0;
    private static final int LICENSE_STATE_PENDING = 1;
    private static final int LICENSE_STATE_APPLIED = 2;

    private static LapCountingManager sInstance;

    public static synchronized LapCountingManager getInstance() {
        if (sInstance == null) {
            sInstance = new LapCountingManager();
        }
        return sInstance;
    }

    private int getLicenseState(String serialNumber) {
        return SharedPreferencesUtils.sharedInstance().getInt(PREF_NAME, KEY_LICENSE_STATE + serialNumber, LICENSE_STATE_NONE);
    }

    private void setLicenseState(String serialNumber, int state) {
        SharedPreferencesUtils.sharedInstance().saveInt(PREF_NAME, KEY_LICENSE_STATE + serialNumber, state);
    }

    public boolean isLicenseStateApplied(String serialNumber) {
        // One int holds the state, so applied and pending can never both be true for a serial.
        return getLicenseState(serialNumber) == LICENSE_STATE_APPLIED;
    }

    public boolean isLicenseStatePending(String serialNumber) {
        return getLicenseState(serialNumber) == LICENSE_STATE_PENDING;
    }

    public void setLicenseStateAsApplied(String serialNumber) {
        setLicenseState(serialNumber, LICENSE_STATE_APPLIED);
    }

    public void setLicenseStateAsPending(String serialNumber) {
        setLicenseState(serialNumber, LICENSE_STATE_PENDING);
    }

    /**
     * Overwrites the stored count rather than adding to it.
     */
    public void setUsedFreeTrialCount(String serialNumber, int count) {
        SharedPreferencesUtils.sharedInstance().saveInt(PREF_NAME, KEY_USED_FREE_TRIALS + serialNumber, count);
    }

    /**
     * A single flag for the whole app, not per tracker; it is false until
     * updateModalWindowDisplayState writes it.
     */
    public boolean isLapCountingInfoWindowShowed() {
        return SharedPreferencesUtils.sharedInstance().getBoolean(PREF_NAME, KEY_INFO_WINDOW_SHOWED, false);
    }

    public void updateModalWindowDisplayState(boolean showed) {
        SharedPreferencesUtils.sharedInstance().saveBoolean(PREF_NAME, KEY_INFO_WINDOW_SHOWED, showed);
    }
}

/*
 * Read-only result of ShineProfile.getLapCountingStatus, built from the tracker's five-byte answer
 * read in field order.
 */
package com.evlaria.ble.shine;

/**
 * The tracker's swim lap counting: its licence, the free trials used, the counting mode and the
 * count-down time.
 */
public class ShineLapCountingStatus {
    /**
     * 0: no licence, 1: licensed.
     */
    public static class LicenseStatus {
        private byte mValue;

        public LicenseStatus(byte value) {
            mValue = value;
        }

        public byte getValue() {
            return mValue;
        }

        @Override
        public String toString() {
            return String.valueOf(mValue);
        }
    }

    private LicenseStatus mLicenseStatus;
    /**
     * Read from one unsigned byte, so it ranges from 0 to 255. Widening to short keeps 0xFF as 255
     * rather than -1.
     */
    private short mTrialCounter;
    private byte mLapCountingMode;
    /**
     * Read as an unsigned little-endian 16-bit value, from 0 to 65535, and held in an int for the
     * same reason.
     */
    private int mTimeout;

    public ShineLapCountingStatus(LicenseStatus licenseStatus, short trialCounter, byte lapCountingMode, int timeout) {
        mLicenseStatus = licenseStatus;
        mTrialCounter = trialCounter;
        mLapCountingMode = lapCountingMode;
        mTimeout = timeout;
    }

    public LicenseStatus getLicenseStatus() {
        return mLicenseStatus;
    }

    public short getTrialCounter() {
        return mTrialCounter;
    }

    public byte getLapCountingMode() {
        return mLapCountingMode;
    }

    public int getTimeout() {
        return mTimeout;
    }
}

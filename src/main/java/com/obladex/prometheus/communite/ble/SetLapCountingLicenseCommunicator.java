/*
 * Runs two steps after connecting. ApplyingLicenseState marks the device's licence as pending and
 * writes the bytes; on a successful write, CheckingLicenseState reads the lap counting status
 * back. The status decides the outcome and updates LapCountingManager's free trial count and
 * licence state for the device's serial number. Both steps share LicenseState's handling of
 * disconnection and timeout and differ only in the timeout code.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;

import com.evlaria.ble.shine.ShineLapCountingStatus;
import com.evlaria.ble.shine.ShineProperty;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.FailureCode;
import com.obladex.prometheus.service.LapCountingManager;

import java.util.Hashtable;

/**
 * Writes a lap counting licence to the tracker, started with the device and the licence bytes.
 * Success needs the tracker to report the licence as applied afterwards; a licence it refuses
 * ends with SET_LAP_COUNTING_LICENSE_INVALID.
 */
public class SetLapCountingLicenseCommunicator extends LinkedCommunicator<SetLapCountingLicenseCommunicator.LicenseSession> {

    static class LicenseSession extends LinkedSession {
        byte[] license;

        LicenseSession(CommunicateMode mode) {
            super(mode);
        }
    }

    public SetLapCountingLicenseCommunicator(Context context) {
        super(context);
    }

    @Override
    protected LicenseSession createSession(Object... params) {
        LicenseSession session = new LicenseSession(CommunicateMode.SET_LAP_COUNTING_LICENSE);
        // params[1] must be the licence byte array; it is written unchanged in
        // ApplyingLicenseState.
        session.license = (byte[]) params[1];
        return session;
    }

    @Override
    protected boolean shouldPlayAnimationAfterConnected() {
        return false;
    }

    @Override
    protected BleState getStateAfterConnected() {
        return new ApplyingLicenseState();
    }

    /**
     * A lost connection ends the session, and so does a timeout, with the code given.
     */
    abstract class LicenseState extends TwoShotState {
        /**
         * Set per step: SET_LAP_COUNTING_LICENSE_TIMEOUT while writing,
         * GET_LAP_COUNTING_STATUS_TIMEOUT while checking.
         */
        private final int mTimeoutCode;

        LicenseState(int timeoutCode) {
            mTimeoutCode = timeoutCode;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(FailureCode.UNEXPECTED_DISCONNECTION);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(mTimeoutCode);
            return true;
        }
    }

    class ApplyingLicenseState extends LicenseState {
        ApplyingLicenseState() {
            super(FailureCode.SET_LAP_COUNTING_LICENSE_TIMEOUT);
        }

        @Override
        public boolean onEnter() {
            // Pending is recorded before the write, and only a status with licence value 1
            // replaces it with applied, so every other ending leaves the device pending.
            LapCountingManager.getInstance().setLicenseStateAsPending(mCurrentSession.getDevice().getSerialNumber());
            mBleAdapter.setLapCountingLicense(mCurrentSession.license);
            return true;
        }

        @Override
        public boolean handleOnSetLapCountingLicense(boolean success) {
            if (success) {
                gotoState(new CheckingLicenseState());
            } else {
                // A failed write goes to retryOrFatal from TwoShotState with
                // SET_LAP_COUNTING_LICENSE_FAILED instead of stopping here.
                retryOrFatal(FailureCode.SET_LAP_COUNTING_LICENSE_FAILED);
            }
            return true;
        }
    }

    class CheckingLicenseState extends LicenseState {
        CheckingLicenseState() {
            super(FailureCode.GET_LAP_COUNTING_STATUS_TIMEOUT);
        }

        @Override
        public boolean onEnter() {
            mBleAdapter.getLapCountingStatus();
            return true;
        }

        @Override
        public boolean handleOnGetLapCountingStatus(boolean success, Hashtable<ShineProperty, Object> values) {
            if (!success) {
                retryOrFatal(FailureCode.GET_LAP_COUNTING_STATUS_FAILED);
                return true;
            }
            String serialNumber = mCurrentSession.getDevice().getSerialNumber();
            // The status is read from the values without a null check, so a successful reply must
            // carry LAP_COUNTING_STATUS.
            ShineLapCountingStatus status = (ShineLapCountingStatus) values.get(ShineProperty.LAP_COUNTING_STATUS);
            // The trial counter is stored before the licence is judged, so it is updated even when
            // the licence ends up invalid.
            LapCountingManager.getInstance().setUsedFreeTrialCount(serialNumber, status.getTrialCounter());
            // A licence status value of 1 ends in SUCCESS; any other value, for example 0, ends in
            // SET_LAP_COUNTING_LICENSE_INVALID.
            if (status.getLicenseStatus().getValue() == 1) {
                LapCountingManager.getInstance().setLicenseStateAsApplied(serialNumber);
                stop(FailureCode.SUCCESS);
            } else {
                stop(FailureCode.SET_LAP_COUNTING_LICENSE_INVALID);
            }
            return true;
        }
    }
}

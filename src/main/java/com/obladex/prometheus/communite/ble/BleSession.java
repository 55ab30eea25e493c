/*
 * Holds the per-session state of one BLE link and writes it into the session log. The `log...`
 * methods write to `mSessionLog` at once. The setters only store fields, which `onBuildLog` reads
 * when the log is assembled at the end. That is when the battery, the reuse flag, the serial
 * number and the device identity fields are added, and when a connect failure code can refine the
 * failure reason.
 */
package com.obladex.prometheus.communite.ble;

import android.text.TextUtils;

import com.evlaria.ble.shine.ShineDevice;
import com.obladex.prometheus.ble.SyncUtils;
import com.obladex.prometheus.common.utils.BatteryEstimationUtils;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.Session;
import com.obladex.prometheus.device.Device;

import java.util.List;

public class BleSession extends Session<BleState> {
    private Device mDevice;
    private ShineDevice mSdkDevice;
    private boolean mConnected;
    private int mConnectingFailureCode;
    private boolean mConnectionReused;
    /**
     * -1 marks a battery level that was never reported; `onBuildLog` logs it as is when
     * `setBattery` is never called.
     */
    private int mBattery = -1;
    private int mTodayPoints;
    private boolean mIsOtaing;
    private float mLastOtaProgress;
    protected int mNonRepetitiveAlarmTimeOffsetInSecs;

    public BleSession(CommunicateMode mode) {
        super(mode);
    }

    public void setDevice(Device d) {
        mDevice = d;
    }

    public Device getDevice() {
        return mDevice;
    }

    public void setSdkDevice(ShineDevice d) {
        mSdkDevice = d;
    }

    public ShineDevice getSdkDevice() {
        return mSdkDevice;
    }

    public void setConnected(boolean s) {
        mConnected = s;
    }

    public boolean isConnected() {
        return mConnected;
    }

    public void setConnectionReused(boolean flag) {
        mConnectionReused = flag;
    }

    public void setConnectingFailureCode(int code) {
        mConnectingFailureCode = code;
    }

    public void setBattery(int b) {
        mBattery = b;
    }

    public void logEstimatedBattery(int b) {
        // 1000 means the estimation is not available yet
        if (b != 1000){
            mSessionLog.addData("estimatedBattery", b);
        }
    }

    public void logDevicePoint(int p) {
        mSessionLog.addData("device_point", p);
    }

    public void logAccumulatedPoint(int p) {
        mSessionLog.addData("accumulated_point", p);
    }

    public void setTodayPoints(int p) {
        mTodayPoints = p;
    }

    public int getTodayPoints() {
        return mTodayPoints;
    }

    public void setOtaing(boolean otaing) {
        mIsOtaing = otaing;
    }

    public boolean isOtaing() {
        return mIsOtaing;
    }

    public void setLastOtaProgress(float progress) {
        mLastOtaProgress = progress;
    }

    public float getLastOtaProgress() {
        return mLastOtaProgress;
    }

    /**
     * Only the seven listed reason codes give true; any other code, including 0, gives false.
     */
    public boolean shouldRetryIfFailed(int reason) {
        switch (reason) {
            case 91:
            case 99:
            case 111:
            case 119:
            case 151:
            case 159:
            case 81:
                return true;
        }
        return false;
    }

    @Override
    protected void onBuildLog() {
        super.onBuildLog();
        int failureCode = getFailureCode();
        // The failure reason is refined only when a nonzero connecting code was stored and the
        // session failed with 31, 39, 41 or 49. For example, failure 39 with connecting code 8
        // takes its reason from `SyncUtils` using both values.
        if (mConnectingFailureCode != 0 && (failureCode == 31 ||
                failureCode == 39 ||
                failureCode == 41 ||
                failureCode == 49)) {
            mSessionLog.setFailureReason(SyncUtils.getFailureReasonByConnectFailCode(failureCode,
                    mConnectingFailureCode));
        }
        mSessionLog.setFirmwareRevisionString(mDevice.getFirmwareRevisionString());
        mSessionLog.setInitialFirmwareRevisionString(mDevice.getInitialFirmwareRevisionString());
        mSessionLog.setModelNumber(mDevice.getModelNumber());
        // Falls back to device type 1 when the device has no pedometer.
        mSessionLog.setDeviceType(mDevice.getPedometer() != null ? mDevice.getPedometer()
                .getDeviceType() : 1);
        // Prefers the stored device's serial number, then the SDK device's. If both are empty,
        // neither the serial number nor the battery records are logged.
        String sn = mDevice.getSerialNumber();
        if (TextUtils.isEmpty(sn)) {
            sn = mSdkDevice != null ? mSdkDevice.getSerialNumber() : "";
        }
        if (!TextUtils.isEmpty(sn)) {
            mSessionLog.setSerialNumberString(sn);
            List<BatteryEstimationUtils.BatteryRecord> records = BatteryEstimationUtils.getBatteryRecords(sn);
            // An empty record list adds no "batteryRecords" entry.
            if (!records.isEmpty()) {
                mSessionLog.addData("batteryRecords", records);
            }
        }
        // Always logged, so a session that never got a reading records -1.
        mSessionLog.addData("battery", mBattery);
        mSessionLog.addData("isConnectionReused", mConnectionReused);
    }
}

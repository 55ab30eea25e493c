/*
 * A variant of Shine2Device. It adds SWIMMING, COUNTDOWN_TIMER and ACTIVITY_TAGGING to the
 * parent's settings list and reports lap counting as licence-free. It uses a fixed skin and image
 * whatever the serial colour, and it keeps Shine2's firmware thresholds by reusing
 * Shine2FirmwareVersion. Connection parameters, linking UI and the select icon come from
 * Shine2Device.
 */
package com.obladex.prometheus.device;

import android.support.annotation.NonNull;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;

public class SpeedoShine2Device extends Shine2Device {

    public SpeedoShine2Device() {
        super();
    }

    public SpeedoShine2Device(Pedometer pedometer) {
        super(pedometer);
    }

    @Override
    public boolean supportSettingsElement(SettingsElement settingsElement) {
        // Union with the parent's list: these three, or anything Shine2Device already offers.
        return settingsElement == SettingsElement.SWIMMING ||
                settingsElement == SettingsElement.COUNTDOWN_TIMER ||
                settingsElement == SettingsElement.ACTIVITY_TAGGING ||
                super.supportSettingsElement(settingsElement);
    }

    @Override
    public boolean isLapCountingLicenseFree() {
        return true;
    }

    @Override
    public int getDeviceText() {
        return R.string.device_name_speedo_shine2;
    }

    @Override
    public SkinInfo getSkinInfo() {
        // Fixed skin with no licence or colour check; unlike Shine2Device's licensed case, the
        // second argument stays 0.
        return new SkinInfo(new int[] {14, 0}, 0);
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_speedo_shine2;
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        return DeviceIdentifyUtils.isSpeedoShine2(serialNumber);
    }

    @NonNull
    @Override
    protected FirmwareVersion getFirmwareVersion(@NonNull String firmwareVersionString) {
        // Reuses Shine2's wrapper, so feature support switches on at the same "S21.1.14r"
        // threshold.
        return new Shine2Device.Shine2FirmwareVersion(firmwareVersionString);
    }

    @Override
    public int getImage() {
        return R.drawable.ic_speedo_shine2;
    }

    @Override
    public int getScannedDeviceImage(String serialNumber) {
        // The scanned serial is ignored; every scan shows the same drawable.
        return getImage();
    }

    @Override
    public String getDeviceTypeName() {
        return "SpeedoShine2";
    }
}

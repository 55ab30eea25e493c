/*
 * Describes one tracker model to the app. It lists which settings entries the model offers. It
 * derives the skin and the device picture from the fourth character of the serial number. It also
 * supplies the string and drawable resources, the linking UI configuration, the connection
 * parameters and a firmware wrapper. Only 'R' and 'G' are recognised as colours; any other
 * character, or an empty serial, falls back to defaults. RayFirmwareVersion turns on app
 * notification support once the firmware reaches a fixed version.
 */
package com.obladex.prometheus.device;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.VersionComparator;
import com.obladex.prometheus.model.ConnectionParams;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.RayLinkingUiConfiguration;

public class RayDevice extends Device {

    public RayDevice() {
        super();
    }

    public RayDevice(Pedometer pedometer) {
        super(pedometer);
    }

    /**
     * Whitelist check: only these nine elements return true, so entries such as CLOCK, SWIMMING or
     * LAP_COUNTING are not offered.
     */
    @Override
    public boolean supportSettingsElement(SettingsElement settingsElement) {
        return settingsElement == SettingsElement.BATTERY ||
                settingsElement == SettingsElement.WEARING_POSITION ||
                settingsElement == SettingsElement.MOVE ||
                settingsElement == SettingsElement.ALARM ||
                settingsElement == SettingsElement.NOTIFICATION ||
                settingsElement == SettingsElement.APP_NOTIFICATIONS ||
                settingsElement == SettingsElement.BUTTON ||
                settingsElement == SettingsElement.SERIAL_NUMBER ||
                settingsElement == SettingsElement.SHOW_DEVICE;
    }

    @Override
    public SkinInfo getSkinInfo() {
        // 0 means no colour-specific skin was found.
        int skin = 0;
        String serialNumber = getSerialNumber();
        // isEmpty covers both null and ""; a non-empty serial is expected to have at least four
        // characters because charAt(3) is read.
        if (!TextUtils.isEmpty(serialNumber)) {
            // The fourth serial number character encodes the device color
            char deviceColor = serialNumber.charAt(3);
            switch (deviceColor) {
                case 'R':
                    skin = 8;
                    break;
                case 'G':
                    skin = 2;
                    break;
                default:
                    break;
            }
        }
        // Example: a serial with 'R' at index 3 gives SkinInfo({8, 0}, 0), and an unrecognised
        // character gives SkinInfo({0}, 0).
        return skin != 0 ? new SkinInfo(new int[]{skin, 0}, 0)
                : new SkinInfo(new int[]{0}, 0);
    }

    @Override
    public int getDeviceText() {
        return R.string.ray;
    }

    @Override
    public int getImage() {
        String serialNumber = getSerialNumber();
        return getImageBySerialNumber(serialNumber);
    }

    /**
     * Uses the serial passed in rather than the stored one, so a scanned serial gets the same
     * colour-to-image mapping.
     */
    @Override
    public int getScannedDeviceImage(String serialNumber) {
        return getImageBySerialNumber(serialNumber);
    }

    /**
     * Starts from rosegold, so a null or empty serial and unknown colours all show rosegold; only
     * 'G' switches to carbon black.
     */
    private int getImageBySerialNumber(String serialNumber) {
        int imageResId = R.drawable.ic_device_ray_rosegold;
        if (!TextUtils.isEmpty(serialNumber)) {
            char deviceColor = serialNumber.charAt(3);
            switch (deviceColor) {
                case 'R':
                    imageResId = R.drawable.ic_device_ray_rosegold;
                    break;

                case 'G':
                    imageResId = R.drawable.ic_device_ray_carbonblack;
                    break;

                default:
                    break;
            }
        }

        return imageResId;
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_ray;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_select_device_ray;
    }

    @Override
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        return new RayLinkingUiConfiguration();
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        return DeviceIdentifyUtils.isRay(serialNumber);
    }

    @Override
    public ConnectionParams getConnectionParams() {
        return ConnectionParams.defaultRayParams();
    }

    @Override
    public String getDeviceTypeName() {
        return "Ray";
    }

    /**
     * Wraps the version string in the Ray-specific class, so version-dependent feature checks use
     * Ray thresholds.
     */
    @NonNull
    @Override
    protected FirmwareVersion getFirmwareVersion(@NonNull String firmwareVersionString) {
        return new RayFirmwareVersion(firmwareVersionString);
    }

    private static class RayFirmwareVersion extends FirmwareVersion {

        public RayFirmwareVersion(String firmwareVersion) {
            super(firmwareVersion);
        }

        @Override
        public boolean supportAppNotifications() {
            // App notification support depends on VersionComparator finding the firmware string
            // not older than "B00.0.40r".
            return VersionComparator.getInstance().notOlderThan(getVersionString(), "B00.0.40r");
        }
    }
}

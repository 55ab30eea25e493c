/*
 * Describes a tracker model whose skin depends on both the serial colour and lap-counting
 * licensing. When the firmware supports licensed lap counting and LapCountingManager reports the
 * licence state as applied for this serial, skin 14 is placed first and passed as the second
 * SkinInfo argument. Otherwise the skin is built from the colour alone. Colour and image come from
 * the fourth serial character, which recognises only 'R' and 'G'. Shine2FirmwareVersion is public
 * and static, so SpeedoShine2Device reuses its version thresholds.
 */
package com.obladex.prometheus.device;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.VersionComparator;
import com.obladex.prometheus.model.ConnectionParams;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.LapCountingManager;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.Shine2LinkingUiConfiguration;

public class Shine2Device extends Device {

    public Shine2Device() {
        super();
    }

    public Shine2Device(Pedometer pedometer) {
        super(pedometer);
    }

    /**
     * Nine elements; ACTIVITY_TAGGING is not among them, even though getSettingsCardCustomSummary
     * supplies a summary for it and SpeedoShine2Device adds it.
     */
    @Override
    public boolean supportSettingsElement(SettingsElement settingsElement) {
        return settingsElement == SettingsElement.BATTERY ||
                settingsElement == SettingsElement.WEARING_POSITION ||
                settingsElement == SettingsElement.MOVE ||
                settingsElement == SettingsElement.ALARM ||
                settingsElement == SettingsElement.NOTIFICATION ||
                settingsElement == SettingsElement.BUTTON ||
                settingsElement == SettingsElement.CLOCK ||
                settingsElement == SettingsElement.SERIAL_NUMBER ||
                settingsElement == SettingsElement.SHOW_DEVICE;
    }

    @Override
    public SkinInfo getSkinInfo() {
        // The colour mapping is the same as RayDevice's: 'R' gives 8 and 'G' gives 2.
        int skin = 0;
        String serialNumber = getSerialNumber();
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

        // The null check comes first, so the short-circuiting && never calls
        // supportLicensedLapCounting on a missing firmware version.
        FirmwareVersion firmwareVersion = getFirmwareVersion();
        // Examples: licence applied with 'R' gives SkinInfo({14, 8, 0}, 14); licence applied with
        // an unknown colour gives ({14, 0}, 14); no licence with 'G' gives ({2, 0}, 0); no licence
        // and no colour gives ({0}, 0).
        return firmwareVersion != null && getFirmwareVersion().supportLicensedLapCounting() &&
                LapCountingManager.getInstance().isLicenseStateApplied(getSerialNumber()) ? 
                skin != 0 ? new SkinInfo(new int[]{14, skin, 0}, 14)
                        : new SkinInfo(new int[]{14, 0}, 14)
                : skin != 0 ? new SkinInfo(new int[]{skin, 0}, 0)
                : new SkinInfo(new int[]{0}, 0);
    }

    @Override
    public int getDeviceText() {
        return R.string.shine_2;
    }

    @Override
    public int getImage() {
        String serialNumber = getSerialNumber();
        return getImageBySerialNumber(serialNumber);
    }

    @Override
    public int getScannedDeviceImage(String serialNumber) {
        return getImageBySerialNumber(serialNumber);
    }

    /**
     * Defaults to rosegold for null, empty or unknown colours; only 'G' selects black.
     */
    private int getImageBySerialNumber(String serialNumber) {
        int imageResId = R.drawable.ic_device_shine2_rosegold;
        if (!TextUtils.isEmpty(serialNumber)) {
            char deviceColor = serialNumber.charAt(3);
            switch (deviceColor) {
                case 'R':
                    imageResId = R.drawable.ic_device_shine2_rosegold;
                    break;
                case 'G':
                    imageResId = R.drawable.ic_device_shine2_black;
                    break;
                default:
                    break;
            }
        }
        return imageResId;
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_shine2;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_select_device_shine2;
    }

    @Override
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        return new Shine2LinkingUiConfiguration();
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        return DeviceIdentifyUtils.isShine2(serialNumber);
    }


    @Override
    public ConnectionParams getConnectionParams() {
        return ConnectionParams.defaultShine2Params();
    }

    @Override
    public String getDeviceTypeName() {
        return "Shine2";
    }

    @Override
    public boolean canAnimationAutoStop() {
        return false;
    }

    /**
     * Only ACTIVITY_TAGGING gets the Shine-specific summary string; every other element defers to
     * Device.
     */
    @Override
    public int getSettingsCardCustomSummary(SettingsElement settingsElement) {
        if (settingsElement == SettingsElement.ACTIVITY_TAGGING) {
            return R.string.settings_card_activity_tagging_summary_shine;
        }
        return super.getSettingsCardCustomSummary(settingsElement);
    }

    @NonNull
    @Override
    protected FirmwareVersion getFirmwareVersion(@NonNull String firmwareVersionString) {
        return new Shine2FirmwareVersion(firmwareVersionString);
    }

    /**
     * Public and static so SpeedoShine2Device can build the same wrapper.
     */
    public static class Shine2FirmwareVersion extends FirmwareVersion {

        public Shine2FirmwareVersion(String firmwareVersion) {
            super(firmwareVersion);
        }

        @Override
        public boolean supportLicensedLapCounting() {
            // All three checks in this class use the same "S21.1.14r" threshold, so firmware that
            // passes it gains licensed lap counting, activity tagging and the triple-tap conflict
            // flag together. Changing one threshold does not move the others.
            return VersionComparator.getInstance().notOlderThan(getVersionString(), "S21.1.14r");
        }

        @Override
        public boolean supportActivityTagging() {
            return VersionComparator.getInstance().notOlderThan(getVersionString(), "S21.1.14r");
        }

        @Override
        public boolean isTripleTapConflicting() {
            return VersionComparator.getInstance().notOlderThan(getVersionString(), "S21.1.14r");
        }
    }
}

/*
 * Describes a tracker model whose serial number carries one of several colour codes in its fourth
 * character. That character selects both a skin number and a device drawable. The two tables do
 * not match exactly: 'A' has an image case but no skin case, and the image fallback is gray while
 * the skin fallback is 0. The settings list differs from the other models by including
 * SLEEP_TAGGING, SWIMMING and ACTIVITY_TAGGING and by leaving out MOVE, ALARM, NOTIFICATION and
 * BUTTON. Subclasses either extend this list or replace it.
 */
package com.obladex.prometheus.device;

import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.ShineLinkingUiConfiguration;

public class ShineDevice extends Device {

    public ShineDevice() {
        super();
    }

    public ShineDevice(Pedometer pedometer) {
        super(pedometer);
    }

    /**
     * Whitelist of eight elements; everything else, including LAP_COUNTING and NOTIFICATION,
     * returns false.
     */
    @Override
    public boolean supportSettingsElement(SettingsElement settingsElement) {
        return settingsElement == SettingsElement.BATTERY ||
                settingsElement == SettingsElement.WEARING_POSITION ||
                settingsElement == SettingsElement.ACTIVITY_TAGGING ||
                settingsElement == SettingsElement.SLEEP_TAGGING ||
                settingsElement == SettingsElement.SWIMMING ||
                settingsElement == SettingsElement.CLOCK ||
                settingsElement == SettingsElement.SERIAL_NUMBER ||
                settingsElement == SettingsElement.SHOW_DEVICE;
    }

    /**
     * Gives ACTIVITY_TAGGING its own summary string and leaves every other element to Device.
     */
    @Override
    public int getSettingsCardCustomSummary(SettingsElement settingsElement) {
        if (settingsElement == SettingsElement.ACTIVITY_TAGGING) {
            return R.string.settings_card_activity_tagging_summary_shine;
        }
        return super.getSettingsCardCustomSummary(settingsElement);
    }

    @Override
    public SkinInfo getSkinInfo() {
        int skin = 0;
        String serialNumber = getSerialNumber();
        // A non-empty serial must have at least four characters because charAt(3) is read.
        if (!TextUtils.isEmpty(serialNumber)) {
            // The fourth serial number character encodes the device color
            char deviceColor = serialNumber.charAt(3);
            // Eight letters map to skins; any other character, including 'A', leaves skin at 0.
            // Example: 'K' gives SkinInfo({9, 0}, 0).
            switch (deviceColor) {
            case 'H':
                skin = 8;
                break;
            case 'B':
                skin = 2;
                break;
            case 'G':
                skin = 12;
                break;
            case 'K':
                skin = 9;
                break;
            case 'M':
                skin = 13;
                break;
            case 'J':
                skin = 11;
                break;
            case 'L':
                skin = 10;
                break;
            case 'F':
                skin = 7;
                break;
            default:
                break;
            }
        }
        // A matched colour is listed ahead of 0; with no match the array holds only 0.
        return skin != 0 ? new SkinInfo(new int[]{skin, 0}, 0)
                : new SkinInfo(new int[]{0}, 0);
    }

    @Override
    public int getDeviceText() {
        return R.string.shine;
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

    private int getImageBySerialNumber(String serialNumber) {
        // Gray is the fallback for null, empty or unknown colours, so the explicit 'A' case below
        // yields the same result.
        int imageResId = R.drawable.ic_device_shine_gray;
        if (!TextUtils.isEmpty(serialNumber)) {
            char deviceColor = serialNumber.charAt(3);
            // Example: 'M' at index 3 selects the wine drawable, and 'F' selects red.
            switch (deviceColor) {
        case 'H':
            imageResId = R.drawable.ic_device_shine_champange;
            break;
        case 'B':
            imageResId = R.drawable.ic_device_shine_jet;
            break;
        case 'G':
            imageResId = R.drawable.ic_device_shine_topaz;
            break;
        case 'K':
            imageResId = R.drawable.ic_device_shine_coral;
            break;
        case 'M':
            imageResId = R.drawable.ic_device_shine_wine;
            break;
        case 'J':
            imageResId = R.drawable.ic_device_shine_storm;
            break;
        case 'L':
            imageResId = R.drawable.ic_device_shine_glass;
            break;
        case 'A':
            imageResId = R.drawable.ic_device_shine_gray;
            break;
        case 'F':
            imageResId = R.drawable.ic_device_shine_red;
            break;
        default:
            break;
            }
        }
        return imageResId;
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_shine;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_select_device_shine;
    }

    @Override
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        return new ShineLinkingUiConfiguration();
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        // Serial validity is decided entirely by DeviceIdentifyUtils.isShine.
        return DeviceIdentifyUtils.isShine(serialNumber);
    }

    @Override
    public String getDeviceTypeName() {
        return "Shine";
    }
}

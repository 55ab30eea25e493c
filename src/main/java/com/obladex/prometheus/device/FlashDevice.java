/*
 * A device type identified by an "F" serial prefix, as isValidSerialNumber shows. The character at
 * index 3 of its serial number selects both the skin colour and the device image. getSkinInfo and
 * the image methods each switch on that same character, with different defaults. It also overrides
 * the base capability flags: not waterproof, needs tag-out when tagging, needs activation on first
 * link, and has button features.
 */
package com.obladex.prometheus.device;

import android.text.TextUtils;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.FlashLinkingUiConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;

public class FlashDevice extends Device {
    public FlashDevice() {
    }

    public FlashDevice(Pedometer pedometer) {
        super(pedometer);
    }

    @Override
    public boolean supportSettingsElement(SettingsElement item) {
        // Seven settings elements are supported; all others, including NOTIFICATION, return false,
        // so notifications are not enabled by default.
        return item == SettingsElement.BATTERY
                || item == SettingsElement.WEARING_POSITION
                || item == SettingsElement.ACTIVITY_TAGGING
                || item == SettingsElement.BUTTON
                || item == SettingsElement.CLOCK
                || item == SettingsElement.SERIAL_NUMBER
                || item == SettingsElement.SHOW_DEVICE;
    }

    @Override
    public int getSettingsCardCustomSummary(SettingsElement item) {
        // Only activity tagging gets a custom summary; every other element falls back to the base
        // value 0, meaning no custom summary.
        if (item == SettingsElement.ACTIVITY_TAGGING) {
            return R.string.settings_card_activity_tagging_summary_flash;
        }
        return super.getSettingsCardCustomSummary(item);
    }

    @Override
    public SkinInfo getSkinInfo() {
        // The 4th character of the serial number is the device color.
        String serialNumber = getSerialNumber();
        // 0 means no recognised colour and selects the default single-entry skin.
        int skin = 0;
        if (!TextUtils.isEmpty(serialNumber)) {
            // A non-empty serial is expected to have at least four characters. For example
            // "FL0G..." has 'G' at index 3, which gives skin 4 and so SkinInfo {4, 0}.
            char c = serialNumber.charAt(3);
            switch (c) {
                case 'A':
                    skin = 2;
                    break;
                case 'G':
                    skin = 4;
                    break;
                case 'F':
                    skin = 3;
                    break;
                case 'D':
                    skin = 5;
                    break;
                case 'E':
                    skin = 6;
                    break;
                case 'C':
                    skin = 7;
                    break;
            }
        }
        // A recognised colour gives a two-entry array with 0 as the second entry; otherwise the
        // result matches the base default.
        return skin != 0 ? new SkinInfo(new int[]{skin, 0}, 0) : new SkinInfo(new int[]{0}, 0);
    }

    @Override
    public int getDeviceText() {
        return R.string.flash;
    }

    @Override
    public String getDeviceTypeName() {
        return "Flash";
    }

    @Override
    public int getImage() {
        // The image follows the stored serial; getScannedDeviceImage uses the same mapping on a
        // serial found during scanning.
        return getImageBySerialNumber(getSerialNumber());
    }

    @Override
    public int getScannedDeviceImage(String serialNumber) {
        return getImageBySerialNumber(serialNumber);
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_flash;
    }

    private int getImageBySerialNumber(String serialNumber) {
        // This image is used for an empty serial and for any character not listed below.
        int resId = R.drawable.ic_device_flash_onyx;
        if (!TextUtils.isEmpty(serialNumber)) {
            char c = serialNumber.charAt(3);
            switch (c) {
                case 'A':
                    resId = R.drawable.ic_device_flash_onyx;
                    break;
                case 'G':
                    resId = R.drawable.ic_device_flash_wave;
                    break;
                case 'F':
                    resId = R.drawable.ic_device_flash_zest;
                    break;
                case 'D':
                    resId = R.drawable.ic_device_flash_reef;
                    break;
                case 'E':
                    resId = R.drawable.ic_device_flash_fuchsia;
                    break;
                case 'C':
                    resId = R.drawable.ic_device_flash_red;
                    break;
                case 'B':
                    resId = R.drawable.ic_device_flash_frost;
                    break;
            }
        }
        return resId;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_select_device_flash;
    }

    @Override
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        return new FlashLinkingUiConfiguration();
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        // Any serial starting with "F" is accepted.
        return DeviceIdentifyUtils.isFlash(serialNumber);
    }

    @Override
    public boolean isWaterProof() {
        return false;
    }

    @Override
    public boolean needTagOutWhenTagging() {
        return true;
    }

    @Override
    public boolean needActivationWhenFirstLink() {
        return true;
    }

    @Override
    public boolean supportButtonFeatures() {
        return true;
    }

}

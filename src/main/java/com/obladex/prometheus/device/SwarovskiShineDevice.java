/*
 * A ShineDevice subclass that replaces the parent's settings list instead of extending it. It
 * offers NOTIFICATION and BUTTON and drops ACTIVITY_TAGGING, SLEEP_TAGGING and SWIMMING. Skin and
 * image are fixed, so the parent's serial-colour tables are never consulted. It supplies its own
 * device text, show description, select icon, linking UI configuration and serial check.
 * getSettingsCardCustomSummary is still inherited, although ACTIVITY_TAGGING is not offered here.
 */
package com.obladex.prometheus.device;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;
import com.obladex.prometheus.ui.onboarding.linking.LinkingUiConfiguration;
import com.obladex.prometheus.ui.onboarding.linking.SwarovskiLinkingUiConfiguration;

public class SwarovskiShineDevice extends ShineDevice {

    private static final boolean SUPPORT_NEW_FEATURE = true;
    
    public SwarovskiShineDevice() {
        super();
    }

    public SwarovskiShineDevice(Pedometer pedometer) {
        super(pedometer);
    }

    /**
     * There is no super call: only these seven elements return true, whatever ShineDevice allows.
     */
    @Override
    public boolean supportSettingsElement(SettingsElement settingsElement) {
        return settingsElement == SettingsElement.BATTERY ||
                settingsElement == SettingsElement.WEARING_POSITION ||
                settingsElement == SettingsElement.NOTIFICATION ||
                settingsElement == SettingsElement.BUTTON ||
                settingsElement == SettingsElement.CLOCK ||
                settingsElement == SettingsElement.SERIAL_NUMBER ||
                settingsElement == SettingsElement.SHOW_DEVICE;
    }

    @Override
    public SkinInfo getSkinInfo() {
        // Skin 1 is used both in the array and as the second argument, independent of the serial.
        return new SkinInfo(new int[]{1, 0}, 1);
    }

    @Override
    public int getDeviceText() {
        return R.string.swarovski;
    }

    @Override
    public int getImage() {
        return R.drawable.ic_device_swarovski;
    }

    /**
     * Returns the fixed drawable whatever serial was scanned.
     */
    @Override
    public int getScannedDeviceImage(String serialNumber) {
        return getImage();
    }

    @Override
    public int getShowDeviceDescription() {
        return R.string.show_my_swarovski;
    }

    @Override
    public int getSelectDeviceIcon() {
        return R.drawable.ic_select_device_swarovski;
    }

    @Override
    public LinkingUiConfiguration getLinkingUiConfiguration() {
        return new SwarovskiLinkingUiConfiguration();
    }

    @Override
    public boolean isValidSerialNumber(String serialNumber) {
        // Validity comes from DeviceIdentifyUtils.isSwarovskiShine rather than the parent's
        // isShine check.
        return DeviceIdentifyUtils.isSwarovskiShine(serialNumber);
    }

    @Override
    public String getDeviceTypeName() {
        return "Swarovski";
    }
}

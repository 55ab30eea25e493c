/*
 * A variant of ShineDevice that adds LAP_COUNTING (and SWIMMING) to the parent's settings list. It
 * uses a fixed skin and image whatever the serial colour. Device text, show description, select
 * icon, linking UI and serial validation all come from ShineDevice, so serials are still checked
 * with DeviceIdentifyUtils.isShine.
 */
package com.obladex.prometheus.device;

import com.obladex.prometheus.R;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.skin.SkinInfo;

public class SpeedoShineDevice extends ShineDevice{

    public SpeedoShineDevice() {
        super();
    }

    public SpeedoShineDevice(Pedometer pedometer) {
        super(pedometer);
    }

    @Override
    public boolean supportSettingsElement(SettingsElement settingsElement) {
        // LAP_COUNTING is the only element added beyond what ShineDevice already returns true for.
        return settingsElement == SettingsElement.LAP_COUNTING ||
                settingsElement == SettingsElement.SWIMMING ||
                super.supportSettingsElement(settingsElement);
    }

    @Override
    public SkinInfo getSkinInfo() {
        return new SkinInfo(new int [] {14, 0}, 0);
    }

    @Override
    public int getImage() {
        return R.drawable.ic_speedo_shine;
    }

    @Override
    public int getScannedDeviceImage(String serialNumber) {
        // The scanned serial is ignored, so there is no colour-based image.
        return getImage();
    }

    @Override
    public String getDeviceTypeName() {
        return "Speedo";
    }
}

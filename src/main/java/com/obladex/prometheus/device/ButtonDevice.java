/*
 * A FlashDevice variant that keeps all Flash images, texts, linking and button behaviour, but
 * offers only battery, clock and serial number on the settings screen.
 */
package com.obladex.prometheus.device;

import com.obladex.prometheus.model.Pedometer;

public class ButtonDevice extends FlashDevice {

    public ButtonDevice(Pedometer pedometer) {
        super(pedometer);
    }

    @Override
    public boolean supportSettingsElement(SettingsElement item) {
        return item == SettingsElement.BATTERY
                || item == SettingsElement.CLOCK
                || item == SettingsElement.SERIAL_NUMBER;
    }

    @Override
    public String getDeviceTypeName() {
        return "Button";
    }

}

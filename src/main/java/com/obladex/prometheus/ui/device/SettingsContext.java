package com.obladex.prometheus.ui.device;

import android.content.Intent;

import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.ui.device.controller.SettingsController;

/**
 * What the device settings controllers need from the screen that hosts their cards.
 */
public interface SettingsContext {

    /**
     * The result comes back to the controller's onActivityResult with the same request code.
     */
    void launchActivity(SettingsController settingsController, Intent intent, int requestCode);

    void requestUpdateSettings(SettingsController settingsController);

    /**
     * The device whose settings are shown, or null in standalone mode.
     */
    Device getDevice();
}

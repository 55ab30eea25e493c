package com.obladex.prometheus.ui.device.controller;

import android.content.Context;

import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.GForceCard;
import com.obladex.prometheus.ui.device.card.SettingsCard;

/**
 * Card telling that the device measures g-force. It edits no settings.
 */
public class GForceController extends SettingsController {

    public GForceController(Context context, SettingsContext settingsContext) {
        super(context, settingsContext);
    }

    @Override
    protected SettingsCard createSettingsCard() {
        GForceCard card = new GForceCard(mContext);
        card.inflateSettingsView();
        return card;
    }

    @Override
    public boolean collectChanges(DeviceSettings settings) {
        return false;
    }

    @Override
    public void onSettingsUpdated() {

    }
}

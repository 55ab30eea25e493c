package com.obladex.prometheus.ui.device.controller;

import android.content.Context;

import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.SettingsCard;
import com.obladex.prometheus.ui.device.card.WearingPositionCard;

/**
 * Controller for where the device is worn. The card reports its localized label, which is
 * compared with the profile's value ignoring case.
 */
public class WearingPositionController extends SettingsController {

    private String mOriginWearingPosition;
    private String mEditingWearingPosition;

    public WearingPositionController(Context context, SettingsContext settingsContext,
            String originWearingPosition) {
        super(context, settingsContext);
        mOriginWearingPosition = originWearingPosition;
        mEditingWearingPosition = originWearingPosition;
    }

    @Override
    protected SettingsCard createSettingsCard() {
        WearingPositionCard card = new WearingPositionCard(mContext);
        card.inflateSettingsView();
        // Selecting the stored position notifies the listener too, with the label matching it.
        card.setPositionSelectedListener(new WearingPositionCard.OnWearingPositionSelectedListener() {
            @Override
            public void onWearingPositionSelected(String wearingPosition) {
                mEditingWearingPosition = wearingPosition;
            }
        });
        card.setWearingPosition(mOriginWearingPosition);
        return card;
    }

    @Override
    public boolean collectChanges(DeviceSettings settings) {
        boolean changed = mEditingWearingPosition != null
                && !mEditingWearingPosition.equalsIgnoreCase(mOriginWearingPosition);
        if (changed) {
            settings.wearingPosition = mEditingWearingPosition;
        }
        return changed;
    }

    @Override
    public void onSettingsUpdated() {
        mOriginWearingPosition = mEditingWearingPosition;
    }
}

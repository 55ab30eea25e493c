/*
 * Manages the general settings card, which holds an optional clock-state picker, tracked as origin
 * and editing values, and an optional read-only serial number. Callers set the support flags,
 * origin clock state and serial number before the card is first fetched, because
 * createSettingsCard reads them only then. collectChanges passes on a changed clock state, and
 * onSettingsUpdated makes it the new origin.
 */
package com.obladex.prometheus.ui.device.controller;

import android.content.Context;

import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.GeneralSettingsCard;
import com.obladex.prometheus.ui.device.card.SettingsCard;

public class GeneralSettingsController extends SettingsController {

    private boolean mIsClockSupported;
    private int mOriginClockState;
    private int mEditingClockState;

    private boolean mIsSerialNumberSupported;
    private String mSerialNumber;

    public GeneralSettingsController(Context context, SettingsContext settingsContext) {
        super(context, settingsContext);
    }

	@Override
	protected SettingsCard createSettingsCard() {
		GeneralSettingsCard generalCard = new GeneralSettingsCard(mContext);
        generalCard.setClockViewsVisible(mIsClockSupported);
        generalCard.setSerialNumberVisible(mIsSerialNumberSupported);
        generalCard.inflateSettingsView();
        if (mIsClockSupported) {
            generalCard.setClockState(mEditingClockState);
            generalCard
                    .setOnClockStateChangedListener(new GeneralSettingsCard.OnClockStateChangedListener() {

                        @Override
                        public void onClockStateChanged(int clockState) {
                            mEditingClockState = clockState;
                        }
                    });
        }

        if(mIsSerialNumberSupported) {
            generalCard.setSerialNumber(mSerialNumber);
        }
		return generalCard;
	}


    @Override
    public boolean collectChanges(DeviceSettings settings) {
        // For example, origin 0 and editing 2 copy 2 into settings.clockState and return true;
        // with equal values the settings object is left untouched.
        boolean isChanged = mEditingClockState != mOriginClockState;
        if (isChanged) {
            settings.clockState = mEditingClockState;
        }
        return isChanged;
    }

    @Override
    public void onSettingsUpdated() {
        mOriginClockState = mEditingClockState;
    }

    public void setIsClockSupported(boolean clockSupported) {
        mIsClockSupported = clockSupported;
    }

    /**
     * Resets the editing copy as well, dropping any unsaved pick.
     */
    public void setOriginClockState(int clockState) {
        mOriginClockState = clockState;
        mEditingClockState = mOriginClockState;
    }

    public void setIsSerialNumberSupported(boolean isSerialNumberSupported) {
        mIsSerialNumberSupported = isSerialNumberSupported;
    }

    public void setSerialNumber(String serialNumber) {
        mSerialNumber = serialNumber;
    }

    @Override
    public void onSyncingStateChanged(boolean syncing) {
        super.onSyncingStateChanged(syncing);
        // Without clock support nothing on the card is locked during a sync.
        if(mIsClockSupported) {
            boolean enabled = !syncing;
            GeneralSettingsCard card = (GeneralSettingsCard) getSettingsCard();
            card.setClockProgressSettingsEnabled(enabled);
        }
    }


}

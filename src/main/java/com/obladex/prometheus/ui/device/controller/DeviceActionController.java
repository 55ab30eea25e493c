/*
 * Builds the device action card, which can offer a show-device action and a remove action, and
 * sends each to CommunicateManager for the current device. It edits no settings, so collectChanges
 * always returns false and onSettingsUpdated has nothing to commit.
 */
package com.obladex.prometheus.ui.device.controller;

import android.content.Context;

import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.DeviceActionCard;
import com.obladex.prometheus.ui.device.card.SettingsCard;

public class DeviceActionController extends SettingsController {

    /**
     * Both values are read only by createSettingsCard, so the setters must run before the card is
     * first fetched; later calls do not reach a card already built.
     */
    private String mShowDeviceDescription;
    private boolean mIsShowDeviceSupported;

    public DeviceActionController(Context context, SettingsContext settingsContext) {
        super(context, settingsContext);
    }

    public void setIsShowDeviceSupported(boolean isSupported) {
        mIsShowDeviceSupported = isSupported;
    }

    public void setShowDeviceDescription(String description) {
        mShowDeviceDescription = description;
    }

	@Override
	protected SettingsCard createSettingsCard() {
		DeviceActionCard card = new DeviceActionCard(mContext);
        card.inflateSettingsView();

        card.setShowDeviceVisible(mIsShowDeviceSupported);

        if(mIsShowDeviceSupported) {
            card.setShowDeviceDescription(mShowDeviceDescription);
        }

        card.setOnButtonsClickListener(new DeviceActionCard.OnButtonsClickListener() {

			@Override
			public void onShowDeviceClick() {
                CommunicateManager.getInstance().showDevice(getDevice());
			}

			@Override
			public void onRemoveDeviceClick() {
                CommunicateManager.getInstance().unlinkDevice(getDevice());
			}
		});
		return card;
	}

    @Override
    public boolean collectChanges(DeviceSettings settings) {
        return false;
    }

    @Override
    public void onSettingsUpdated() {

    }

    @Override
    public void onSyncingStateChanged(boolean syncing) {
        super.onSyncingStateChanged(syncing);
        // Passes the sync state straight to the card; fetching the card here builds it if it does
        // not exist yet.
        DeviceActionCard card = (DeviceActionCard) getSettingsCard();
        card.setSyncingState(syncing);
    }
}

/*
 * Base for one settings card on the device screen. It creates its card lazily and reaches the
 * device, activity launches and update requests through the shared SettingsContext. It defines the
 * edit cycle in which collectChanges writes pending edits and onSettingsUpdated commits them;
 * other lifecycle hooks do nothing by default.
 */
package com.obladex.prometheus.ui.device.controller;

import android.content.Context;
import android.content.Intent;

import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.SettingsCard;

public abstract class SettingsController {

    protected Context mContext;
    private SettingsContext mSettingsContext;

    /**
     * Zero until setUniqueControllerId is called.
     */
    private int mId;
	private SettingsCard mSettingsCard;

	public SettingsController(Context context, SettingsContext settingsContext) {
        mContext = context;
        mSettingsContext = settingsContext;
	}

	/**
     * Get the card to show user settings, creating it on first use.
	 */
	public SettingsCard getSettingsCard() {
        // createSettingsCard runs once per controller, and the hook runs right after; subclasses
        // cast the stored card to their own type, so it must return that type.
        if(mSettingsCard == null) {
            mSettingsCard = createSettingsCard();
            onSettingsCardCreated(mSettingsCard);
        }
		return mSettingsCard;
	}

    protected void onSettingsCardCreated(SettingsCard card) {

    }

    protected abstract SettingsCard createSettingsCard();

    public void onResume() {

    }

    public void onSyncingStateChanged(boolean syncing) {

    }

    public void setUniqueControllerId(int id) {
        mId = id;
    }

    public final int getUniqueControllerId() {
        return mId;
    }

    protected void startActivityForResult(Intent intent, int requestCode) {
        // Passes this controller along with the request code; the launch itself is left to the
        // settings context.
        mSettingsContext.launchActivity(this, intent , requestCode);
    }

    public void onUserVisibleHint() {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    protected void requestUpdateSettings() {
        mSettingsContext.requestUpdateSettings(this);
    }

    protected Device getDevice() {
        return mSettingsContext.getDevice();
    }

    /**
     * Subclasses that track edits copy their editing values into their origin fields here, so the
     * next collectChanges reports no change.
     */
    public abstract void onSettingsUpdated();

    /**
     * Write the settings changed by user input into the given settings.
     * Returns whether anything changed.
     */
    public abstract boolean collectChanges(DeviceSettings settings);
}

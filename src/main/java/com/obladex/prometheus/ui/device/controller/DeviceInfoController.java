/*
 * Shows the header card for one tracker, or for phone-only tracking when built without a device,
 * and turns its action button into sync, sync tutorial or switch requests. The path taken depends
 * on two flags, whether this entry is current and whether it is standalone. Requests leave through
 * the DeviceActor, and the sync tutorial leaves through startActivityForResult. Name editing state
 * is exposed to callers and reported through an optional listener. No settings are collected; this
 * controller only displays and triggers.
 */
package com.obladex.prometheus.ui.device.controller;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.device.BatteryUiInfo;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.DeviceInfoCard;
import com.obladex.prometheus.ui.device.card.SettingsCard;

public class DeviceInfoController extends SettingsController {

    /**
     * onActionClick calls at most one of these per tap; the sync tutorial path calls none.
     */
    public static interface DeviceActor {

        /**
         * Sync action.
         */
        void requestSync();

        /**
         * Switch action.
         *
         * @param device the device to be switched.
         */
        void requestSwitch(Device device);

        void requestSwitchToStandalone();
    }


    private static final int REQUEST_SYNC_TUTORIAL = 1;

    private static final boolean DEBUG_SYNC_TUTORIAL = false;

    private static final Class<?> DEBUG_SYNC_TUTORIAL_CLASS = null;

    private DeviceActor mDeviceActor;
    private Device mDevice;

    private boolean mIsCurrent;
    private boolean mIsStandalone;


    /**
     * Read when the card is built and in refreshBattery; when false, or when standalone, the
     * battery view is given null.
     */
    private boolean mSupportBattery;

    public interface OnNameEditModeChangedListener {
        void onNameEditModeChanged(boolean isEditing);
    }

    private OnNameEditModeChangedListener mOnNameEditModeChangedListener;

    /**
     * Standalone form: mDevice stays null, so every later read of mDevice sits behind a check of
     * mIsStandalone that short-circuits first.
     */
    public DeviceInfoController(Context context, SettingsContext settingsContext, DeviceActor deviceActor, boolean isCurrent) {
        super(context, settingsContext);
        //standalone device.
        mDeviceActor = deviceActor;
        mIsCurrent = isCurrent;
        mIsStandalone = true;
    }

    /**
     * Device form: mIsStandalone keeps its default false, and the current flag is read from the
     * device once, here.
     */
    public DeviceInfoController(Context context, SettingsContext settingsContext, DeviceActor deviceActor, Device device) {
        super(context, settingsContext);
        mDeviceActor = deviceActor;
        mDevice = device;
        mIsCurrent = device.isCurrent();
    }

    @Override
    protected SettingsCard createSettingsCard() {
        DeviceInfoCard infoCard = new DeviceInfoCard(mContext);
        infoCard.setActivated(mIsCurrent);

        infoCard.inflateSettingsView();

        infoCard.setOnActionClickListener(mOnActionClickListener );

        infoCard.setIcon(mIsStandalone ? R.drawable.ic_device_standalone : mDevice.getImage());
        infoCard.setName(mIsStandalone ? mContext.getString(R.string.android_tracking) : mDevice.getName());
        infoCard.setNameEditMode(false);
        // Only the current real device gets an editable name; gaining and losing focus in the
        // field is what turns the editing flag on and off.
        if(mIsCurrent && !mIsStandalone) {
            infoCard.setNameEditable(true);
            infoCard.setNameFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    mIsEditingName = hasFocus;
                    notifyNameEditModeChanged(hasFocus);
                }
            });
        } else {
            infoCard.setNameEditable(false);
        }

        infoCard.setBattery(mIsStandalone || (!mSupportBattery) ? null : new BatteryUiInfo(mDevice.getBatteryLevel()));
        infoCard.setLastSyncTime(mIsStandalone ? PrometheusUtils.getStandaloneLastSyncedTimeString(ProfileService.getInstance().getCurrentProfile(), mContext) :
                PrometheusUtils.getLastSyncedTimeString(mDevice, mContext));

        // Current and standalone or directly syncable shows Sync, current but not directly
        // syncable shows the how-to-sync text, and any other entry offers to switch to it;
        // onActionClick follows the same three cases.
        int actionText;
        if(mIsCurrent) {
            actionText = (mIsStandalone || mDevice.canSyncDirectly()) ? R.string.sync : R.string.how_to_sync;
        } else {
            actionText = R.string.use_this_device;
        }
        infoCard.setActionButtonText(actionText);
        return infoCard;
    }

    /**
     * Set only by the name field's focus listener.
     */
    private boolean mIsEditingName;

    /**
     * Puts the stored name, or the standalone label, back into the field, dropping typed text; the
     * editing flag is not changed.
     */
    public void resetEditingName() {
        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();
        card.setName(mIsStandalone ? mContext.getString(R.string.android_tracking) : mDevice.getName());
    }

    public String getEditingName() {
        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();
        return card.getEditingName();
    }

    public boolean isEditingName() {
        return mIsEditingName;
    }

    public void exitEditNameMode() {
        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();
        card.setNameEditMode(false);
    }

    private void notifyNameEditModeChanged(boolean isEditing) {
        if(mOnNameEditModeChangedListener != null) {
            mOnNameEditModeChangedListener.onNameEditModeChanged(isEditing);
        }
    }

    private DeviceInfoCard.OnActionClickListener mOnActionClickListener = new DeviceInfoCard.OnActionClickListener() {

        @Override
        public void onActionClick() {
            if (mIsCurrent) {
                if (mIsStandalone || mDevice.canSyncDirectly()) {
                    mDeviceActor.requestSync();
                } else {
                    Intent intent = mDevice.getSyncTutorialIntent(mContext);
                    // A device that cannot sync directly must supply a tutorial intent; a null one
                    // throws rather than letting the tap do nothing.
                    if (intent == null) {
                        throw new IllegalArgumentException(
                                "Device should provide sync tutorial if it can not be synced directly.");
                    } else {
                        startActivityForResult(intent, REQUEST_SYNC_TUTORIAL);
                    }
                }
            } else {
                if(mIsStandalone) {
                    mDeviceActor.requestSwitchToStandalone();
                } else {
                    mDeviceActor.requestSwitch(mDevice);
                }
                // Logged for both switch paths, after the actor call.
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_device_switch");
            }
        }
    };

    @Override
    public void onSettingsUpdated() {


    }

    @Override
    public void onSyncingStateChanged(boolean syncing) {
        super.onSyncingStateChanged(syncing);

        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();

        // For the current entry, the sync time is refreshed when syncing ends, and the label swaps
        // between Syncing and Sync only where Sync is shown; other entries are disabled while a
        // sync runs. Clicks are blocked in every case during a sync.
        if(mIsCurrent) {
            if(!syncing) {
                refreshLastSyncTime();
            }
            if(mIsStandalone || mDevice.canSyncDirectly()){
                card.setActionButtonText(syncing ? R.string.syncing : R.string.sync);
            }
        } else {
            card.setActionButtonEnable(!syncing);
        }

        card.setActionButtonClickable(!syncing);

    }

    public void setSupportBattery(boolean supportBattery) {
        mSupportBattery = supportBattery;
    }

    public void refreshLastSyncTime() {
        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();
        card.setLastSyncTime(mIsStandalone ? PrometheusUtils.getStandaloneLastSyncedTimeString(ProfileService.getInstance().getCurrentProfile(), mContext) :
                PrometheusUtils.getLastSyncedTimeString(mDevice, mContext));
    }

    public void refreshBattery() {
        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();
        card.setBattery(mIsStandalone || (!mSupportBattery) ? null : new BatteryUiInfo(mDevice.getBatteryLevel()));
    }

    /**
     * During a firmware update the button shows the update text and ignores clicks; when it ends,
     * the button shows the syncing text and accepts clicks again.
     */
    public void setOtaState(boolean otaing) {
        DeviceInfoCard card = (DeviceInfoCard) getSettingsCard();
        if(otaing) {
            card.setActionButtonText(R.string.updating_firmware);
            card.setActionButtonClickable(false);
        } else {
            card.setActionButtonText(R.string.syncing);
            card.setActionButtonClickable(true);
        }
    }

    @Override
    public boolean collectChanges(DeviceSettings settings) {
        return false;
    }

    public void setOnNameEditModeChangeListener(OnNameEditModeChangedListener onNameEditModeChangedListener) {
        mOnNameEditModeChangedListener = onNameEditModeChangedListener;
    }
}

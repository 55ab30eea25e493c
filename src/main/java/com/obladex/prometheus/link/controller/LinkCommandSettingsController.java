/*
 * Lets the user choose which action a button device's triple press runs, and keeps that choice
 * consistent across three places: the Button cached by DeviceCacheManager, the device reached
 * through CommunicateManager, and the preference shown on LinkButtonCommandsCard. When the card is
 * created, and on resume while Bluetooth is on, the cached button is loaded. A nonzero triple-tap
 * action is shown and an HID connection started; otherwise default mappings are installed and
 * pushed silently. A change from the card edits mCurrentButton in place and then syncs it. Success
 * saves the cache and records the new baseline, while a sync that cannot start or a declined retry
 * restores mOriginalButtonTripleTapAction.
 */
package com.obladex.prometheus.link.controller;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.DeviceIdentifyUtils;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.link.enums.Gesture;
import com.obladex.prometheus.link.model.Button;
import com.obladex.prometheus.link.ui.card.LinkButtonCommandsCard;
import com.obladex.prometheus.service.DeviceCacheManager;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.SettingsCard;
import com.obladex.prometheus.ui.device.controller.SettingsController;

public class LinkCommandSettingsController extends SettingsController {
    private static final String TAG = LinkCommandSettingsController.class.getSimpleName();
    /**
     * Card is kept so the loaded or restored action can be pushed back into its preference via
     * refreshMappingPrefs.
     */
    private LinkButtonCommandsCard mLinkButtonCommandsCard;
    /**
     * Working copy loaded from the cache; edits land here before the device confirms them, so it
     * can hold unsynced mappings.
     */
    private Button mCurrentButton;
    /**
     * Triple-tap action last known to be on the device, set when a nonzero cached action is loaded
     * and after each successful sync; rollback restores this value.
     */
    private int mOriginalButtonTripleTapAction;

    public LinkCommandSettingsController(Context context, SettingsContext settingsContext) {
        super(context, settingsContext);
    }

    @Override
    protected SettingsCard createSettingsCard() {
        mLinkButtonCommandsCard = new LinkButtonCommandsCard(mContext);
        // The card is assigned before onSettingsCardCreated runs retrieveButtonOnLocal, which
        // refreshes it, so it must exist by then.
        mLinkButtonCommandsCard.inflateSettingsView();
        mLinkButtonCommandsCard.setOnTripleTapActionChangeListener(new LinkButtonCommandsCard.OnTripleTapActionChangeListener() {
            @Override
            public void onTripleActionChanged(int buttonAction) {
                // Choices are ignored when DeviceIdentifyUtils.isFlash is true for the serial, so
                // nothing is changed or sent.
                if (!DeviceIdentifyUtils.isFlash(getDevice().getSerialNumber())) {
                    // Picking the value already set (say 101 when the triple press already maps to
                    // 101) skips a needless sync.
                    if (!(mCurrentButton.getTripleTapAction() == buttonAction)) {
                        updateTripleTapAction(mCurrentButton, buttonAction);
                        // Non-silent, so the user sees progress and gets a retry prompt if the
                        // device rejects the change.
                        syncButtonMappingsToDevice(false);
                    }
                }
            }
        });
        return mLinkButtonCommandsCard;
    }

    @Override
    protected void onSettingsCardCreated(SettingsCard card) {
        super.onSettingsCardCreated(card);
        // Runs after the base setup so the card and device are available to the load.
        retrieveButtonOnLocal();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            // Reloading on resume picks up cache changes made elsewhere; with Bluetooth off the
            // current state is left as is.
            retrieveButtonOnLocal();
        }
    }

    private void retrieveButtonOnLocal() {
        mCurrentButton = DeviceCacheManager.getInstance().getButton(getDevice().getSerialNumber());
        // A value of 0 covers both a missing mappings list (as from Button.getDefault) and a
        // mapping with no triple-press entry.
        if (mCurrentButton.getTripleTapAction() != 0) {
            mLinkButtonCommandsCard.refreshMappingPrefs(mCurrentButton.getTripleTapAction());
            mOriginalButtonTripleTapAction = mCurrentButton.getTripleTapAction();
            startHidConnection();
        } else {
            // Replaces every mapping with one entry, triple press to MUSIC_PLAY_PAUSE (101), so
            // the card then shows 101.
            mCurrentButton.setMappings(Button.getDefaultMappings());
            mLinkButtonCommandsCard.refreshMappingPrefs(mCurrentButton.getTripleTapAction());
            // Silent: a failed result leaves the defaults unsaved with no prompt, and a failed
            // start rolls back to mOriginalButtonTripleTapAction, which is still 0 on a first
            // load.
            syncButtonMappingsToDevice(true);
        }
    }

    /**
     * Edits the live triple-press entry found by getTripleTapMapping, or appends one to the
     * button's mapping list when none exists; appending needs getMappings() to be non-null.
     */
    private void updateTripleTapAction(final Button button, final int actionValue) {
        Button.MappingData tripleTapMapping = button.getTripleTapMapping();
        if (tripleTapMapping == null) {
            tripleTapMapping = new Button.MappingData();
            tripleTapMapping.setGesture(Gesture.TRIPLE_PRESS);
            tripleTapMapping.setAction(actionValue);
            button.getMappings().getData().add(tripleTapMapping);
        } else {
            tripleTapMapping.setGesture(Gesture.TRIPLE_PRESS);
            tripleTapMapping.setAction(actionValue);
        }
    }

    /**
     * silentMode only hides the progress dialog and the retry prompt; saving on success and
     * rollback on a failed start happen in both modes.
     */
    private void syncButtonMappingsToDevice(final boolean silentMode) {
        if (!silentMode) {
            DialogDisplayer.alertProgress(R.string.syncing);
        }

        // The return value only says whether the request started; the device's answer arrives
        // later in onResult.
        boolean startSucceed = CommunicateManager.getInstance().setLinkButtonMode(getDevice(), mCurrentButton, new Communicator.CommunicationResultCallback() {
            @Override
            public void onResult(int resultCode) {
                if (!silentMode) {
                    DialogDisplayer.dismissProgress();
                }
                // 0 is the success code; only then does the cache take the new mappings, so it
                // keeps the last confirmed state.
                if (resultCode == 0) {
                    DeviceCacheManager.getInstance().saveButton(getDevice().getSerialNumber(), mCurrentButton);
                    // Moves the rollback point forward so a later failure restores this value
                    // rather than an older one.
                    mOriginalButtonTripleTapAction = mCurrentButton.getTripleTapAction();
                } else {
                    // In silent mode a failure does nothing more: mCurrentButton keeps the unsent
                    // change and the cache keeps its older copy.
                    if (!silentMode) {
                        askForSync();
                    }
                }
            }
        });

        // When the request never starts, the dialog is closed here and the change is undone at
        // once.
        if (!startSucceed) {
            if (!silentMode) {
                DialogDisplayer.dismissProgress();
            }
            rollbackButtonActionSettings();
        }
    }

    private void startHidConnection() {
        // The result code is ignored; the connection is only requested.
        CommunicateManager.getInstance().startHidConnection(getDevice(), new Communicator.CommunicationResultCallback() {
            @Override
            public void onResult(int resultCode) {

            }
        });
    }

    /**
     * The two labels go in left-then-right order: "sync now" runs another non-silent sync, "later"
     * restores the original action.
     */
    private void askForSync() {
        String content = String.format(mContext.getString(R.string.alert_need_sync), mContext.getString(getDevice().getDeviceText()));
        String leftButton = mContext.getString(R.string.try_again_later);
        String rightButton = mContext.getString(R.string.alert_sync_now);
        String[] title = new String[]{leftButton, rightButton};
        DialogDisplayer.displayDialog(mContext.getString(R.string.alert_title_need_sync), content, title, false,
                new DialogDisplayer.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        syncButtonMappingsToDevice(false);
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        rollbackButtonActionSettings();
                    }
                });
    }

    private void rollbackButtonActionSettings() {
        // No-op when nothing differs, for example original 101 and current 101.
        if (mOriginalButtonTripleTapAction != mCurrentButton.getTripleTapAction()) {
            updateTripleTapAction(mCurrentButton, mOriginalButtonTripleTapAction);
            DeviceCacheManager.getInstance().saveButton(getDevice().getSerialNumber(), mCurrentButton);
            // Rolling back only updates the local cache and the UI; nothing is synced to the device.
            mLinkButtonCommandsCard.refreshMappingPrefs(mOriginalButtonTripleTapAction);
        }
    }

    @Override
    public boolean collectChanges(DeviceSettings deviceSettings) {
        return false;
    }

    @Override
    public void onSyncingStateChanged(boolean syncing) {
        super.onSyncingStateChanged(syncing);
    }

    @Override
    public void onSettingsUpdated() {
    }
}

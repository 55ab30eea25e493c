/*
 * Troubleshooting screen that resets Bluetooth by toggling the default adapter off and on, then
 * syncs the current device. A tap registers a receiver for adapter state changes, then disables
 * the adapter, or enables it if it is already off. The receiver re-enables the adapter on
 * STATE_OFF; on STATE_ON it unregisters itself and starts the sync. Success leads to a
 * ResultFragment. Failure leads to a different ResultFragment when the activity's battery-low flag
 * is set, and to support otherwise.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;

public class ResetBluetoothEntryFragment extends BaseEntryFragment {
    private BluetoothAdapter mBluetoothAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Fetched once and reused for every toggle and for the receiver.
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setTitle(R.string.tsg_reset_bluetooth_title);
        setSummary(R.string.tsg_reset_bluetooth_summary);
        // The demo view starts in the same state that onResettingEnd restores.
        getSyncingDemoView().setState(2);
        setMainActionText(R.string.tsg_btn_reset_bluetooth);

        UserEventManager.sharedInstance().logEvent("m_evlaria_tsg_reset_bluetooth");
    }

    @Override
    protected boolean doStartSync() {
        Device device = DeviceManager.getInstance().getCurrentDevice();
        return device != null && CommunicateManager.getInstance().startSyncAfterTsgResetBluetooth(device);
    }

    @Override
    protected void onSyncingSucceeded() {
        super.onSyncingSucceeded();

        ((TroubleShootingActivity) getActivity()).navigateTo(ResultFragment.newInstance(0), true);
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_reset_bluetooth_success");
    }

    @Override
    protected void onSyncingFailed() {
        super.onSyncingFailed();

        // A static flag on the activity, read at the moment the sync fails.
        if (TroubleShootingActivity.sIsBatteryLow) {
            ((TroubleShootingActivity) getActivity()).navigateTo(ResultFragment.newInstance(1), true);
        } else {
            goToSupport();
        }
    }

    /**
     * The receiver is registered before the adapter is toggled, so the state change broadcast is
     * not missed.
     */
    private void onResettingStart() {
        registerBluetoothReceiver();
        getSyncingDemoView().setState(1);
        setMainActionText(R.string.tsg_btn_resetting);
        setMainActionClickable(false);
    }

    /**
     * Restores the button. The receiver calls startSync right after this, and onSyncingStarted
     * makes the button unclickable again once the sync begins.
     */
    private void onResettingEnd() {
        unregisterBluetoothReceiver();
        getSyncingDemoView().setState(2);
        setMainActionText(R.string.tsg_btn_reset_bluetooth);
        setMainActionClickable(true);
    }

    @Override
    protected void onMainActionClick() {
        onResettingStart();

        // A false return from disable or enable means the request was not accepted, so no state
        // broadcast is expected and the user is sent to support.
        if (mBluetoothAdapter.isEnabled()) {
            if (!mBluetoothAdapter.disable()) {
                goToSupport();
            }
        } else {
            if (!mBluetoothAdapter.enable()) {
                goToSupport();
            }
        }
    }

    /**
     * Guards register and unregister so each runs once per pairing, because Android throws when
     * unregistering a receiver that is not registered.
     */
    private boolean mReceiverRegistered;
    private final BroadcastReceiver mBluetoothReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE,
                        BluetoothAdapter.ERROR);
                // Trace: if the adapter is on, the tap disables it, STATE_OFF enables it again,
                // and STATE_ON ends the reset and starts the sync. If the adapter is off, the tap
                // enables it and only STATE_ON matters. Transitional states fall to default.
                switch (state) {
                case BluetoothAdapter.STATE_ON:
                    onResettingEnd();
                    startSync();
                    UserEventManager.sharedInstance().logEvent("m_evlaria_event_tsg_reset_bluetooth_try");
                    break;
                case BluetoothAdapter.STATE_OFF:
                    // There is no break here, so control falls into the empty default case.
                    if (!mBluetoothAdapter.enable()) {
                        goToSupport();
                    }
                default:
                    break;
                }
            }
        }
    };

    private void registerBluetoothReceiver() {
        if (!mReceiverRegistered) {
            IntentFilter filter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            getActivity().registerReceiver(mBluetoothReceiver, filter);
            mReceiverRegistered = true;
        }
    }

    private void unregisterBluetoothReceiver() {
        if (mReceiverRegistered) {
            getActivity().unregisterReceiver(mBluetoothReceiver);
            mReceiverRegistered = false;
        }
    }

    @Override
    protected String getEventOnYes() {
        return "m_evlaria_event_tsg_helpful_reset_bluetooth";
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Covers the fragment going away mid-reset while the receiver is still registered.
        unregisterBluetoothReceiver();
    }
}

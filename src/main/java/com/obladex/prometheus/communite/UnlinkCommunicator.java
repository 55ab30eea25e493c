/*
 * Unlinks a device through a chain of states picked in onStart. With no device it clears
 * standalone mode on the server; a Pebble device goes straight to unsetting; any other device is
 * first synced through CommunicateManager, and when that fails the user is asked whether to go on
 * without its data. Unsetting the current device retries its request on a network error before it
 * reports a network error and stops, while the standalone removal stops at its first error. On
 * success, either path saves the change locally and tells DeviceManager of the unlink and the
 * removal. The states that show a blocking progress dismiss it in onExit.
 */
package com.obladex.prometheus.communite;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometersRequest;
import com.obladex.prometheus.api.request.profile.ProfileRequest;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;

import java.util.LinkedHashMap;

/**
 * Removes the current device: its data is saved first (the user may go on when that fails), then
 * it is unset as current on the server. Started with no device, it leaves standalone mode
 * instead.
 */
public class UnlinkCommunicator extends Communicator<State, UnlinkCommunicator.UnlinkSession> {

    /**
     * The device being unlinked, set once in onStart; null means standalone mode is being removed.
     */
    static class UnlinkSession extends Session<State> {
        Device device;

        UnlinkSession(CommunicateMode mode) {
            super(mode);
        }
    }

    public UnlinkCommunicator(Context context) {
        super(context);
    }

    @Override
    protected UnlinkSession createSession(Object... params) {
        // The mode is always UNLINK; the device argument is read later, in onStart.
        return new UnlinkSession(CommunicateMode.UNLINK);
    }

    @Override
    protected boolean onStart(Object... params) {
        // The first argument must be a Device or null; any other type makes the cast throw
        // ClassCastException.
        mCurrentSession.device = params.length > 0 ? (Device) params[0] : null;
        if (mCurrentSession.device == null) {
            gotoState(new RemovingStandaloneState());
        } else if (mCurrentSession.device.getPedometer().isPebbleDevice()) {
            gotoState(new UnsetCurrentDeviceState());
        } else {
            gotoState(new SyncingDeviceState());
        }
        return true;
    }

    /**
     * Only valid while the session has a device, so only states reached with a device call it.
     */
    private String getDeviceName() {
        return PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession.device.getPedometer());
    }

    class SyncingDeviceState extends NeverTimeoutState implements CommunicationResultCallback {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(String.format(getContext().getString(R.string.alert_saving_data_and_unlink),
                    getDeviceName()));
            // The save is started from a posted Runnable, so it begins after this state's entry
            // has finished and this state can receive onResult.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    log("Start to sync device");
                    CommunicateManager.getInstance().startSaveData(mCurrentSession.device, SyncingDeviceState.this);
                }
            });
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }

        @Override
        public void onResult(int failureCode) {
            log("Sync device " + (failureCode == FailureCode.SUCCESS ? "success" : "failed"));
            if (failureCode == FailureCode.SUCCESS) {
                gotoState(new UnsetCurrentDeviceState());
            } else {
                // The code stays on the session even if the user then chooses to go on, so a
                // completed unlink can still carry SYNCING_OLD_DEVICE_FAILED.
                mCurrentSession.addFailureCode(FailureCode.SYNCING_OLD_DEVICE_FAILED);
                gotoState(new ConfirmingIgnoreDeviceState());
            }
        }
    }

    class ConfirmingIgnoreDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // Positive unsets the device without its data being saved; negative stops with
            // USER_CANCELED and leaves the device linked.
            mUserInput.confirm(getContext().getString(R.string.alert_oops),
                    String.format(getContext().getString(R.string.alert_cant_find_current_device), getDeviceName()),
                    new UserInput.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            log("User confirm: ignore");
                            gotoState(new UnsetCurrentDeviceState());
                        }

                        @Override
                        public void onNegative() {
                            log("User confirm: not ignore");
                            stop(FailureCode.USER_CANCELED);
                        }
                    });
            return true;
        }
    }

    class UnsetCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(getContext().getString(R.string.loading_message));
            unsetCurrentDevice();
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }

        @Override
        protected int getMaxRetries() {
            // Two retries allow three requests in all. Traced through retryOrFatal: after the
            // first failure the retry count goes 0 to 1, after the second 1 to 2, and after the
            // third 2 is not below 2, so onFatal runs.
            return 2;
        }

        @Override
        protected void onRetry() {
            // The request is sent again without re-entering the state, so the blocking progress
            // shown in onEnter stays up.
            unsetCurrentDevice();
        }

        @Override
        protected void onFatal(int failureCode) {
            // The code passed in here is the NETWORK_ERROR given to retryOrFatal.
            DeviceManager.getInstance().notifyDeviceStateChange(DeviceManager.DEVICE_STATE_CHANGE_NETWORK_ERROR);
            stop(failureCode);
        }

        private void unsetCurrentDevice() {
            APIClient.DeviceApi.unsetCurrentDevice(new RequestListener<PedometersRequest>() {
                @Override
                public void onResponse(PedometersRequest request) {
                    log("Unset current device success");
                    // The local pedometer is marked not current only after the server has accepted
                    // the unset.
                    Pedometer pedometer = mCurrentSession.device.getPedometer();
                    pedometer.setCurrent(false);
                    PedometerService.getInstance().saveOrUpdateDevice(pedometer);
                    DeviceManager.getInstance().notifyDeviceStateChange(DeviceManager.DEVICE_STATE_CHANGE_UNLINK_CURRENT_DEVICE);
                    DeviceManager.getInstance().notifyDeviceRemoved(mCurrentSession.device);
                    stop(FailureCode.SUCCESS);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    retryOrFatal(FailureCode.NETWORK_ERROR);
                }
            });
        }
    }

    class RemovingStandaloneState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(getContext().getString(R.string.loading_message));
            LinkedHashMap<String, Object> changedValues = new LinkedHashMap<>();
            // The only field sent in this profile update.
            changedValues.put("deviceStatus", 0);
            ProfileService.getInstance().putChangedValueToServer(new RequestListener<ProfileRequest>() {
                @Override
                public void onResponse(ProfileRequest profileRequest) {
                    log("Standalone mode removed");
                    Profile profile = ProfileService.getInstance().getCurrentProfile();
                    // The local profile is changed only after the server accepts, and takes the
                    // server's updatedAt.
                    profile.removeStandalone();
                    profile.setUpdatedAt(profileRequest.profile.getUpdatedAt());
                    ProfileService.getInstance().saveOrUpdate(profile);
                    DeviceManager.getInstance().notifyDeviceStateChange(DeviceManager.DEVICE_STATE_CHANGE_UNLINK_CURRENT_DEVICE);
                    // Null is passed because no device object exists in standalone mode.
                    DeviceManager.getInstance().notifyDeviceRemoved(null);
                    stop(FailureCode.SUCCESS);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    log("Update profile failed: " + volleyError.getMessage());
                    // Unlike the device unset, this request is not retried.
                    stop(FailureCode.NETWORK_ERROR);
                }
            }, changedValues);
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }
    }
}

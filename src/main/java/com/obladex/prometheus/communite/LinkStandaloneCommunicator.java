/*
 * Links a standalone device to the user's profile as a chain of states that never time out. The
 * flow first updates the profile on the server, then checks for a current device. If there is one,
 * the user is asked whether to switch, and the old device's data is saved; Pebble devices skip the
 * save, and a failed save can be ignored with the user's consent. Finally the server is told to
 * unset the current device. The session fields carry the device and the user's choice between
 * states. Only the profile update can end the session with a failure code; every other ending,
 * including the user declining or the unset failing, stops with SUCCESS.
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

public class LinkStandaloneCommunicator extends Communicator<State, LinkStandaloneCommunicator.LinkStandaloneSession> {

    /**
     * currentDevice is set only when a current device exists, and the confirm, sync and unset
     * states read it. Those states must therefore run only after CheckingCurrentDeviceState has
     * set it.
     */
    static class LinkStandaloneSession extends Session<State> {

        public boolean linkAsCurrent;
        public Device currentDevice;

        public LinkStandaloneSession(CommunicateMode communicateMode) {
            super(communicateMode);
        }

    }

    public LinkStandaloneCommunicator(Context context) {
        super(context);
    }

    @Override
    protected LinkStandaloneSession createSession(Object... params) {
        // params are ignored; every run uses STANDALONE_LINK mode.
        return new LinkStandaloneSession(CommunicateMode.STANDALONE_LINK);
    }

    @Override
    protected boolean onStart(Object... params) {
        // Always reports the flow as started; any failure comes back later through stop.
        gotoState(new UpdatingProfileState());
        return true;
    }

    class UpdatingProfileState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // The blocking progress shown here is dismissed in onExit, which stop calls on the
            // current state.
            mUserInput.showBlockingProgress(getContext().getString(R.string.loading_message));
            updateProfile();
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }

        /**
         * Gives this state a retry limit of 2, with onRetry repeating the same profile request.
         */
        @Override
        protected int getMaxRetries() {
            return 2;
        }

        @Override
        protected void onRetry() {
            updateProfile();
        }

        @Override
        protected void onFatal(int failureCode) {
            // Ends the whole session with the failure code it is given, such as NETWORK_ERROR,
            // which then reaches the result callback.
            stop(failureCode);
        }

        private void updateProfile() {
            // Captured once, in seconds, so the value sent to the server and the value saved
            // locally after success are the same.
            final int standaloneLastSyncTime = (int) (System.currentTimeMillis() / 1000);
            LinkedHashMap<String, Object> changedValues = new LinkedHashMap<>();
            changedValues.put("deviceStatus", 1);
            changedValues.put("standaloneLastSyncTime", standaloneLastSyncTime);
            ProfileService.getInstance().putChangedValueToServer(new RequestListener<ProfileRequest>() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    log("Update profile failed: " + volleyError.getMessage());
                    retryOrFatal(FailureCode.NETWORK_ERROR);
                }

                @Override
                public void onResponse(ProfileRequest profileRequest) {
                    log("Update profile success");
                    // Local profile changes are applied only after the server accepts them, and
                    // updatedAt is taken from the server's response.
                    Profile profile = ProfileService.getInstance().getCurrentProfile();
                    profile.addStandalone();
                    profile.setStandaloneLastSyncTime(standaloneLastSyncTime);
                    profile.setUpdatedAt(profileRequest.profile.getUpdatedAt());
                    ProfileService.getInstance().saveOrUpdate(profile);
                    gotoState(new CheckingCurrentDeviceState());
                }
            }, changedValues);
        }
    }

    class CheckingCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // Deferred with post so it runs after the current gotoState has returned and armed its
            // timer, rather than nesting a stop or a new transition inside onEnter.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkCurrentDevice();
                }
            });
            return true;
        }

        private void checkCurrentDevice() {
            Device device = DeviceManager.getInstance().getCurrentDevice();
            // A missing device, or one whose pedometer is not current and present on the server,
            // counts as no current device, and the link ends with SUCCESS without asking the user.
            if (device == null || !device.getPedometer().isCurrentAndExistsInServer()) {
                log("No current device");
                DeviceManager.getInstance().notifyDeviceAdded(null);
                stop(FailureCode.SUCCESS);
            } else {
                log("Has current device, need confirming");
                mCurrentSession.currentDevice = device;
                gotoState(new ConfirmingSwitchDeviceState());
            }
        }
    }

    class ConfirmingSwitchDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            String template = getContext().getString(R.string.alert_use_as_current);
            // The dialog text names the current device through the template; only onPositive goes
            // on with the switch.
            mUserInput.confirm(getContext().getString(R.string.alert_title_warn),
                    String.format(template, PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession.currentDevice.getPedometer())), new UserInput.ConfirmCallback() {
                @Override
                public void onPositive() {
                    log("User confirm: switch device");
                    mCurrentSession.linkAsCurrent = true;
                    // Pebble devices skip saving data and go straight to unsetting the current
                    // device.
                    if (mCurrentSession.currentDevice.getPedometer().isPebbleDevice()) {
                        gotoState(new UnsetCurrentDeviceState());
                    } else {
                        gotoState(new SyncingCurrentDeviceState());
                    }
                }

                @Override
                public void onNegative() {
                    log("User confirm: don't switch device");
                    stop(FailureCode.SUCCESS);
                }
            });
            return true;
        }
    }

    /**
     * Acts as its own callback for the save started through CommunicateManager. Any result other
     * than SUCCESS leads to the ignore-or-cancel prompt rather than ending the session.
     */
    class SyncingCurrentDeviceState extends NeverTimeoutState implements CommunicationResultCallback {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(String.format(getContext().getString(R.string.alert_saving_data_and_unlink), PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession.currentDevice.getPedometer())));
            // Posted so the save starts after this state's entry and timer setup have finished.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    syncCurrentDevice();
                }
            });
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }

        private void syncCurrentDevice() {
            log("Start to sync current device");
            CommunicateManager.getInstance().startSaveData(mCurrentSession.currentDevice, this);
        }

        @Override
        public void onResult(int failureCode) {
            boolean success = failureCode == FailureCode.SUCCESS;
            log("Sync current device " + (success ? "success" : "failed"));
            if (success) {
                gotoState(new UnsetCurrentDeviceState());
            } else {
                gotoState(new ConfirmingIgnoreCurrentDeviceState());
            }
        }
    }

    class ConfirmingIgnoreCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // Choosing to ignore gives up the unsaved data and still unsets the device; declining
            // ends with SUCCESS and leaves the current device as it is.
            mUserInput.confirm(getContext().getString(R.string.alert_oops),
                    String.format(getContext().getString(R.string.alert_cant_find_current_device), PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession.currentDevice.getPedometer())),
                    new UserInput.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            log("User confirm: ignore");
                            gotoState(new UnsetCurrentDeviceState());
                        }

                        @Override
                        public void onNegative() {
                            log("User confirm: not ignore");
                            stop(FailureCode.SUCCESS);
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
            return 2;
        }

        @Override
        protected void onRetry() {
            unsetCurrentDevice();
        }

        /**
         * Unlike the profile step, a final failure here still ends with SUCCESS, so the result
         * callback reports success.
         */
        @Override
        protected void onFatal(int failureCode) {
            log("Unset current device failed");
            stop(FailureCode.SUCCESS);
        }

        private void unsetCurrentDevice() {
            APIClient.DeviceApi.unsetCurrentDevice(new RequestListener<PedometersRequest>() {
                @Override
                public void onResponse(PedometersRequest response) {
                    log("Unset current device success");
                    // Mirrors the server change locally: the old pedometer is marked as not
                    // current and saved before listeners are told that the current device switched
                    // to null.
                    Pedometer oldPedometer = mCurrentSession.currentDevice.getPedometer();
                    oldPedometer.setCurrent(false);
                    PedometerService.getInstance().saveOrUpdateDevice(oldPedometer);
                    DeviceManager.getInstance().notifyDeviceStateChange(1);
                    DeviceManager.getInstance().notifyDeviceSwitched(mCurrentSession.currentDevice, null);
                    stop(FailureCode.SUCCESS);
                }

                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    retryOrFatal(FailureCode.NETWORK_ERROR);
                }
            });
        }
    }
}

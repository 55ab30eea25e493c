/*
 * Gives up the current device so the account falls back to standalone use. It takes no arguments.
 * If a real current device exists, the user must confirm, and its data is saved unless it is a
 * Pebble. The server is then asked to unset the current device before the local record and
 * DeviceManager listeners are updated. With no real current device it reports an addition of null
 * and ends at once with code 0.
 */
package com.obladex.prometheus.communite;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometersRequest;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.PedometerService;

public class ActivateStandaloneCommunicator extends Communicator<State, ActivateStandaloneCommunicator
        .ActivateSession> {
    public ActivateStandaloneCommunicator(Context context) {
        super(context);
    }

    @Override
    protected ActivateSession createSession(Object... args) {
        return new ActivateSession(CommunicateMode.ACTIVATE);
    }

    /**
     * args are ignored; the device to give up is taken from DeviceManager in the first state.
     */
    @Override
    protected boolean onStart(Object... args) {
        gotoState(new CheckingCurrentDeviceState());
        return true;
    }

    static class ActivateSession extends Session<State> {
        /**
         * The device being given up. It is set before ConfirmingSwitchDeviceState, and every later
         * state is reached only through that state, so they read it without a null check.
         */
        public Device switchFrom;

        public ActivateSession(CommunicateMode mode) {
            super(mode);
        }
    }

    class CheckingCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // The check is posted to the handler, so gotoState is not called from inside onEnter.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    checkCurrentDevice();
                }
            });
            return true;
        }

        void checkCurrentDevice() {
            Device currentDevice = DeviceManager.getInstance().getCurrentDevice();
            boolean hasRealDevice = currentDevice != null && currentDevice.getPedometer()
                    .isCurrentAndExistsInServer();
            // Example: a current record that is only local gives hasRealDevice false and ends the
            // run without asking the user.
            if (hasRealDevice) {
                log("Has current device, need confirming");
                mCurrentSession.switchFrom = currentDevice;
                gotoState(new ConfirmingSwitchDeviceState());
            } else {
                log("No current device, it is impossible");
                // With nothing to unset, listeners are told of a null device being added, and the
                // run succeeds with code 0 without any server call.
                DeviceManager.getInstance().notifyDeviceAdded(null);
                stop(0);
            }
        }
    }

    class ConfirmingSwitchDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            String messageFormat = getContext().getString(R.string.alert_use_as_current);
            String message = String.format(messageFormat, PrometheusUtils.getCurrentDeviceName
                    (getContext(), mCurrentSession.switchFrom.getPedometer()));
            mUserInput.confirm(getContext().getString(R.string.alert_title_warn), message, new
                    UserInput.ConfirmCallback() {
                @Override
                public void onPositive() {
                    log("User confirm: switch device");
                    // A Pebble skips saving data and goes straight to unsetting.
                    if (mCurrentSession.switchFrom.getPedometer().isPebbleDevice()) {
                        gotoState(new UnsetCurrentDeviceState());
                    } else {
                        gotoState(new SyncingCurrentDeviceState());
                    }
                }

                @Override
                public void onNegative() {
                    log("User confirm: don't switch device");
                    stop(2);
                }
            });
            return true;
        }
    }

    class SyncingCurrentDeviceState extends NeverTimeoutState implements
            CommunicationResultCallback {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(String.format(getContext().getString(R.string
                            .alert_saving_data_and_unlink), PrometheusUtils.getCurrentDeviceName
                            (getContext(),mCurrentSession.switchFrom.getPedometer())));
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
            CommunicateManager.getInstance().startSaveData(mCurrentSession.switchFrom, this);
        }

        @Override
        public void onResult(int code) {
            final boolean success = (code == 0);
            log("Sync current device " + (success ? "success" : "failed"));
            if (success) {
                gotoState(new UnsetCurrentDeviceState());
            } else {
                // switchFrom is never null in this communicator, so a failed save is always
                // recorded as 603.
                mCurrentSession.addFailureCode(603);
                gotoState(new ConfirmingIgnoreCurrentDeviceState());
            }
        }
    }

    class ConfirmingIgnoreCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            mUserInput.confirm(getContext().getString(R.string.alert_oops), String.format
                    (getContext().getString(R.string.alert_cant_find_current_device),
                            PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession
                                    .switchFrom.getPedometer())), new UserInput.ConfirmCallback() {
                @Override
                public void onPositive() {
                    log("User confirm: ignore");
                    gotoState(new UnsetCurrentDeviceState());
                }

                @Override
                public void onNegative() {
                    log("User confirm: not ignore");
                    stop(2);
                }
            });
            return true;
        }
    }

    /**
     * Clears the current device on the server behind a blocking progress dialog, resending the
     * request on errors.
     */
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

        /**
         * Retry limit for this state, used by the inherited retry handling that retryOrFatal
         * drives.
         */
        @Override
        protected int getMaxRetries() {
            return 2;
        }

        @Override
        protected void onRetry() {
            unsetCurrentDevice();
        }

        @Override
        protected void onFatal(int code) {
            log("Unset current device failed");
            stop(code);
        }

        private void unsetCurrentDevice() {
            APIClient.DeviceApi.unsetCurrentDevice(new RequestListener<PedometersRequest>() {
                @Override
                public void onResponse(PedometersRequest request) {
                    log("Unset current device success");
                    // The old pedometer is marked not current and saved, then listeners get a
                    // state change and a switch from the old device to null, meaning no device.
                    Pedometer pedometer = mCurrentSession.switchFrom.getPedometer();
                    pedometer.setCurrent(false);
                    PedometerService.getInstance().saveOrUpdateDevice(pedometer);
                    DeviceManager.getInstance().notifyDeviceStateChange(1);
                    DeviceManager.getInstance().notifyDeviceSwitched(
                            mCurrentSession.switchFrom, null);
                    stop(0);
                }

                @Override
                public void onErrorResponse(VolleyError error) {
                    retryOrFatal(501);
                }
            });
        }
    }
}

/*
 * Makes a chosen device the current device through a chain of states. start(Device) stores the
 * target and checks whether an old current device or standalone data exists. If so, the user must
 * confirm, and the old data is first saved through CommunicateManager unless the old device is a
 * Pebble. SettingAsCurrentState then asks the server to switch, updates the local pedometer
 * records, carries the sync times over and notifies DeviceManager. Runs end with stop(0) on
 * success, 2 when the user declines and 501 when the server call fails.
 */
package com.obladex.prometheus.communite;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;

public class ActivateCommunicator extends Communicator<State, ActivateCommunicator.ActivateSession> {
    public ActivateCommunicator(Context context) {
        super(context);
    }

    /**
     * Every run is tagged ACTIVATE, and args are ignored here; the target device is read in
     * onStart.
     */
    @Override
    protected ActivateSession createSession(Object... args) {
        return new ActivateSession(CommunicateMode.ACTIVATE);
    }

    @Override
    protected boolean onStart(Object... args) {
        // The target must be the first argument; any other input throws instead of starting a run
        // with no target.
        if (args.length == 0 || !(args[0] instanceof Device)) {
            throw new RuntimeException("Please specify a device using start(Device).");
        }
        // switchTo is stored before the first state is entered, because every later state reads it
        // from the session.
        mCurrentSession.switchTo = (Device) args[0];
        gotoState(new CheckingCurrentDeviceState());
        return true;
    }
    /**
     * Per-run data: switchTo is the device being activated, and switchFrom is the device being
     * replaced, which stays null when there is no real current device, including the
     * standalone-only case.
     */
    static class ActivateSession extends Session<State> {
        public Device switchFrom;
        public Device switchTo;
        public ActivateSession(CommunicateMode mode) {
            super(mode);
        }
    }
    class CheckingCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // The check is posted to the handler, so gotoState is not called from inside onEnter
            // itself.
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
            // Only a device that is current and exists on the server counts as real; a current
            // record that is only local is treated as no device.
            boolean hasRealDevice = currentDevice != null &&
                    currentDevice.getPedometer().isCurrentAndExistsInServer();
            // Standalone data alone also needs confirming: hasRealDevice false with hasStandalone
            // true still leads to ConfirmingSwitchDeviceState, but leaves switchFrom null.
            final boolean needConfirm = hasRealDevice ||
                    ProfileService.getInstance().getCurrentProfile().hasStandalone();
            if (!needConfirm) {
                // No old device need to be considered, so do the activation immediately.
                log("No current device, just activate as current");
                gotoState(new SettingAsCurrentState());
            } else {
                // We have old device or standalone mode, need user to confirm.
                log("Has current device or in standalone mode, need confirming");
                if (hasRealDevice) {
                    mCurrentSession.switchFrom = currentDevice;
                }
                gotoState(new ConfirmingSwitchDeviceState());
            }
        }
    }
    class ConfirmingSwitchDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            // The name comes from getCurrentDeviceName with the old pedometer, or with null in the
            // standalone-only case.
            String messageFormat = getContext().getString(R.string.alert_use_as_current);
            String message = String.format(messageFormat,
                    PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession.switchFrom != null ?
                            mCurrentSession.switchFrom.getPedometer() : null));
            mUserInput.confirm(getContext().getString(R.string.alert_title_warn), message, new
                    UserInput.ConfirmCallback() {
                @Override
                public void onPositive() {
                    log("User confirm: switch device");
                    // A Pebble as old device skips the save step; a null switchFrom (standalone
                    // only) does go through SyncingCurrentDeviceState.
                    if(mCurrentSession.switchFrom != null && mCurrentSession.switchFrom.getPedometer().isPebbleDevice()) {
                        gotoState(new SettingAsCurrentState());
                    }else {
                        gotoState(new SyncingCurrentDeviceState());
                    }
                }

                @Override
                public void onNegative() {
                    log("User confirm: don't switch device");
                    // 2 is the stop code used wherever the user declines.
                    stop(2);
                }
            });
            return true;
        }
    }
    /**
     * Saves the old data before the switch; the state passes itself as the result callback, so
     * CommunicateManager reports back through onResult.
     */
    class SyncingCurrentDeviceState extends NeverTimeoutState implements CommunicationResultCallback {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(String.format(getContext().getString(R.string
                            .alert_saving_data_and_unlink),
                    PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession.switchFrom !=
                            null ? mCurrentSession.switchFrom.getPedometer() : null)));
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
            // The progress shown in onEnter is dismissed on exit, whichever state comes next.
            mUserInput.dismissBlockingProgress();
        }

        private void syncCurrentDevice() {
            log("Start to sync current device");
            // switchFrom may be null here in the standalone-only case and is passed on as it is.
            CommunicateManager.getInstance().startSaveData(mCurrentSession.switchFrom, this);
        }

        @Override
        public void onResult(int code) {
            // Only code 0 counts as success; any other value records a failure code and asks the
            // user whether to go on without the saved data.
            final boolean success = (code == 0);
            log("Sync current device " + (success ? "success" : "failed"));
            if (success) {
                gotoState(new SettingAsCurrentState());
            } else {
                mCurrentSession.addFailureCode(getFailureCode());
                gotoState(new ConfirmingIgnoreCurrentDeviceState());
            }
        }

        private int getFailureCode() {
            // With no old device the failed save came from the standalone-only path and gets 604;
            // a real old device gets 603.
            return mCurrentSession.switchFrom == null ? 604 : 603;
        }
    }
    /**
     * Reached only after a failed save: positive activates anyway, negative ends the run with 2.
     */
    class ConfirmingIgnoreCurrentDeviceState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            mUserInput.confirm(getContext().getString(R.string.alert_oops), String.format
                    (getContext().getString(R.string.alert_cant_find_current_device),
                            PrometheusUtils.getCurrentDeviceName(getContext(), mCurrentSession
                                    .switchFrom != null ? mCurrentSession.switchFrom
                                    .getPedometer() : null)),
                    new UserInput.ConfirmCallback() {
                        @Override
                        public void onPositive() {
                            log("User confirm: ignore");
                            gotoState(new SettingAsCurrentState());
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
    class SettingAsCurrentState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            mUserInput.showBlockingProgress(getContext().getString(R.string.loading_message));
            log("Set candidate device as current");
            try {
                // Building the request can throw JSONException, which ends the run with the same
                // 501 code as a server error.
                PedometerService.getInstance().changeCurrentDeviceToServer(mCurrentSession
                        .switchTo.getPedometer(), new RequestListener<DevicesRequest>() {
                    @Override
                    public void onResponse(DevicesRequest request) {
                        log("Set current device success");
                        Pedometer pedometer = mCurrentSession.switchTo.getPedometer();
                        pedometer.setCurrent(true);
                        Pedometer oldPedometer = (mCurrentSession.switchFrom != null) ?
                                mCurrentSession.switchFrom.getPedometer() : null;
                        // The new device inherits the sync times, from the old pedometer when
                        // there is one, else from the profile's standalone last sync time, which
                        // is used for both fields; with neither, the new pedometer keeps its own
                        // values.
                        if (oldPedometer != null) {
                            oldPedometer.setCurrent(false);
                            // The old record is saved as not current before the new one is saved
                            // as current.
                            PedometerService.getInstance().saveOrUpdateDevice(oldPedometer);
                            pedometer.setLastSuccessfulSyncedTime(oldPedometer
                                    .getLastSuccessfulSyncedTime());
                            pedometer.setLastSyncedTime(oldPedometer.getLastSyncedTime());
                        } else if (ProfileService.getInstance().getCurrentProfile()
                                .hasStandalone()) {
                            int lastSyncedTime = ProfileService.getInstance().getCurrentProfile()
                                    .getStandaloneLastSyncTime();
                            pedometer.setLastSuccessfulSyncedTime(lastSyncedTime);
                            pedometer.setLastSyncedTime(lastSyncedTime);
                        }
                        PedometerService.getInstance().saveOrUpdateDevice(pedometer);

                        // make sure data changes pushed to server.
                        Map<String, Object> changeValues = new LinkedHashMap<String, Object>();
                        changeValues.put("serverId", pedometer.getServerId());
                        changeValues.put("lastSyncedTime", pedometer.getLastSyncedTime());
                        changeValues.put("lastSuccessfulSyncedTime", pedometer.getLastSuccessfulSyncedTime());
                        changeValues.put("updatedAt", pedometer.getUpdatedAt());
                        // This request has empty callbacks, so its outcome never changes the run's
                        // result, which stops with 0 either way.
                        PedometerService.getInstance().updateDeviceToServer(new RequestListener<PedometerRequest>() {
                            @Override
                            public void onResponse(PedometerRequest request) {

                            }

                            @Override
                            public void onErrorResponse(VolleyError error) {

                            }
                        }, changeValues);

                        DeviceManager deviceManager = DeviceManager.getInstance();
                        // Listeners get a state change first, then a switch from the old Device to
                        // the new one, or an addition when there was no old pedometer, as in the
                        // standalone case.
                        deviceManager.notifyDeviceStateChange(1);
                        final Device newDevice = deviceManager.getDevice(pedometer);
                        if (oldPedometer != null) {
                            deviceManager.notifyDeviceSwitched(deviceManager.getDevice
                                    (oldPedometer), newDevice);
                        } else {
                            deviceManager.notifyDeviceAdded(newDevice);
                        }
                        stop(0);
                    }

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        log("Set current device failed " + PrometheusUtils.parsingVolleyError(error));
                        // 501 marks a failed server request throughout this communicator.
                        stop(501);
                    }
                });
            } catch (JSONException e) {
                stop(501);
            }
            return true;
        }

        @Override
        public void onExit() {
            mUserInput.dismissBlockingProgress();
        }
    }
}

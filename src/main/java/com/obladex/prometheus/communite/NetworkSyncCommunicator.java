/*
 * onStart takes the device from the first start parameter, or uses null when none is given, and
 * moves to LoadingDataState. Entering that state starts the upload of all local data, then loads
 * today's data from the server. On success the device's pedometer gets both sync times set to the
 * same current second and is saved, and the session stops as successful. On failure it stops with
 * NETWORK_ERROR, and the sync times are not touched.
 */
package com.obladex.prometheus.communite;

import android.content.Context;

import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.SyncDataUploader;

/**
 * Syncs through the cloud instead of Bluetooth, for devices that upload their own data (Pebble)
 * and for accounts without a device: local data goes up, then today's data is loaded from the
 * server. Started with the device, or null.
 */
public class NetworkSyncCommunicator extends Communicator<State, NetworkSyncCommunicator.NetworkSyncSession> {

    /**
     * Holds the device for the run; null when the account has no device.
     */
    static class NetworkSyncSession extends Session<State> {
        Device device;

        NetworkSyncSession(CommunicateMode mode) {
            super(mode);
        }
    }

    public NetworkSyncCommunicator(Context context) {
        super(context);
    }

    @Override
    protected NetworkSyncSession createSession(Object... params) {
        return new NetworkSyncSession(CommunicateMode.NETWORK_SYNC);
    }

    @Override
    protected boolean onStart(Object... params) {
        // Missing parameters are allowed and give a null device; a non-Device first parameter
        // throws ClassCastException.
        mCurrentSession.device = params.length > 0 ? (Device) params[0] : null;
        gotoState(new LoadingDataState());
        return true;
    }

    /**
     * Never times out, so the run ends only through one of the two load callbacks.
     */
    class LoadingDataState extends NeverTimeoutState {
        @Override
        public boolean onEnter() {
            SyncDataUploader.getInstance().startUploadAllData();
            // The true flag is passed through to the loader unchanged.
            HomeDataLoader.getInstance().loadDataFromToday(true, new GetListener<HomeDataLoader.HomeData>() {
                @Override
                public void onSuccess(HomeDataLoader.HomeData data) {
                    log("Data loaded from server");
                    if (mCurrentSession.device != null) {
                        Pedometer pedometer = mCurrentSession.device.getPedometer();
                        // One timestamp serves both fields, so the last sync and the last
                        // successful sync are equal after this.
                        long now = DateUtil.getCurrentTimeInSeconds();
                        pedometer.setLastSyncedTime(now);
                        pedometer.setLastSuccessfulSyncedTime(now);
                        pedometer.saveOrUpdate();
                    }
                    stop(FailureCode.SUCCESS);
                }

                @Override
                public void onFailed(String errStr) {
                    log("Load data failed: " + errStr);
                    stop(FailureCode.NETWORK_ERROR);
                }
            });
            return true;
        }
    }
}

/*
 * Runs a state machine that links to one device, matched by serial number, and brings it to a
 * subclass-chosen state. `start(Device)` enters `CheckingConnectionState`, which reuses the
 * adapter's current link when its serial number matches. Otherwise `FindingDeviceState` scans for
 * up to 20 s, then `ConnectingState` connects within 45 s. Once connected, any leftover streaming
 * is interrupted. An optional connection animation is then played and stopped before
 * `getStateAfterConnected()` takes over. When the session stops while a streaming-capable device
 * is still connected, `StreamingState` keeps the link open: `isStreaming` then makes `onPostStop`
 * skip teardown and makes `isBusy` report false.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;
import android.text.TextUtils;

import com.evlaria.ble.shine.ShineDevice;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.PedometerService;

public abstract class LinkedCommunicator<S extends LinkedCommunicator.LinkedSession>
        extends BleCommunicator<S> {
    /**
     * `isStreaming` is set only by `StreamingState.onEnter` and read by `onPostStop` and `isBusy`.
     */
    public static class LinkedSession extends BleSession {
        public boolean isStreaming;

        public LinkedSession(CommunicateMode mode) {
            super(mode);
        }
    }

    public LinkedCommunicator(Context context) {
        super(context);
    }

    @Override
    protected boolean onStart(Object... args) {
        // Requires a `Device` as the first argument; without one, the session cannot start.
        if (args.length == 0 || !(args[0] instanceof Device)) {
            throw new RuntimeException("Please specify a device using start(Device).");
        }
        mCurrentSession.setDevice((Device) args[0]);
        gotoState(new CheckingConnectionState());
        return true;
    }

    /**
     * A retry closes the profile and goes straight to scanning, skipping the connection-reuse
     * check.
     */
    @Override
    protected void onRetry(Object... args) {
        super.onRetry(args);
        closeShineProfile();
        gotoState(new FindingDeviceState());
    }

    @Override
    protected void onStop(int reason) {
        super.onStop(reason);
        // When the device supports streaming but the link has dropped, this only logs; no
        // reconnect is started here.
        if (mCurrentSession.getDevice().isStreamingSupported()) {
            if (mCurrentSession.isConnected()) {
                gotoState(new StreamingState());
            } else {
                log("Need streaming, try to reconnect");
            }
        }
    }

    @Override
    protected void onPostStop(int failureCode) {
        // Returning before `super.onPostStop` leaves the session and the BLE connection open.
        if (mCurrentSession.isStreaming) { // Keep the connection for streaming
            log("Session will be kept to receive user input");
            return;
        }
        super.onPostStop(failureCode);
        // On success the adapter stays connected, so the next start can reuse the link through
        // `CheckingConnectionState`; on any nonzero failure it is closed.
        if (failureCode != 0) {
            log("Close profile in failure case");
            mBleAdapter.close();
        }
    }

    @Override
    public boolean isBusy() {
        // A streaming session counts as not busy even when the base class reports busy.
        return super.isBusy() && !mCurrentSession.isStreaming;
    }

    /**
     * Copies the firmware revision to the initial revision before any later step, so both
     * revisions are available for the session log.
     */
    void onDeviceConnected() {
        mCurrentSession.getDevice().copyFirmwareRevisionToInitialRevision();
        if (shouldPlayAnimationAfterConnected()) {
            gotoState(new PlayingAnimationState());
        } else {
            onConnectedAnimationPlayed();
        }
    }

    /**
     * Subclasses return false to skip the play and stop animation states and go straight to
     * `getStateAfterConnected()`.
     */
    protected boolean shouldPlayAnimationAfterConnected() {
        return true;
    }

    private void onConnectedAnimationPlayed() {
        gotoState(getStateAfterConnected());
    }

    @Override
    protected boolean handleOnDeviceConnected() {
        // When the base rejects the event, it returns false without saving or downloading
        // anything.
        if (!super.handleOnDeviceConnected()) {
            return false;
        }

        Pedometer pedometer = mCurrentSession.getDevice().getPedometer();
        // Stores the adapter's firmware version on the pedometer and persists it, then requests
        // the latest firmware for the device's model.
        pedometer.setFirmwareRevisionString(mBleAdapter.getFirmwareVersion());
        PedometerService.getInstance().saveOrUpdateDevice(pedometer);
        String model = mCurrentSession.getDevice().getModelNumber();
        log("Start to check firmware for model " + model);
        APIClient.DeviceApi.downloadLatestFirmwareWithHandler(null, model);
        return true;
    }

    protected abstract BleState getStateAfterConnected();

    class CheckingConnectionState extends BleState {
        @Override
        public boolean onEnter() {
            // Posting to the front of the queue runs the check after `onEnter` returns, ahead of
            // other pending messages.
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    checkConnection();
                }
            });
            return true;
        }

        private void checkConnection() {
            boolean alreadyConnected = isAlreadyConnected();
            mCurrentSession.setConnected(alreadyConnected);
            // The reuse flag always equals the connected flag here and is logged as
            // "isConnectionReused".
            mCurrentSession.setConnectionReused(alreadyConnected);

            if (alreadyConnected) {
                log("Already connected, pretend connected by SDK");
                // With a reused link no SDK connect event arrives, so the connected handling is
                // invoked directly.
                LinkedCommunicator.this.handleOnDeviceConnected();
            } else {
                gotoState(new FindingDeviceState());
            }
        }

        private boolean isAlreadyConnected() {
            boolean ret = false;
            boolean connectedState = mBleAdapter.isConnected();
            if (connectedState) { // Find if it was connected
                log("Found connected device");
                ShineDevice device = mBleAdapter.getDevice();
                // When the adapter has no device, "" is compared against the wanted serial number.
                String sn = device == null ? "" : device.getSerialNumber();
                if (mCurrentSession.getDevice().getSerialNumber().equals(sn)) {
                    mCurrentSession.setSdkDevice(device);
                    log("Connected device is just what we need, reuse the connection");
                    ret = true;
                } else {
                    log("Connected device not match");
                }
            }
            return ret;
        }

        @Override
        public boolean handleOnDeviceConnected() {
            // A link left streaming from an earlier session must stop streaming before the
            // post-connect steps run.
            if (mBleAdapter.isStreaming()) {
                gotoState(new StoppingStreamingState());
            } else {
                onDeviceConnected();
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            gotoState(new FindingDeviceState());
            return true;
        }

        @Override
        public boolean handleTimeout() {
            // Returns false: this state does not handle its own timeout.
            return false;
        }
    }

    class FindingDeviceState extends BleState {
        @Override
        public boolean onEnter() {
            log("Finding..." + mCurrentSession.getDevice().getSerialNumber());
            // If scanning cannot start, `stop(15)` is posted rather than called, so it runs after
            // `onEnter` has returned.
            if (!mBleAdapter.startScanning()) {
                log("Start scanning failed");
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        stop(15);
                    }
                });
            }
            return true;
        }

        @Override
        public void onExit() {
            // Scanning is stopped on every exit from this state, whether the device was found or
            // the scan timed out.
            mBleAdapter.stopScanning();
        }

        @Override
        public int getTimeout() {
            return 20 * 1000;
        }

        @Override
        public boolean handleOnDeviceScanned(ShineDevice device, int rssi) {
            // Results with no device, an empty serial number or a different serial number are
            // ignored but still count as handled. Scanning continues until a match or until the 20
            // s timeout stops the session with 16.
            if ((device != null) && !TextUtils.isEmpty(device.getSerialNumber()) && device.getSerialNumber()
                        .equals(mCurrentSession.getDevice().getSerialNumber())) {
                log("Device found");
                mCurrentSession.setSdkDevice(device);
                gotoState(new ConnectingState());
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // Returns false: this state does not handle a disconnect.
            return false;
        }

        @Override
        public boolean handleTimeout() {
            stop(16);
            return true;
        }
    }

    class ConnectingState extends BleState {
        @Override
        public boolean onEnter() {
            mHandler.postAtFrontOfQueue(new Runnable() {
                @Override
                public void run() {
                    connect();
                }
            });
            return true;
        }

        private void connect() {
            ShineDevice device = mCurrentSession.getSdkDevice();
            log("Try to connect profile: sn=" + device.getSerialNumber() + ", mac="
                    + device.getAddress());
            // An immediate connect failure and a disconnect both stop with 31, and the timeout
            // stops with 39; both codes fall in the set `BleSession` refines with the connecting
            // failure code.
            if (!mBleAdapter.connectDevice(device, getContext())) {
                log("Connect failed immediately");
                stop(31);
            }
        }

        @Override
        public int getTimeout() {
            return 45 * 1000;
        }

        @Override
        public boolean handleOnDeviceConnected() {
            if (mBleAdapter.isStreaming()) {
                gotoState(new StoppingStreamingState());
            } else {
                onDeviceConnected();
            }
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(31);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(39);
            return true;
        }
    }

    class StoppingStreamingState extends BleState {
        @Override
        public boolean onEnter() {
            log("Stop streaming user input events");
            // The post-connect steps continue whether the stop-streaming completion reports true
            // or false, or after the 3 s timeout.
            mBleAdapter.interruptCurrentAction();
            return true;
        }

        @Override
        public int getTimeout() {
            return 3000;
        }

        @Override
        public boolean handleOnStopStreamingCompleted(boolean success) {
            onDeviceConnected();
            return true;
        }

        @Override
        public boolean handleTimeout() {
            onDeviceConnected();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect while streaming is being stopped restarts scanning instead of failing.
            gotoState(new FindingDeviceState());
            return true;
        }
    }

    class PlayingAnimationState extends BleState {
        @Override
        public boolean onEnter() {
            mBleAdapter.playAnimation();
            return true;
        }

        @Override
        public boolean handleOnPlayAnimationCompleted(boolean success) {
            // Only an animation that actually started needs stopping; a failed play goes directly
            // to the post-connect state.
            if (success) {
                gotoState(new StoppingAnimationState());
            } else {
                onConnectedAnimationPlayed();
            }

            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // A disconnect stops the session with 601, and the timeout stops it with 59.
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(59);
            return true;
        }
    }

    class StoppingAnimationState extends BleState {
        @Override
        public boolean onEnter() {
            // For devices whose animation stops by itself, no stop command is sent; completion is
            // simulated with a posted call.
            if (mCurrentSession.getDevice().canAnimationAutoStop()) {
                mHandler.postAtFrontOfQueue(new Runnable() {
                    @Override
                    public void run() {
                        log("Animation will stop by itself");
                        handleOnStopAnimationCompleted(true);
                    }
                });
            } else {
                mBleAdapter.stopAnimation();
            }
            return true;
        }

        @Override
        public boolean handleOnStopAnimationCompleted(boolean success) {
            onConnectedAnimationPlayed();
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(601);
            return true;
        }

        @Override
        public boolean handleTimeout() {
            stop(69);
            return true;
        }
    }

    class StreamingState extends BleState {
        @Override
        public boolean onEnter() {
            log("Start streaming user input events");
            // Set before streaming begins, so `onPostStop` and `isBusy` already see a streaming
            // session.
            mCurrentSession.isStreaming = true;
            mBleAdapter.startStreamingUserInputEvents(LinkedCommunicator.this);
            return true;
        }

        @Override
        public int getTimeout() {
            // The timeout is the largest `int` in milliseconds, and even a timeout is handled by
            // staying in this state.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleOnStartStreamingCompleted(boolean success) {
            return true;
        }

        @Override
        public boolean handleOnHeartbeatReceived() {
            return true;
        }

        @Override
        public boolean handleOnButtonEvent(int event) {
            // Each button event is handed to the device together with the adapter, and its result
            // is returned as the handled flag.
            return mCurrentSession.getDevice().handleStreamingUserEvent(mBleAdapter, event);
        }

        @Override
        public boolean handleOnPlayButtonAnimationCompleted(boolean success) {
            return true;
        }

        @Override
        public boolean handleOnStopStreamingCompleted(boolean success) {
            return true;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            // Returns false: a disconnect is not handled in this state.
            return false;
        }
    }
}

/*
 * Opens a COMMAND session that, once connected, parks in a step with no effective timeout and
 * forwards each public command straight to the adapter; the session ends only when the connection
 * is lost.
 */
package com.obladex.prometheus.communite.ble;

import android.content.Context;

import com.evlaria.ble.shine.ShineConnectionParameters;
import com.obladex.prometheus.communite.CommunicateMode;
import com.obladex.prometheus.communite.FailureCode;

/**
 * Keeps a connection to the device open and sends single commands on request. Every device event
 * goes to the given BleCallback first.
 */
public class CommandCommunicator extends LinkedCommunicator<LinkedCommunicator.LinkedSession> {

    public CommandCommunicator(Context context, BleCallback callback) {
        super(context);
        mBleCallback = callback;
    }

    @Override
    protected LinkedSession createSession(Object... params) {
        return new LinkedSession(CommunicateMode.COMMAND);
    }

    /**
     * False, so connecting does not play the animation, unlike ShowDeviceCommunicator, which keeps
     * the default.
     */
    @Override
    protected boolean shouldPlayAnimationAfterConnected() {
        return false;
    }

    @Override
    protected BleState getStateAfterConnected() {
        return new WaitingCommandState();
    }

    /**
     * Each command only starts an adapter call and returns; its completion arrives as a device
     * event, not as a return value.
     */
    public void playAnimation() {
        mBleAdapter.playAnimation();
    }

    public void stopAnimation() {
        mBleAdapter.stopAnimation();
    }

    public void getConfig() {
        mBleAdapter.startGettingDeviceConfiguration();
    }

    public void setConnectionParameters(float interval, int latency, int timeout) {
        mBleAdapter.startSettingConnectionParams(new ShineConnectionParameters(interval, latency, timeout));
    }

    class WaitingCommandState extends BleState {
        @Override
        public boolean onEnter() {
            log("Ready for commands");
            return true;
        }

        @Override
        public int getTimeout() {
            // Integer.MAX_VALUE as the timeout keeps the waiting step open, and handleTimeout
            // returns true without stopping if it ever fires.
            return Integer.MAX_VALUE;
        }

        @Override
        public boolean handleTimeout() {
            return true;
        }

        @Override
        public boolean handleOnDeviceDisconnected() {
            stop(FailureCode.UNEXPECTED_DISCONNECTION);
            return true;
        }
    }
}

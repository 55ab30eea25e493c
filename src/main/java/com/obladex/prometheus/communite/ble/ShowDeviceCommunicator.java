package com.obladex.prometheus.communite.ble;

import android.content.Context;

import com.obladex.prometheus.communite.CommunicateMode;

/**
 * Lights the tracker up so the user can find it: it connects, plays the animation that every
 * linked connect plays, and ends.
 */
public class ShowDeviceCommunicator extends LinkedCommunicator<LinkedCommunicator.LinkedSession> {

    public ShowDeviceCommunicator(Context context) {
        super(context);
    }

    @Override
    protected LinkedSession createSession(Object... params) {
        return new LinkedSession(CommunicateMode.SHOW_DEVICE);
    }

    @Override
    protected BleState getStateAfterConnected() {
        return new ShownState();
    }

    class ShownState extends BleState {
        @Override
        public boolean onEnter() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    stop(0);
                }
            });
            return true;
        }
    }
}

package com.obladex.prometheus.communite.ble;

import android.content.Context;

/**
 * A sync of type SYNC_TYPE_SET_CONFIG: the device's settings are written and any failure to write
 * them fails the session. Started with the device alone.
 */
public class SetConfigCommunicator extends SyncCommunicator {

    public SetConfigCommunicator(Context context) {
        super(context);
    }

    @Override
    protected SyncSession createSession(Object... params) {
        return super.createSession(params[0], SYNC_TYPE_SET_CONFIG);
    }
}

package com.obladex.prometheus.common.userevent;

import android.content.Context;

import com.obladex.prometheus.common.utils.MLog;

import java.util.HashMap;

/**
 * Reports events and user attributes. The analytics service is not part of this app, so they go
 * to the log.
 */
public class FlurryUserEventManager extends UserEventManager {

    private static final String TAG = "UserEvent";

    @Override
    protected void onInitialize(Context context) {
        MLog.d(TAG, "initialize");
    }

    @Override
    public void logEvent(String eventID) {
        MLog.i(TAG, eventID);
    }

    @Override
    public void logEvent(String eventID, HashMap<String, String> params) {
        MLog.i(TAG, eventID + " " + params);
    }

    @Override
    public void setUserID(String userId) {
        MLog.d(TAG, "user " + userId);
    }

    @Override
    public void setAge(int age) {
        MLog.d(TAG, "age " + age);
    }

    @Override
    public void setGender(byte gender) {
        MLog.d(TAG, "gender " + (char) gender);
    }
}

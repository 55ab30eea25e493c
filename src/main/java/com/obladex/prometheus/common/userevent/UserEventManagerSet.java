/*
 * Fans each call out to a fixed array of managers, in the order they were passed to the
 * constructor; with no managers every call does nothing. It holds no state of its own, so each
 * call reaches each manager exactly once.
 */
package com.obladex.prometheus.common.userevent;

import android.content.Context;

import java.util.HashMap;

/**
 * Hands every report to each of its managers.
 */
public class UserEventManagerSet extends UserEventManager {

    private final UserEventManager[] mManagers;

    public UserEventManagerSet(UserEventManager... managers) {
        // The array is kept as passed, so later changes to it change who receives calls.
        mManagers = managers;
    }

    @Override
    protected void onInitialize(Context context) {
        for (UserEventManager manager : mManagers) {
            // Each manager's own setup runs inside this set's initialization, in array order.
            manager.onInitialize(context);
        }
    }

    @Override
    public void onActivityResume() {
        for (UserEventManager manager : mManagers) {
            manager.onActivityResume();
        }
    }

    @Override
    public void onActivityPause() {
        for (UserEventManager manager : mManagers) {
            manager.onActivityPause();
        }
    }

    @Override
    public void logEvent(String eventID) {
        for (UserEventManager manager : mManagers) {
            manager.logEvent(eventID);
        }
    }

    @Override
    public void logEvent(String eventID, HashMap<String, String> params) {
        for (UserEventManager manager : mManagers) {
            manager.logEvent(eventID, params);
        }
    }

    @Override
    public void setUserID(String userId) {
        for (UserEventManager manager : mManagers) {
            manager.setUserID(userId);
        }
    }

    @Override
    public void setAge(int age) {
        for (UserEventManager manager : mManagers) {
            manager.setAge(age);
        }
    }

    @Override
    public void setGender(byte gender) {
        for (UserEventManager manager : mManagers) {
            manager.setGender(gender);
        }
    }
}

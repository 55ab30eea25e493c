/*
 * Lazily creates one shared UserManager and keeps whichever User was most recently passed in, null
 * included.
 */
package com.obladex.prometheus.service;

import com.obladex.prometheus.model.User;

/**
 * Holds the signed-in user as last saved.
 */
public class UserManager {
    private static UserManager sInstance;

    private User mCurrentUser;

    /**
     * Synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized UserManager sharedInstance() {
        if (sInstance == null) {
            sInstance = new UserManager();
        }
        return sInstance;
    }

    public void setCurrentUser(User user) {
        mCurrentUser = user;
    }
}

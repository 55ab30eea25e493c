package com.obladex.prometheus.service;

import android.app.Activity;

import com.obladex.prometheus.common.widget.Snackbar;

/**
 * Shows one snackbar at a time: a new one dismisses the one shown before.
 */
public class SnackBarManager {
    private static SnackBarManager sInstance;

    private Snackbar mCurrentSnackbar;

    public static synchronized SnackBarManager getInstance() {
        if (sInstance == null) {
            sInstance = new SnackBarManager();
        }
        return sInstance;
    }

    public void show(Snackbar snackbar, Activity activity) {
        if (mCurrentSnackbar != null) {
            mCurrentSnackbar.dismiss();
        }
        mCurrentSnackbar = snackbar;
        snackbar.show(activity);
    }
}

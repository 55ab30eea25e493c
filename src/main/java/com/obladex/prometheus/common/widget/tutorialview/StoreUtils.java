/*
 * Stores one boolean per tutorial id in a private preferences file. The id's decimal string is the
 * key, and unknown ids read as not shown.
 */
package com.obladex.prometheus.common.widget.tutorialview;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers which one-time tutorials the user has seen.
 */
class StoreUtils {

    private static final String PREF_NAME = "tutorial_shown";

    private final SharedPreferences mPreferences;

    StoreUtils(Context context) {
        mPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    boolean hasShown(int id) {
        return mPreferences.getBoolean(String.valueOf(id), false);
    }

    void storeShownId(int id) {
        // apply writes asynchronously, but later reads from this preferences object already see
        // the new value.
        mPreferences.edit().putBoolean(String.valueOf(id), true).apply();
    }
}

/*
 * inflateFromResource turns a preference XML resource into a PreferenceScreen using the
 * framework's own manager. bindPreferences then flattens that screen into one ordered list and
 * hands it to a PreferenceSnippet, which draws the rows in the given container. The divider and
 * category flags chosen at construction pass unchanged to that snippet.
 */
package com.obladex.prometheus.common.preference;

import android.app.Activity;
import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Inflates preference XML outside a preference screen and shows it in a plain container, with
 * dividers between rows and category titles when asked.
 */
public class PreferenceManager {

    private static final int FIRST_REQUEST_CODE = 100;

    private final Context mContext;
    private final boolean mShowDividers;
    private final boolean mShowCategories;

    public PreferenceManager(Context context) {
        this(context, true, true);
    }

    public PreferenceManager(Context context, boolean showDividers, boolean showCategories) {
        mContext = context;
        mShowDividers = showDividers;
        mShowCategories = showCategories;
    }

    public PreferenceScreen inflateFromResource(Activity activity, int xmlResId) {
        android.preference.PreferenceManager manager = new android.preference.PreferenceManager(activity, FIRST_REQUEST_CODE);
        // A null root makes the inflated XML become a new screen rather than merging into an
        // existing one.
        return manager.inflateFromResource(activity, xmlResId, null);
    }

    public void bindPreferences(PreferenceScreen screen, ViewGroup container) {
        List<Preference> preferences = new ArrayList<Preference>();
        flatten(screen, preferences);
        // A new snippet is made on each call, and it clears the container before adding rows, so
        // binding twice replaces the rows instead of appending to them.
        new PreferenceSnippet(mContext, container, mShowDividers, mShowCategories).bindPreferences(preferences);
    }

    /**
     * Depth-first walk that adds each group before its children, so a category row sits just above
     * its entries; for example, category C holding A and B gives C, A, B.
     */
    private static void flatten(PreferenceGroup group, List<Preference> out) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            out.add(preference);
            // A nested PreferenceScreen is added as a single row and not opened, while a category
            // is expanded in place.
            if (preference instanceof PreferenceGroup && !(preference instanceof PreferenceScreen)) {
                flatten((PreferenceGroup) preference, out);
            }
        }
    }
}

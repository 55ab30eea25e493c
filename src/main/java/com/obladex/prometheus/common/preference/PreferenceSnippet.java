package com.obladex.prometheus.common.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;

/**
 * Shows a list of preferences as rows of a plain container, outside any preference screen: a tap
 * runs the preference's click, and a preference that changes redraws its row.
 */
public class PreferenceSnippet {

    private static final String TAG = "PreferenceSnippet";

    private final Context mContext;
    private final ViewGroup mContainer;
    private final boolean mShowDividers;
    private final boolean mShowCategories;

    public PreferenceSnippet(Context context, ViewGroup container) {
        this(context, container, true, true);
    }

    PreferenceSnippet(Context context, ViewGroup container, boolean showDividers, boolean showCategories) {
        mContext = context;
        mContainer = container;
        mShowDividers = showDividers;
        mShowCategories = showCategories;
    }

    /**
     * Replaces the rows in the container with the given preferences, in order.
     */
    public void bindPreferences(List<Preference> preferences) {
        mContainer.removeAllViews();
        for (final Preference preference : preferences) {
            if (preference instanceof PreferenceCategory && !mShowCategories) {
                continue;
            }
            if (mShowDividers && mContainer.getChildCount() > 0) {
                mContainer.addView(PrometheusUtils.getHorizontalLineView(mContext));
            }
            addRow(preference, mContainer.getChildCount());
        }
    }

    private void addRow(final Preference preference, int index) {
        final View row = preference.getView(null, mContainer);
        if (preference.isSelectable() && !(preference instanceof PreferenceCategory)) {
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    preference.performClick(null);
                    redraw(preference, row);
                }
            });
        }
        redrawOnChange(preference, row);
        mContainer.addView(row, index);
    }

    /**
     * Puts a newly built row in place of the old one, since a preference binds its values into a
     * fresh view (a custom widget adds its children on each bind). A row already replaced is left.
     */
    private void redraw(Preference preference, View row) {
        int index = mContainer.indexOfChild(row);
        if (index >= 0) {
            mContainer.removeViewAt(index);
            addRow(preference, index);
        }
    }

    /**
     * Preferences report changes only to their list; this listens in its place so notifyChanged
     * redraws the row.
     */
    private void redrawOnChange(final Preference preference, final View row) {
        try {
            Class<?> listenerType = Class.forName("android.preference.Preference$OnPreferenceChangeInternalListener");
            Object listener = Proxy.newProxyInstance(listenerType.getClassLoader(), new Class<?>[]{listenerType},
                    new InvocationHandler() {
                        @Override
                        public Object invoke(Object proxy, Method method, Object[] args) {
                            if (method.getName().equals("onPreferenceChange")) {
                                redraw(preference, row);
                            }
                            return null;
                        }
                    });
            Method setter = Preference.class.getDeclaredMethod("setOnPreferenceChangeInternalListener", listenerType);
            setter.setAccessible(true);
            setter.invoke(preference, listener);
        } catch (Exception e) {
            MLog.w(TAG, "Rows redraw only on taps: " + e);
        }
    }
}

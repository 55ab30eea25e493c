/*
 * Base card that turns a subclass's preference list into views. After the base inflation,
 * onSettingsViewInflated asks the subclass for its preferences and its container, then has a
 * PreferenceSnippet bind the list into that container. The subclass must be able to build its
 * preferences at that point. notifyPreferencesChanged binds the same stored list again, so it
 * works only after this first binding.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.obladex.prometheus.common.preference.PreferenceSnippet;

import java.util.List;

public abstract class PreferencesCard extends SettingsCard
        implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

    private List<Preference> mPreferences;
    private PreferenceSnippet mPreferenceSnippet;

    public PreferencesCard(Context context) {
        super(context);
    }

    public PreferencesCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PreferencesCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();
        mPreferences = createPreferences();
        mPreferenceSnippet = new PreferenceSnippet(getContext(), getPreferencesContainer());
        mPreferenceSnippet.bindPreferences(mPreferences);
    }

    protected abstract ViewGroup getPreferencesContainer();

    protected abstract List<Preference> createPreferences();

    protected List<Preference> getPreferences() {
        return mPreferences;
    }

    protected void notifyPreferencesChanged() {
        mPreferenceSnippet.bindPreferences(mPreferences);
    }

    /**
     * By default every change is accepted and every click is reported as handled; subclasses
     * override these to filter.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        return true;
    }
}

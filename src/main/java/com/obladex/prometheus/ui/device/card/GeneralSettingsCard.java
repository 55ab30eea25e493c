/*
 * Builds a list of preferences: a show-clock switch, two radio-style checkboxes for progress-first
 * or clock-first, and a serial number row. It reports the chosen clock state as 0, 1 or 2. The two
 * support flags decide which preferences exist when PreferencesCard.onSettingsViewInflated calls
 * createPreferences, so setClockViewsVisible and setSerialNumberVisible must be called before
 * inflateSettingsView. onPreferenceChange keeps the switch and the radios consistent when the user
 * acts, setClockState applies a state given from outside, and both go through
 * refreshClockDependencies, whose stored result limits setClockProgressSettingsEnabled.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;
import com.obladex.prometheus.skin.preference.SkinnablePreference;

import java.util.ArrayList;
import java.util.List;

public class GeneralSettingsCard extends PreferencesCard {

    private Preference mSerialPreference;

    private CheckBoxPreference mEnableShowClockPreference;

    private CheckBoxPreference mProgressFirstPreference;
    private CheckBoxPreference mClockFirstPreference;

    /**
     * Both sections are built unless they are turned off before inflation.
     * mShouldEnableClockProgress holds whether the clock switch is on, as last recorded by
     * refreshClockDependencies.
     */
    private boolean mSupportClock = true;
    private boolean mSupportSerialNumber = true;
    private boolean mShouldEnableClockProgress = true;

    private OnClockStateChangedListener mOnClockStateChangedListener;

    public GeneralSettingsCard(Context context) {
        super(context);
    }

    public GeneralSettingsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GeneralSettingsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.card_general_settings, container, false);
    }

    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();

        // The title and summary are set only when the clock is supported; otherwise the base
        // layout's title and summary views are left as they are.
        if (mSupportClock) {
            setTitle(R.string.settings_card_general_settings_title);
            setSummary(R.string.settings_card_general_settings_summary);
        }

        setBottomDividerVisible(false);
    }

    @Override
    protected ViewGroup getPreferencesContainer() {
        return (ViewGroup) findViewById(R.id.prefs_container);
    }

    @Override
    protected List<Preference> createPreferences() {
        List<Preference> preferences = new ArrayList<>();
        Context context = getContext();

        // The switch and both radios use this card as their change listener, so every toggle
        // passes through onPreferenceChange before the new value is kept.
        if (mSupportClock) {
            mEnableShowClockPreference = new SkinnableCheckBoxPreference(context);
            mEnableShowClockPreference.setWidgetLayoutResource(R.layout.preference_switch_widget);
            mEnableShowClockPreference.setTitle(R.string.settings_card_enable_clock);
            mEnableShowClockPreference.setOnPreferenceChangeListener(this);
            preferences.add(mEnableShowClockPreference);

            mProgressFirstPreference = new SkinnableCheckBoxPreference(context);
            mProgressFirstPreference.setWidgetLayoutResource(R.layout.preference_radio_widget);
            mProgressFirstPreference.setTitle(R.string.settings_card_progress_first);
            mProgressFirstPreference.setOnPreferenceChangeListener(this);
            preferences.add(mProgressFirstPreference);

            mClockFirstPreference = new SkinnableCheckBoxPreference(context);
            mClockFirstPreference.setWidgetLayoutResource(R.layout.preference_radio_widget);
            mClockFirstPreference.setTitle(R.string.settings_card_clock_first);
            mClockFirstPreference.setOnPreferenceChangeListener(this);
            preferences.add(mClockFirstPreference);
        }

        if (mSupportSerialNumber) {
            mSerialPreference = new SkinnablePreference(context);
            mSerialPreference.setTitle(R.string.settings_card_serial_number_title);
            preferences.add(mSerialPreference);
        }

        return preferences;
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Turning the clock off forces progress-first on and clock-first off, so turning it back
        // on starts in state 1, the value sent. For example, switching off sends 0 and disables
        // the radios; switching on again sends 1 with progress-first still checked.
        if (preference == mEnableShowClockPreference) {
            boolean isShowClockEnabled = (boolean) newValue;

            if (!isShowClockEnabled) {
                mProgressFirstPreference.setChecked(true);
                mClockFirstPreference.setChecked(false);
            }

            refreshClockDependencies(isShowClockEnabled);

            if (mOnClockStateChangedListener != null) {
                mOnClockStateChangedListener.onClockStateChanged(isShowClockEnabled
                        ? 1 : 0);
            }

        } else {
            // The radios act as a pair: checking one unchecks the other and reports 1 or 2.
            // Unchecking a checked radio returns false, which the Preference API treats as
            // rejecting the change, so that radio stays checked.
            if (preference == mProgressFirstPreference) {
                if ((boolean) newValue) {
                    mClockFirstPreference.setChecked(false);

                    if (mOnClockStateChangedListener != null) {
                        mOnClockStateChangedListener.onClockStateChanged(1);
                    }
                } else {
                    return false;
                }

            } else if (preference == mClockFirstPreference) {
                if ((boolean) newValue) {
                    mProgressFirstPreference.setChecked(false);

                    if (mOnClockStateChangedListener != null) {
                        mOnClockStateChangedListener.onClockStateChanged(2);
                    }
                } else {
                    return false;
                }

            } else {
                return false;
            }
        }

        return true;
    }

    public void setClockViewsVisible(boolean isVisible) {
        mSupportClock = isVisible;
    }

    public void setSerialNumberVisible(boolean isVisible) {
        mSupportSerialNumber = isVisible;
    }

    /**
     * Needs the serial preference to exist, which means serial support was on when the card was
     * inflated.
     */
    public void setSerialNumber(String serialNumber) {
        mSerialPreference.setSummary(serialNumber);
    }

    /**
     * Applies an outside state to the views without calling the listener. State 0 turns the switch
     * off with progress-first checked; 1 and 2 turn it on with the matching radio checked; any
     * other value changes nothing. The clock preferences must have been created.
     */
    public void setClockState(int state) {
        switch (state) {
            case 0:
                mEnableShowClockPreference.setChecked(false);

                mProgressFirstPreference.setChecked(true);
                mClockFirstPreference.setChecked(false);
                refreshClockDependencies(false);
                break;
            case 1:
                mEnableShowClockPreference.setChecked(true);

                mProgressFirstPreference.setChecked(true);
                mClockFirstPreference.setChecked(false);
                refreshClockDependencies(true);
                break;
            case 2:
                mEnableShowClockPreference.setChecked(true);

                mProgressFirstPreference.setChecked(false);
                mClockFirstPreference.setChecked(true);
                refreshClockDependencies(true);
                break;
        }
    }

    /**
     * The radios are usable only while the switch is on. The flag is kept so that
     * setClockProgressSettingsEnabled cannot enable them again while the clock is off.
     */
    private void refreshClockDependencies(boolean enabled) {
        mProgressFirstPreference.setEnabled(enabled);
        mClockFirstPreference.setEnabled(enabled);

        mShouldEnableClockProgress = enabled;
    }

    public void setOnClockStateChangedListener(OnClockStateChangedListener listener) {
        mOnClockStateChangedListener = listener;
    }

    public interface OnClockStateChangedListener {
        /* State: 0 clock off, 1 progress first, 2 clock first */
        public void onClockStateChanged(int state);
    }

    /**
     * The switch follows the argument, but the radios need both the argument and the clock to be
     * on. For example, passing true with the clock off leaves the radios disabled, while passing
     * false disables all three. The stored clock flag is not changed.
     */
    public void setClockProgressSettingsEnabled(boolean enabled) {
        mEnableShowClockPreference.setEnabled(enabled);

        enabled = enabled && mShouldEnableClockProgress;
        mClockFirstPreference.setEnabled(enabled);
        mProgressFirstPreference.setEnabled(enabled);
    }
}

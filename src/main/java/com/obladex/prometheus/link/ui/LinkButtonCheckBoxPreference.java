/*
 * A check-box preference that carries an integer button action, takes its title from that action,
 * and hands change events to a listener typed to this class. Each of the three constructors calls
 * init, which installs an internal Android change listener on the preference itself. That listener
 * casts the preference and passes it, with the new value, to the typed listener. Whatever the
 * typed listener returns decides whether Android applies the change.
 */
package com.obladex.prometheus.link.ui;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;

import com.obladex.prometheus.link.enums.ButtonAction;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;

public class LinkButtonCheckBoxPreference extends SkinnableCheckBoxPreference {
    /**
     * Stays 0 until setLinkButton is called.
     */
    private int mButtonAction;
    private OnLinkButtonPreferenceChangeListener mOnLinkButtonPreferenceChangeListener;
    /**
     * Returning false tells Android to reject the change, so with no typed listener set, a tap
     * never toggles the box.
     */
    private Preference.OnPreferenceChangeListener mOnPreferenceChangeListener = new Preference.OnPreferenceChangeListener() {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            return mOnLinkButtonPreferenceChangeListener != null
                    ? mOnLinkButtonPreferenceChangeListener.onLinkButtonPreferenceChange((LinkButtonCheckBoxPreference) preference, newValue)
                    : false;
        }
    };

    public interface OnLinkButtonPreferenceChangeListener {
        boolean onLinkButtonPreferenceChange(LinkButtonCheckBoxPreference preference, Object newValue);
    }

    public LinkButtonCheckBoxPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public LinkButtonCheckBoxPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LinkButtonCheckBoxPreference(Context context) {
        super(context);
        init();
    }

    /**
     * Runs from every constructor so that all instances route changes through the adapter; a later
     * setOnPreferenceChangeListener call would replace it and cut off the typed listener.
     */
    private void init() {
        setOnPreferenceChangeListener(mOnPreferenceChangeListener);
    }

    /**
     * The action is not checked here; the title is whatever string resource ButtonAction maps it
     * to.
     */
    public void setLinkButton(int buttonAction) {
        mButtonAction = buttonAction;
        setTitle(ButtonAction.getActionTitleTxtResId(buttonAction));
    }

    public int getButtonAction() {
        return mButtonAction;
    }

    public void setOnLinkButtonPreferenceChangeListener(
            OnLinkButtonPreferenceChangeListener onPreferenceChangeListener) {
        mOnLinkButtonPreferenceChangeListener = onPreferenceChangeListener;
    }
}

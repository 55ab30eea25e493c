/*
 * Settings card listing the alert options a device supports: move reminders, alarms, a
 * call-notification switch and an app-notifications entry. The constructor's four support flags
 * decide which of these createPreferences builds, so a preference field stays null when its flag
 * is false. Taps and switch changes go to a single UiListener, while the host pushes summaries and
 * enabled state back in through the setters. The app-notifications entry can also be added or
 * removed later through updateAppNotificationsVisibility.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;
import com.obladex.prometheus.skin.preference.SkinnablePreference;

import java.util.ArrayList;
import java.util.List;

public class AlertNotificationCard extends PreferencesCard {

    private final static String TAG = AlertNotificationCard.class.getSimpleName();
    private Preference mAlarmsPreference;
    private CheckBoxPreference mCallNotificationsPreference;
    private Preference mMovePreference;
    private Preference mAppNotificationsPreference;
    private UiListener mUiListener;
    private boolean mSupportMove, mSupportAlarm, mSupportNotification, mSupportAppNotifications;
    /**
     * Only this constructor sets the support flags; the two AttributeSet constructors leave all
     * four false.
     */
    public AlertNotificationCard(Context context, boolean supportMove, boolean supportAlarm, boolean supportNotification, boolean supportAppNotifications) {
        super(context);
        mSupportMove = supportMove;
        mSupportAlarm = supportAlarm;
        mSupportNotification = supportNotification;
        mSupportAppNotifications = supportAppNotifications;
    }

    public AlertNotificationCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AlertNotificationCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(
                R.layout.card_alert_notification, container, false);
    }

    @Override
    protected ViewGroup getPreferencesContainer() {
        return (ViewGroup) findViewById(R.id.container);
    }

    /**
     * Preferences are appended in a fixed order (move, alarm, call notifications, app
     * notifications), and each is added only when its flag is set.
     */
    @Override
    protected List<Preference> createPreferences() {
        List<Preference> preferences = new ArrayList<Preference>();
        Context context = getContext();

        // move
        if (mSupportMove) {
            mMovePreference = new SkinnablePreference(context);
            mMovePreference.setTitle(R.string.str_evlaria_move);
            mMovePreference.setSummary(R.string.str_off);
            mMovePreference.setOnPreferenceClickListener(this);
            preferences.add(mMovePreference);
        }

        // alarm
        if (mSupportAlarm) {
            mAlarmsPreference = new SkinnablePreference(context);
            mAlarmsPreference.setTitle(R.string.str_alarm);
            mAlarmsPreference.setSummary(R.string.str_off);
            mAlarmsPreference.setOnPreferenceClickListener(this);
            preferences.add(mAlarmsPreference);
        }

        // call notification
        if(mSupportNotification){
            mCallNotificationsPreference = new SkinnableCheckBoxPreference(context);
            mCallNotificationsPreference.setWidgetLayoutResource(R.layout.preference_switch_widget);
            mCallNotificationsPreference.setTitle(R.string.settings_card_call_notifications);
            mCallNotificationsPreference.setOnPreferenceChangeListener(this);
            preferences.add(mCallNotificationsPreference);
        }

        // application notification preference
        if (mSupportAppNotifications) {
            mAppNotificationsPreference = createAppNotificationPreference();
            preferences.add(mAppNotificationsPreference);
        }

        return preferences;
    }

    /**
     * Shared by createPreferences and updateAppNotificationsVisibility, so both build the entry
     * the same way; the entry has no summary.
     */
    private Preference createAppNotificationPreference() {
        Preference preference = new SkinnablePreference(getContext());
        preference.setTitle(R.string.app_notifications);
        preference.setOnPreferenceClickListener(this);
        return preference;
    }

    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();
        setTitle(R.string.settings_card_alert_notification_settings_title);
        setSummary(R.string.settings_card_alert_notification_settings_summary);
    }


    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        // Only the call switch is forwarded, and the cast holds because a CheckBoxPreference
        // reports a Boolean. The method returns true for every preference, so the switch takes its
        // new value even without a listener.
        if (preference == mCallNotificationsPreference && mUiListener != null) {
            mUiListener.onCallNotificationStateChanged((Boolean) newValue);
        }

        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Clicks are matched by identity against the stored fields, and a field left null never
        // matches a real preference. Every click is reported as handled, whether or not a listener
        // is set.
        if (preference == mMovePreference) {
            if (mUiListener != null) {
                mUiListener.onMoveClick();
            }
        } else if (preference == mAlarmsPreference) {
            if (mUiListener != null) {
                mUiListener.onAlarmsClick();
            }
        } else if (preference == mAppNotificationsPreference) {
            if (mUiListener != null) {
                mUiListener.onAppNotificationsClick();
            }
        }

        return true;
    }

    /**
     * Valid only when the card was built with move support; otherwise mMovePreference is null.
     */
    public void setMoveSummary(@StringRes int alarmsSummaryResId) {
        mMovePreference.setSummary(alarmsSummaryResId);
    }

    public void setMoveSummary(String alarmsSummary) {
        mMovePreference.setSummary(alarmsSummary);
    }

    /**
     * Valid only when the card was built with alarm support; otherwise mAlarmsPreference is null.
     */
    public void setAlarmsSummary(@StringRes int alarmsSummaryResId) {
        mAlarmsPreference.setSummary(alarmsSummaryResId);
    }

    public void setAlarmsSummary(String alarmsSummary) {
        mAlarmsPreference.setSummary(alarmsSummary);
    }

    /**
     * Valid only when call notifications are supported; otherwise the switch field is null.
     */
    public void setCallNotificationsChecked(boolean checked) {
        mCallNotificationsPreference.setChecked(checked);
    }

    public void setUiListener(UiListener listener) {
        mUiListener = listener;
    }

    /**
     * Covers move, alarm and call notifications only; the app-notifications entry keeps its
     * enabled state. The null checks skip preferences that this card never created.
     */
    public void setDeviceSensitiveSettingsEnabled(boolean isEnabled) {
        if(mMovePreference != null)
            mMovePreference.setEnabled(isEnabled);
        if(mAlarmsPreference != null)
            mAlarmsPreference.setEnabled(isEnabled);
        if (mCallNotificationsPreference != null)
            mCallNotificationsPreference.setEnabled(isEnabled);
    }
    
    public interface UiListener {
        void onMoveClick();
        void onAlarmsClick();
        void onAppNotificationsClick();
        void onCallNotificationStateChanged(boolean isOn);
    }

    /**
     * Adds or removes the app-notifications entry at runtime, using mSupportAppNotifications to
     * ignore repeated requests. Going from false to true appends a new entry at the end of the
     * list, while true to true changes nothing.
     */
    public void updateAppNotificationsVisibility(boolean visible) {
        MLog.i(TAG, "updateAppNotificationsVisibility " + mSupportAppNotifications + " -> " + visible);
        if (visible) {
            if (!mSupportAppNotifications) {
                mSupportAppNotifications = true;
                mAppNotificationsPreference = createAppNotificationPreference();
                getPreferences().add(mAppNotificationsPreference);
                // Each direct change to the list is followed by notifyPreferencesChanged, so the
                // displayed rows match the list.
                notifyPreferencesChanged();
            }
        } else {
            if (mSupportAppNotifications) {
                mSupportAppNotifications = false;
                getPreferences().remove(mAppNotificationsPreference);
                // Cleared so that onPreferenceClick no longer matches the removed entry.
                mAppNotificationsPreference = null;
                notifyPreferencesChanged();
            }
        }
    }
}

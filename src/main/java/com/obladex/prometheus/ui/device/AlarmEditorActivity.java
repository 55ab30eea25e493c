/*
 * Creates or edits one alarm for a pedometer and then pushes the new configuration to the current
 * device. handleIntent picks the mode from the intent and builds mEditingAlarm, either as a copy
 * of the passed alarm or as a default one. Preference changes write into mEditingAlarm, and the
 * save item stays enabled only while that copy differs from mOriginAlarm. Save or delete goes to
 * the server through AlarmManager. On success the config is sent to the device through
 * CommunicateManager, the user is asked to sync if that send reports an error, and the screen
 * finishes; mIsRequestExecuting blocks a second request while one is pending.
 */
package com.obladex.prometheus.ui.device;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.annotation.NonNull;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.preference.TimePickerPreference;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.service.AlarmManager;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.home.tagging.ResultListener;

import java.util.concurrent.TimeUnit;

public class AlarmEditorActivity extends BaseActionBarActivity implements Preference.OnPreferenceChangeListener {

    private static final String EXTRA_PEDOMETER_SERVER_ID = "extra_pedometer_server_id";
    private static final String EXTRA_ALARM = "extra_alarm";
    private static final String EXTRA_EDIT_TYPE = "extra_edit_type";

    private static final int EDIT_TYPE_CREATE = 0;
    private static final int EDIT_TYPE_EDIT = 1;

    private static final String PREF_KEY_TIME = "time";
    private static final String PREF_KEY_ENABLE_WINDOW = "enable_window";
    private static final String PREF_KEY_WINDOW_DURATION = "window_duration";
    private static final String PREF_KEY_REPEAT_TYPE = "repeat_type";

    /**
     * Either EDIT_TYPE_CREATE or EDIT_TYPE_EDIT; handleIntent falls back to create mode when the
     * extra is missing.
     */
    private int mEditType;

    /**
     * Baseline for change detection; it stays null in create mode.
     */
    private Alarm mOriginAlarm;
    /**
     * The working alarm that the preferences modify and that save or delete sends.
     */
    private Alarm mEditingAlarm;

    private AlarmManager mAlarmManager;
    private ViewGroup mPrefsContainer;
    private AppCompatButton mDeleteAlarm;
    private CheckBoxPreference mEnableWindowPreference;

    private ListPreference mRepeatTypePreference;
    private MenuItem mSaveMenuItem;
    private Handler mHandler = new Handler();
    /**
     * Set when a save or delete request starts and cleared only on the failure path, because
     * success ends in finish().
     */
    private boolean mIsRequestExecuting;

    private ListPreference mWindowDurationPreference;
    private TimePickerPreference mTimePreference;

    /**
     * Window length in seconds, parsed from a string resource. It is used when the window is
     * switched on and as the displayed duration while the window is off.
     */
    private int mDefaultWindowDuration;

    /**
     * Create-mode intent; handleIntent throws if the pedometer server id is empty.
     */
    public static Intent getCreateAlarmIntent(Context context, String pedometerServerId) {
        Intent intent = new Intent(context, AlarmEditorActivity.class);
        intent.putExtra(EXTRA_EDIT_TYPE, EDIT_TYPE_CREATE);
        intent.putExtra(EXTRA_PEDOMETER_SERVER_ID, pedometerServerId);
        return intent;
    }

    /**
     * Edit-mode intent; the alarm travels as a serializable extra and is read back with
     * getSerializableExtra.
     */
    public static Intent getEditAlarmIntent(Context context, @NonNull Alarm alarm) {
        Intent intent = new Intent(context, AlarmEditorActivity.class);
        intent.putExtra(EXTRA_EDIT_TYPE, EDIT_TYPE_EDIT);
        intent.putExtra(EXTRA_ALARM, alarm);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlarmManager = AlarmManager.getInstance();
        // Must be set before setupViews, because addPreferences falls back to it for alarms
        // without a window.
        mDefaultWindowDuration = Integer.parseInt(getString(R.string.window_duration_30_mins));
        // Runs before the views are built because addPreferences reads mEditingAlarm; a malformed
        // intent throws here and aborts creation.
        handleIntent(getIntent());
        setContentView(R.layout.activity_alarm_editor);
        setupToolbar();
        setupViews();
    }

    private void handleIntent(Intent intent) {
        mEditType = intent.getIntExtra(EXTRA_EDIT_TYPE, EDIT_TYPE_CREATE);
        if (isEditMode()) {
            mOriginAlarm = (Alarm) intent.getSerializableExtra(EXTRA_ALARM);
            if (mOriginAlarm == null) {
                throw new IllegalArgumentException("Should specify a Alarm using " + EXTRA_ALARM + ".");
            }
            // Edits go to a copy so the original stays intact as the comparison baseline for the
            // save item.
            mEditingAlarm = mOriginAlarm.copy();
        } else {
            String pedometerServerId = intent.getStringExtra(EXTRA_PEDOMETER_SERVER_ID);
            if (TextUtils.isEmpty(pedometerServerId)) {
                throw new IllegalArgumentException("Should specify a pedometer server id using " + EXTRA_PEDOMETER_SERVER_ID + ".");
            }
            mEditingAlarm = createDefaultAlarm(pedometerServerId);
        }
    }

    /**
     * Defaults to an enabled alarm at 8:00 (28800 seconds), a 30-minute window (1800 seconds) and
     * repeatType 0.
     */
    private Alarm createDefaultAlarm(String pedometerServerId) {
        Alarm alarm = new Alarm();
        alarm.enabled = true;
        alarm.pedometerServerId = pedometerServerId;
        alarm.timeOffsetSecs = (int) TimeUnit.HOURS.toSeconds(8);
        alarm.windowSecs = (int) TimeUnit.MINUTES.toSeconds(30);
        alarm.repeatType = 0;
        return alarm;
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // The title is set here because the toolbar only becomes the action bar in onCreate's
        // setupToolbar.
        getSupportActionBar().setTitle(isEditMode() ? R.string.str_edit_alarm : R.string.str_new_alarm);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    private void setupViews() {
        mDeleteAlarm = (AppCompatButton) findViewById(R.id.delete_alarm);
        mDeleteAlarm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmDeleteDialog();
            }
        });
        // Hidden in create mode, since the alarm does not exist on the server yet.
        mDeleteAlarm.setVisibility(isEditMode() ? View.VISIBLE : View.GONE);
        mPrefsContainer = (ViewGroup) findViewById(R.id.prefs_container);
        addPreferences(R.xml.prefs_alarm_editor, mPrefsContainer);
    }

    /**
     * Inflates the preference screen, seeds each preference from mEditingAlarm, registers this
     * activity as the change listener and binds the preferences into the container. The time
     * preference holds minutes of the day: 27000 seconds becomes 450, and the summary is rebuilt
     * from 450 * 60 seconds.
     */
    private void addPreferences(int xmlResId, ViewGroup container) {
        PreferenceScreen preferenceScreen = getPreferenceManager().inflateFromResource(this, xmlResId);
        mTimePreference = (TimePickerPreference) preferenceScreen.findPreference(PREF_KEY_TIME);
        mTimePreference.setTime((int) TimeUnit.SECONDS.toMinutes(mEditingAlarm.timeOffsetSecs));
        mTimePreference.setSummary(DateUtil.convertSecondsToHourAndMinuteFormat(mTimePreference.getTime() * 60));
        mTimePreference.setOnPreferenceChangeListener(this);

        mRepeatTypePreference = (ListPreference) preferenceScreen.findPreference(PREF_KEY_REPEAT_TYPE);
        mRepeatTypePreference.setValue(String.valueOf(mEditingAlarm.repeatType));
        mRepeatTypePreference.setSummary(mRepeatTypePreference.getEntry());
        mRepeatTypePreference.setOnPreferenceChangeListener(this);

        mEnableWindowPreference = (CheckBoxPreference) preferenceScreen.findPreference(PREF_KEY_ENABLE_WINDOW);
        // A windowSecs of 0 means the window is off; the duration list then shows the default
        // instead of 0 so it still holds a selectable value.
        boolean windowEnabled = mEditingAlarm.windowSecs > 0;
        int windowSecs = windowEnabled ? mEditingAlarm.windowSecs : mDefaultWindowDuration;
        mEnableWindowPreference.setChecked(windowEnabled);
        mEnableWindowPreference.setSummary(getString(R.string.alarm_editor_enable_window_summary,
                (int) TimeUnit.SECONDS.toMinutes(windowSecs)));
        mEnableWindowPreference.setOnPreferenceChangeListener(this);

        mWindowDurationPreference = (ListPreference) preferenceScreen.findPreference(PREF_KEY_WINDOW_DURATION);
        mWindowDurationPreference.setValue(String.valueOf(windowSecs));
        mWindowDurationPreference.setSummary(mWindowDurationPreference.getEntry());
        mWindowDurationPreference.setOnPreferenceChangeListener(this);


        getPreferenceManager().bindPreferences(preferenceScreen, container);
    }

    /**
     * Each branch updates mEditingAlarm and the affected summaries; returning true lets the
     * preference keep the new value. For the time, newValue is minutes of the day, so 450 becomes
     * 27000 seconds.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mTimePreference) {
            int minutesOfDay = (int) newValue;
            mEditingAlarm.timeOffsetSecs = (int) TimeUnit.MINUTES.toSeconds(minutesOfDay);
            mTimePreference.setSummary(DateUtil.convertSecondsToHourAndMinuteFormat(mEditingAlarm.timeOffsetSecs));
            updateSaveMenuItemEnabledState();
        } else if (preference == mEnableWindowPreference) {
            boolean windowEnabled = (boolean) newValue;
            // Switching the window on resets it to the default rather than restoring an earlier
            // duration; switching it off stores 0, while the UI keeps showing the default
            // duration.
            if (windowEnabled) {
                mEditingAlarm.windowSecs = mDefaultWindowDuration;
            } else {
                mEditingAlarm.windowSecs = 0;
            }
            int windowSecs = windowEnabled ? mEditingAlarm.windowSecs : mDefaultWindowDuration;
            mEnableWindowPreference.setSummary(getString(R.string.alarm_editor_enable_window_summary,
                    (int) TimeUnit.SECONDS.toMinutes(windowSecs)));
            mWindowDurationPreference.setValue(String.valueOf(windowSecs));
            mWindowDurationPreference.setSummary(mWindowDurationPreference.getEntry());
        } else if (preference == mWindowDurationPreference) {
            mEditingAlarm.windowSecs = Integer.valueOf((String) newValue);
            mEnableWindowPreference.setSummary(getString(R.string.alarm_editor_enable_window_summary,
                    (int) TimeUnit.SECONDS.toMinutes(mEditingAlarm.windowSecs)));
            // ListPreference stores the new value only after this listener returns true, so
            // getEntry is read on a later message to get the new entry instead of the old one.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWindowDurationPreference.setSummary(mWindowDurationPreference.getEntry());
                }
            });
        } else if (preference == mRepeatTypePreference) {
            // Posted for the same reason as the window duration summary: the list value is not yet
            // updated at this point.
            mEditingAlarm.repeatType = Integer.valueOf((String) newValue);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mRepeatTypePreference.setSummary(mRepeatTypePreference.getEntry());
                }
            });
        }
        // Re-evaluated after every change, so returning to the original values disables save
        // again.
        updateSaveMenuItemEnabledState();
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        mSaveMenuItem = menu.findItem(R.id.menu_save);
        // The initial enabled state can only be applied once the menu item exists.
        updateSaveMenuItemEnabledState();
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        if (item.getItemId() == R.id.menu_save) {
            // Taps during a pending request are consumed without action; without network an error
            // is shown and the flag stays clear, so the user can retry.
            if (!mIsRequestExecuting) {
                if (PrometheusUtils.isNetworkAvailable()) {
                    mIsRequestExecuting = true;
                    DialogDisplayer.alertProgress(R.string.saving, false);
                    saveAlarm();
                } else {
                    DialogDisplayer.alertNetworkError();
                }
            }
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    private void updateSaveMenuItemEnabledState() {
        // Save is enabled only when Alarm.compare reports that the working copy differs from the
        // original.
        boolean enabled = !Alarm.compare(mOriginAlarm, mEditingAlarm);
        mSaveMenuItem.setEnabled(enabled);
    }

    private boolean isEditMode() {
        return mEditType == EDIT_TYPE_EDIT;
    }

    private void showConfirmDeleteDialog() {
        DialogDisplayer.displayDialog(R.string.alarm_editor_confirm_delete_dialog_title,
                R.string.alarm_editor_confirm_delete_dialog_message,
                new String[]{getString(R.string.alert_no), getString(R.string.alert_yes)},
                new DialogDisplayer.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        // Applies the same guard as saving, so a delete cannot overlap a pending
                        // save or delete.
                        if (!mIsRequestExecuting) {
                            if (PrometheusUtils.isNetworkAvailable()) {
                                mIsRequestExecuting = true;
                                DialogDisplayer.alertProgress(R.string.deleting, false);
                                deleteAlarm();
                            } else {
                                DialogDisplayer.alertNetworkError();
                            }
                        }
                    }
                });
    }

    /**
     * Chooses editAlarm or addAlarm by mode; both paths report through onResult, so the device
     * push is the same either way.
     */
    private void saveAlarm() {
        if (isEditMode()) {
            mAlarmManager.editAlarm(mEditingAlarm, new ResultListener() {
                @Override
                public void onSuccess() {
                    onResult(true);
                }

                @Override
                public void onFailed() {
                    onResult(false);
                }
            });
        } else {
            mAlarmManager.addAlarm(mEditingAlarm, new ResultListener() {
                @Override
                public void onSuccess() {
                    onResult(true);
                }

                @Override
                public void onFailed() {
                    onResult(false);
                }
            });
        }
    }

    private void deleteAlarm() {
        mAlarmManager.deleteAlarm(mEditingAlarm, new ResultListener() {
            @Override
            public void onSuccess() {
                onResult(true);
            }

            @Override
            public void onFailed() {
                onResult(false);
            }
        });
    }

    /**
     * On success the progress dialog stays up while the config is pushed to the device, and onDone
     * dismisses it later. On failure the dialog is dismissed and the flag is cleared so save or
     * delete can be tried again.
     */
    private void onResult(boolean success) {
        if (success) {
            Device device = DeviceManager.getInstance().getCurrentDevice();
            setConfigToDevice(device);
        } else {
            DialogDisplayer.dismissProgress();
            mIsRequestExecuting = false;
            DialogDisplayer.alertNetworkError();
        }
    }

    /**
     * A result code of 0 means the device accepted the config and the screen closes. Any other
     * code asks the user to sync, and choosing sync now calls this method again, so it repeats
     * until it succeeds or the user picks later.
     */
    void setConfigToDevice(final Device device) {
        CommunicateManager.getInstance().startSetConfig(device,
                new Communicator.CommunicationResultCallback() {
                    @Override
                    public void onResult(int resultCode) {
                        if (resultCode != 0) {
                            // guide sync
                            askForSync(device);
                        } else {
                            onDone();
                        }
                    }
                });
    }

    /**
     * The message names the device through its display text. The positive button retries the push,
     * and the negative button closes the screen even though the device was not updated; the server
     * change is already saved at this point.
     */
    void askForSync(final Device device) {
        String syncNowMsg = String.format(getString(R.string.alert_need_sync),
                getString(device.getDeviceText()));
        String[] titles = new String[]{getString(R.string.alert_sync_later),
                getString(R.string.alert_sync_now)};
        DialogDisplayer.displayDialog(getString(R.string.alert_title_need_sync), syncNowMsg,
                titles, false, new DialogDisplayer.OnButtonClickListener() {

                    @Override
                    public void onPositiveButtonClick() {
                        setConfigToDevice(device);
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        onDone();
                    }
                });
    }

    /**
     * Dismisses the progress dialog shown at the start of the request before the activity
     * finishes.
     */
    void onDone() {
        DialogDisplayer.dismissProgress();
        finish();
    }

}

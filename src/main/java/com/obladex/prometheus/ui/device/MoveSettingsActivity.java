/*
 * Lets the user edit a pedometer's move reminder: an on/off alert, a gap interval and a daily
 * start and end time. onCreate takes two snapshots of the current device's pedometer, an original
 * and an editing copy. Each preference change is checked against the other values and written to
 * the editing copy, and Save is enabled whenever the two snapshots differ. Saving sends the
 * changed fields to the server, and on success stores the device locally and writes the config to
 * the device. A failed device write offers a retry or finishing anyway, and finishing returns the
 * pedometer to the caller.
 */
package com.obladex.prometheus.ui.device;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.PedometerRequest;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.common.preference.TimePickerPreference;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.LinkedHashMap;
import java.util.Map;

public class MoveSettingsActivity extends BaseActionBarActivity implements
        Preference.OnPreferenceChangeListener {

    private static final String TAG = MoveSettingsActivity.class.getSimpleName();

    private static final String PREF_KEY_ENABLE = "enable";
    private static final String PREF_KEY_GAP = "gap";
    private static final String PREF_KEY_START_TIME = "start_time";
    private static final String PREF_KEY_END_TIME = "end_time";

    /**
     * Snapshot taken in onCreate and never modified afterwards; hasChanges and savePedometer
     * compare the editing copy against it.
     */
    private MoveSettings mOriginMoveSettings;
    private MoveSettings mEditingMoveSettings;

    private ViewGroup mPrefsContainer;

    private CheckBoxPreference mEnablePreference;
    private ListPreference mGapPreference;
    private TimePickerPreference mStartTimePreference;
    private TimePickerPreference mEndTimePreference;

    private MenuItem mSaveMenuItem;

    /**
     * Blocks repeated Save taps while a request is in flight; only the server error path clears
     * it, since success ends in finish().
     */
    private boolean mIsSaving;
    private Device mDevice;
    private PedometerService mPedometerService;
    /**
     * Created with the no-argument constructor, so it posts to the looper of the thread that
     * builds the activity; used only to defer the gap summary refresh.
     */
    private Handler mHandler = new Handler();

    /**
     * On success the server id and updatedAt are copied back before saving locally, so a later
     * save sends the fresh updatedAt; the progress dialog stays up through the device write.
     */
    private RequestListener<PedometerRequest> mUpdatePedometerListener = new RequestListener<PedometerRequest>() {

        @Override
        public void onResponse(PedometerRequest response) {
            mDevice.setServerId(response.pedometer.getServerId());
            mDevice.setUpdatedAt(response.pedometer.getUpdatedAt());
            mPedometerService.saveOrUpdateDevice(mDevice.getPedometer());
            setConfigToDevice();
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            MLog.d(TAG, "Update pedometer failed.");
            DialogDisplayer.dismissProgress();
            mIsSaving = false;
            DialogDisplayer.alertNetworkError();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(this.getIntent());
        mPedometerService = PedometerService.getInstance();
        mDevice = DeviceManager.getInstance().getCurrentDevice();

        mOriginMoveSettings = new MoveSettings(mDevice.getPedometer());
        mEditingMoveSettings = mOriginMoveSettings.copy();

        // A gap of 0 is treated as never configured, so the editing copy gets defaults (alert off,
        // the one-hour gap, a default window). Resource times are minutes of day multiplied by 60
        // into seconds. Only the editing copy changes, so hasChanges is already true and Save
        // starts enabled.
        if (mEditingMoveSettings.gapSecs == 0) {
            mEditingMoveSettings.inactiveAlert = false;
            mEditingMoveSettings.gapSecs = Integer.parseInt(getString(R.string.move_gap_1_hour));

            mEditingMoveSettings.startOffsetSecs = 60 * getResources().getInteger(
                    R.integer.default_move_start_time_minutes_of_day);
            mEditingMoveSettings.endOffsetSecs = 60 * getResources().getInteger(
                    R.integer.default_move_end_time_minutes_of_day);
        }

        // The layout must be set before setupViews, which looks up the description and the
        // preference container by id.
        this.setContentView(R.layout.activity_move_settings);
        setupToolbar();
        setupViews();
    }

    private void handleIntent(Intent intent) {

    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.str_evlaria_move);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    @SuppressWarnings("deprecation")
    private void setupViews() {
        TextView description = (TextView) findViewById(R.id.move_settings_description);
        description.setText(getString(R.string.move_settings_description_format,
                getString(mDevice.getDeviceText())));

        mPrefsContainer = (ViewGroup) findViewById(R.id.prefs_container);
        addPreferences(R.xml.prefs_move_settings, mPrefsContainer);
    }

    @SuppressWarnings("deprecation")
    private void addPreferences(int xmlId, ViewGroup preferencesContainer) {

        // Preferences are inflated from XML and bound into an ordinary view container rather than
        // shown as a preference screen.
        PreferenceScreen screen = getPreferenceManager().inflateFromResource(this, xmlId);

        mEnablePreference = (CheckBoxPreference) screen.findPreference(PREF_KEY_ENABLE);
        mEnablePreference.setChecked(mEditingMoveSettings.inactiveAlert);
        mEnablePreference.setOnPreferenceChangeListener(this);

        mGapPreference = (ListPreference) screen.findPreference(PREF_KEY_GAP);
        mGapPreference.setValue(String.valueOf(mEditingMoveSettings.gapSecs));
        mGapPreference.setSummary(mGapPreference.getEntry());
        mGapPreference.setOnPreferenceChangeListener(this);

        mStartTimePreference = (TimePickerPreference) screen
                .findPreference(PREF_KEY_START_TIME);
        // The picker works in minutes while the settings keep seconds from midnight; integer
        // division drops leftover seconds, e.g. 32430 becomes 540 minutes, shown as the summary of
        // 540 * 60.
        mStartTimePreference.setTime(mEditingMoveSettings.startOffsetSecs / 60);
        mStartTimePreference.setSummary(DateUtil
                .convertSecondsToHourAndMinuteFormat(mStartTimePreference.getTime() * 60));

        mStartTimePreference.setOnPreferenceChangeListener(this);

        mEndTimePreference = (TimePickerPreference) screen.findPreference(PREF_KEY_END_TIME);
        mEndTimePreference.setTime(mEditingMoveSettings.endOffsetSecs / 60);

        mEndTimePreference.setSummary(DateUtil.convertSecondsToHourAndMinuteFormat(mEndTimePreference.getTime() * 60));
        mEndTimePreference.setOnPreferenceChangeListener(this);

        this.getPreferenceManager().bindPreferences(screen, preferencesContainer);
    }

    /**
     * Returning false rejects the change, so the preference keeps its old value; every branch
     * keeps start + gap <= end. Returning true lets the preference take the new value.
     */
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        boolean changeAllowed = false;
        if (preference == mEnablePreference) {
            // An alert toggle is never rejected, since it does not affect the time window.
            boolean enabled = (Boolean) newValue;
            mEditingMoveSettings.inactiveAlert = enabled;

        } else if (preference == mGapPreference) {
            int newGapSecs = Integer.parseInt((String) newValue);
            // The gap may not exceed the window length, e.g. start 32400 (9:00) and end 37800
            // (10:30) allow at most 5400, so a 7200 gap is rejected.
            int maxGapSecs = mEditingMoveSettings.endOffsetSecs
                    - mEditingMoveSettings.startOffsetSecs;

            if (newGapSecs > maxGapSecs) {
                return changeAllowed;
            }

            mEditingMoveSettings.gapSecs = newGapSecs;

            // The entry is only updated after this listener returns, so refresh the summary later
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    mGapPreference.setSummary(mGapPreference.getEntry());
                }
            });

        } else if (preference == mStartTimePreference) {
            int newStartTime = (Integer) newValue;
            int startOffsetSecs = newStartTime * 60;
            // The start may not come later than end minus gap, e.g. end 37800 with gap 3600 allows
            // a start up to 34200 (9:30).
            int maxStartOffsetSecs = mEditingMoveSettings.endOffsetSecs
                    - mEditingMoveSettings.gapSecs;
            if (startOffsetSecs > maxStartOffsetSecs) {
                return changeAllowed;
            }
            mEditingMoveSettings.startOffsetSecs = startOffsetSecs;

            mStartTimePreference.setSummary(DateUtil
                    .convertSecondsToHourAndMinuteFormat(mEditingMoveSettings.startOffsetSecs));

        } else if (preference == mEndTimePreference) {
            int newEndTime = (Integer) newValue;
            int endOffsetSecs = newEndTime * 60;
            // The end must be at least start plus gap, e.g. start 32400 with gap 3600 requires an
            // end of 36000 (10:00) or later.
            int minEndOffsetSecs = mEditingMoveSettings.startOffsetSecs
                    + mEditingMoveSettings.gapSecs;
            if (endOffsetSecs < minEndOffsetSecs) {
                return changeAllowed;
            }
            mEditingMoveSettings.endOffsetSecs = endOffsetSecs;
            mEndTimePreference.setSummary(DateUtil
                    .convertSecondsToHourAndMinuteFormat(mEditingMoveSettings.endOffsetSecs));
        }

        // Recomputed after every accepted change, so editing a value back to its original disables
        // Save again.
        mSaveMenuItem.setEnabled(hasChanges());

        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);

        mSaveMenuItem = menu.findItem(R.id.menu_save);
        // Initial state follows hasChanges, which is already true when onCreate filled in
        // defaults.
        mSaveMenuItem.setEnabled(hasChanges());

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        int id = item.getItemId();
        if (id == R.id.menu_save) {
            // Taps during a save are ignored; the network check comes before the progress dialog,
            // so an offline tap shows only the network error.
            if (!mIsSaving) {
                if (PrometheusUtils.isNetworkAvailable()) {
                    mIsSaving = true;
                    DialogDisplayer.alertProgress(R.string.saving, false);
                    savePedometer();
                } else {
                    DialogDisplayer.alertNetworkError();
                }
            }
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private boolean hasChanges() {
        return !mEditingMoveSettings.equalsTo(mOriginMoveSettings);
    }

    private void savePedometer() {
        // LinkedHashMap keeps insertion order: serverId first, then only the fields that differ
        // from the original, then updatedAt last.
        Map<String, Object> changedValues = new LinkedHashMap<String, Object>();
        changedValues.put("serverId", mDevice.getServerId());

        // XOR on two booleans is true exactly when they differ.
        if (mEditingMoveSettings.inactiveAlert ^ mOriginMoveSettings.inactiveAlert) {
            changedValues.put("inactiveAlert", mEditingMoveSettings.inactiveAlert);
        }
        if (mEditingMoveSettings.gapSecs != mOriginMoveSettings.gapSecs) {
            changedValues.put("gapSecs", mEditingMoveSettings.gapSecs);
        }
        if (mEditingMoveSettings.startOffsetSecs != mOriginMoveSettings.startOffsetSecs) {
            changedValues.put("startOffsetSecs", mEditingMoveSettings.startOffsetSecs);
        }
        if (mEditingMoveSettings.endOffsetSecs != mOriginMoveSettings.endOffsetSecs) {
            changedValues.put("endOffsetSecs", mEditingMoveSettings.endOffsetSecs);
        }

        // The edits are written into the pedometer object taken from the device before the request
        // goes out; the listener later saves that object locally.
        mEditingMoveSettings.applyToPedometer(mDevice.getPedometer());
        changedValues.put("updatedAt", mDevice.getUpdatedAt());
        mPedometerService.updateDeviceToServer(mUpdatePedometerListener, changedValues);
        // The logged event reflects the final alert state, whether or not the alert itself
        // changed.
        UserEventManager.sharedInstance().logEvent(
                mEditingMoveSettings.inactiveAlert ? "m_evlaria_event_evlaria_move_enabled"
                        : "m_evlaria_event_evlaria_move_disabled");
    }

    /**
     * Writes the current device config; a result of 0 counts as success and finishes the activity,
     * and any other value asks the user whether to retry.
     */
    void setConfigToDevice() {
        CommunicateManager.getInstance().startSetConfig(mDevice,
                new Communicator.CommunicationResultCallback() {

                    @Override
                    public void onResult(int communicationResult) {
                        if (communicationResult != 0) {
                            askForSync();
                        } else {
                            onSaved();
                        }
                    }
                });
    }

    /**
     * The dialog has two buttons, "later" and "now". The positive button retries the device write,
     * and can loop back here on repeated failures. The negative button finishes with the
     * server-side save kept.
     */
    void askForSync() {
        String message = String.format(getString(R.string.alert_need_sync),
                getString(mDevice.getDeviceText()));
        String[] buttonTitles = new String[] {
                getString(R.string.alert_sync_later), getString(R.string.alert_sync_now)
        };
        DialogDisplayer.displayDialog(getString(R.string.alert_title_need_sync), message,
                buttonTitles, false, new DialogDisplayer.OnButtonClickListener() {

                    @Override
                    public void onPositiveButtonClick() {
                        setConfigToDevice();

                    }

                    @Override
                    public void onNegativeButtonClick() {
                        onSaved();
                    }
                });
    }

    /**
     * Returns the pedometer under a fixed extra key with RESULT_OK, so the caller can refresh its
     * copy.
     */
    void onSaved() {
        DialogDisplayer.dismissProgress();
        Intent data = new Intent();
        data.putExtra("prometheus.intent.extra.PEDOMETER", mDevice.getPedometer());
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Value holder for the four move fields; the offsets are seconds from midnight. copy gives an
     * independent instance, equalsTo compares all four fields, and applyToPedometer writes them
     * back.
     */
    private static class MoveSettings {
        public boolean inactiveAlert;
        public int gapSecs;
        public int startOffsetSecs;
        public int endOffsetSecs;

        public MoveSettings(boolean inactiveAlert, int gapSecs, int startOffsetSecs,
                            int endOffsetSecs) {
            this.inactiveAlert = inactiveAlert;
            this.gapSecs = gapSecs;
            this.startOffsetSecs = startOffsetSecs;
            this.endOffsetSecs = endOffsetSecs;
        }

        public MoveSettings(Pedometer pedometer) {
            this.inactiveAlert = pedometer.inactiveAlert;
            this.gapSecs = pedometer.gapSecs;
            this.startOffsetSecs = pedometer.startOffsetSecs;
            this.endOffsetSecs = pedometer.endOffsetSecs;
        }

        public MoveSettings copy() {
            return new MoveSettings(inactiveAlert, gapSecs, startOffsetSecs, endOffsetSecs);
        }

        public boolean equalsTo(MoveSettings another) {
            return this.inactiveAlert == another.inactiveAlert
                    && this.gapSecs == another.gapSecs
                    && this.startOffsetSecs == another.startOffsetSecs
                    && this.endOffsetSecs == another.endOffsetSecs;
        }

        public void applyToPedometer(Pedometer pedometer) {
            pedometer.inactiveAlert = this.inactiveAlert;
            pedometer.gapSecs = this.gapSecs;
            pedometer.startOffsetSecs = this.startOffsetSecs;
            pedometer.endOffsetSecs = this.endOffsetSecs;
        }
    }
}

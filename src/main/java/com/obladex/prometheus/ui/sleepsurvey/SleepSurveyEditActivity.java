/*
 * Edits one sleep window with a start and an end time picker. With no window extra it runs in add
 * mode: the window defaults to 23:00–07:00 and delete is hidden. Each picker change writes into
 * mSleepWindow in place. Save returns the window and its index with the delete flag false. Delete
 * returns only the index with the flag true. The result stays RESULT_CANCELED unless save or
 * delete is chosen.
 */
package com.obladex.prometheus.ui.sleepsurvey;

import android.content.Intent;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.preference.TimePickerPreference;
import com.obladex.prometheus.model.SleepSurveyWindow;
import com.obladex.prometheus.ui.BaseActionBarActivity;

public class SleepSurveyEditActivity extends BaseActionBarActivity implements Preference.OnPreferenceChangeListener {


    SleepSurveyWindow mSleepWindow;
    /**
     * The index is -1 when no index extra was given, as in add mode. The caller ignores the index
     * for add results.
     */
    int mIndexOfWindow;

    @Bind(R.id.toolbar)
    Toolbar mToolbar;
    @Bind(R.id.btn_delete)
    View mDeleteBtn;
    @Bind(R.id.prefs_container)
    ViewGroup mPrefContainer;

    private static final String PREF_START_TIME = "start_time";
    private static final String PREF_END_TIME = "end_time";

    TimePickerPreference mStartTimePreference;
    TimePickerPreference mEndTimePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep_survey_edit);
        ButterKnife.bind(this);

        mSleepWindow = getIntent().getParcelableExtra("extra_sleep_window");
        mIndexOfWindow = getIntent().getIntExtra("extra_index", -1);
        // Called before the default window is substituted, so the title reflects whether a window
        // was actually passed in.
        initActionBar(mSleepWindow != null);
        if (mSleepWindow == null) {
            mSleepWindow = new SleepSurveyWindow(23, 0, 7, 0);
            mDeleteBtn.setVisibility(View.GONE);
        }

        PreferenceScreen preferenceScreen = getPreferenceManager().inflateFromResource(this, R.xml.prefs_sleep_survey_edit);
        mStartTimePreference = (TimePickerPreference) preferenceScreen.findPreference(PREF_START_TIME);
        mStartTimePreference.setTime(mSleepWindow.getStartMinuteOfDay());
        mStartTimePreference.setOnPreferenceChangeListener(this);

        mEndTimePreference = (TimePickerPreference) preferenceScreen.findPreference(PREF_END_TIME);
        mEndTimePreference.setTime(mSleepWindow.getEndMinuteOfDay());
        mEndTimePreference.setOnPreferenceChangeListener(this);

        // The pickers are set up and their listeners attached before binding, so the shown values
        // start from mSleepWindow.
        getPreferenceManager().bindPreferences(preferenceScreen, mPrefContainer);
        updateTime();
        setResult(RESULT_CANCELED);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.save, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        if(item.getItemId() == R.id.menu_save) {
            Intent intent = new Intent();
            intent.putExtra("extra_index", mIndexOfWindow);
            intent.putExtra("extra_sleep_window", mSleepWindow);
            intent.putExtra("extra_should_delete", false);
            setResult(RESULT_OK, intent);
            finish();
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void initActionBar(boolean isEdit) {
        setSupportActionBar(mToolbar);
        if (isEdit) {
            setTitle(getString(R.string.sleep_survey_edit_sleep_title));
        } else {
            setTitle(getString(R.string.sleep_survey_add_sleep_title));
        }

    }

    /**
     * No target class is set here; callers add one with setClass before starting the intent.
     */
    public static Intent getDataIntent(SleepSurveyWindow sleepWindow, int index) {
        Intent intent = new Intent();
        intent.putExtra("extra_sleep_window", sleepWindow);
        intent.putExtra("extra_index", index);
        return intent;
    }

    private void updateTime() {
        // Each time is zero-padded in 24-hour form. For example, hour 7 and minute 5 give "07:05",
        // and the default start gives "23:00".
        mStartTimePreference.setSummary(String.format("%02d:%02d", mSleepWindow.getStartHourOfDay(), mSleepWindow.getStartMinuteOfHour()));
        mEndTimePreference.setSummary(String.format("%02d:%02d", mSleepWindow.getEndHourOfDay(), mSleepWindow.getEndMinuteOfHour()));
    }

    @OnClick(R.id.btn_delete)
    void delete() {
        Intent intent = new Intent();
        intent.putExtra("extra_index", mIndexOfWindow);
        intent.putExtra("extra_should_delete", true);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        if (preference == mStartTimePreference) {
            int startMinutesOfDay = (Integer) newValue;
            mSleepWindow.setStartMinuteOfDay(startMinutesOfDay);
        }

        else if (preference == mEndTimePreference) {
            int endMinutesOfDay = (Integer) newValue;
            mSleepWindow.setEndMinuteOfDay(endMinutesOfDay);
        }

        updateTime();
        return true;
    }
}

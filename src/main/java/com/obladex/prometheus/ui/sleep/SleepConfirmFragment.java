/*
 * Shows the alarm time chosen earlier and, when the user taps the action button labelled start,
 * stores that time in shared preferences and asks the host SleepTrackingSetupActivity to finish
 * setup. The minute count travels in the fragment arguments, so it survives recreation of the
 * fragment. onCreate reads it before onViewCreated formats it.
 */
package com.obladex.prometheus.ui.sleep;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;

/**
 * Last setup screen: shows the chosen alarm and, on the action button, saves it and starts
 * tracking.
 */
public class SleepConfirmFragment extends SleepTrackingFragment {
    private static final String ARG_ALARM_MINUTES = "alarm_minutes";

    /**
     * Read from the arguments in onCreate. A missing key gives 0, which shows as midnight.
     */
    private int mAlarmMinutes;

    /**
     * The alarm in minutes since midnight, e.g. 525 for 08:45.
     */
    public static SleepConfirmFragment newInstance(int alarmMinutesOfDay) {
        SleepConfirmFragment fragment = new SleepConfirmFragment();
        Bundle args = new Bundle();
        args.putInt(ARG_ALARM_MINUTES, alarmMinutesOfDay);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAlarmMinutes = getArguments().getInt(ARG_ALARM_MINUTES);
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.fragment_sleep_confirm, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView alarmTv = (TextView) view.findViewById(R.id.sleep_confirm_alarm);
        // Splits the minutes into hours and minutes: 525 / 60 = 8 and 525 % 60 = 45, so
        // DateUtil.formatTime gets 8 and 45.
        alarmTv.setText(getString(R.string.alarm_text,
                DateUtil.formatTime(mAlarmMinutes / 60, mAlarmMinutes % 60)));

        // mActionBtn is set in the base class's onCreateView, which runs before onViewCreated, so
        // it is ready here.
        mActionBtn.setText(R.string.start);
        // The handler casts the host to SleepTrackingSetupActivity, so this fragment works only
        // inside that activity; any other host throws ClassCastException on tap.
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saved before tracking starts, because the service schedules the alarm from it.
                SharedPreferencesUtils.sharedInstance().saveInt("shared_ref", "standalone_sleep_alarm", mAlarmMinutes);
                ((SleepTrackingSetupActivity) getActivity()).finishSleepSetting();
            }
        });
    }

    @Override
    @StringRes
    public int getTitle() {
        return R.string.sleep_confirm_title;
    }
}

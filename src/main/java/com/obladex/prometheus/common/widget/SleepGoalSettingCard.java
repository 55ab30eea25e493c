/*
 * Card for editing a nightly sleep goal held in seconds, shown as hours and minutes and chosen on
 * a range bar whose steps are 15 minutes each. Moving the bar converts the step back to seconds in
 * currentGoal, refreshes the hour and minute labels and logs an edit event. initialRangeBar
 * converts goals to steps the other way. The text views and the bar are looked up in setupViews,
 * and every other method here dereferences them.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.widget.rangebar.GoalRangeBar;
import com.obladex.prometheus.common.widget.rangeBars.RangeBar;

public class SleepGoalSettingCard extends AbsGoalSettingCard {

    public static final String TAG = "SleepGoalSettingCard";
    /**
     * Seconds per range bar step, which is 15 minutes; an 8 hour goal of 28800 seconds is step 32.
     */
    private static final int PROGRESS_INTERVAL = 15 * 60;

    private TextView settingContentHourTv;
    private TextView settingContentHourTitleTv;
    private TextView settingContentMinTv;
    private TextView settingContentMinTitleTv;
    private GoalRangeBar rangeBar;


    public SleepGoalSettingCard(Context context) {
        super(context);
    }

    public SleepGoalSettingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepGoalSettingCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_setting_sleep_card_x, this, true);
        return view;
    }

    @Override
    protected void setupEvents() {
        rangeBar.setProgressChangedListener(new RangeBar.ProgressChangedListener() {
            @Override
            public void onProgressChanged(RangeBar seekBar, int progress) {
                // Step 31, for example, becomes 27900 seconds.
                currentGoal = progress * PROGRESS_INTERVAL;
                // The method returns nothing; it only rewrites the hour and minute labels.
                getNightlyGoalString(getContext(), currentGoal);
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_edit_goal", "goal", "Sleep");
            }
        });
    }

    @Override
    public void initialTitle(int color, String title) {
        super.initialTitle(color, title);
        settingContentHourTv.setTextColor(color);
        settingContentHourTitleTv.setTextColor(color);
        settingContentMinTv.setTextColor(color);
        settingContentMinTitleTv.setTextColor(color);
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        settingContentHourTv = (TextView) view.findViewById(R.id.textView_setting_content_hour);
        settingContentHourTitleTv = (TextView) view.findViewById(R.id.textView_setting_content_hour_title);
        settingContentMinTv = (TextView) view.findViewById(R.id.textView_setting_content_min);
        settingContentMinTitleTv = (TextView) view.findViewById(R.id.textView_setting_content_min_title);
        rangeBar = (GoalRangeBar) view.findViewById(R.id.rangeSeekbar);
        // Keeps the bar from restoring its own saved state, so its position comes only from
        // initialRangeBar.
        rangeBar.setSaveEnabled(false);
    }

    @Override
    public void initialGoal(int sleepGoalInSec) {
        super.initialGoal(sleepGoalInSec);
        getNightlyGoalString(getContext(), sleepGoalInSec);
    }

    public void getNightlyGoalString(Context context, int inputInSec) {
        if (context == null) {
            // A null context is rejected with IllegalArgumentException.
            throw new IllegalArgumentException();
        }

        // Example: 27900 seconds gives 7 hours and (27900 - 25200) / 60 = 45 minutes; leftover
        // seconds are dropped.
        int hours = inputInSec / 60 / 60;
        int mins = (inputInSec - hours * 3600) / 60;

        settingContentHourTv.setText("" + hours);
        settingContentMinTv.setText("" + mins);
    }

    public void initialRangeBar(int suggestionGoal, int averageGoal) {
        // Integer division drops anything under 15 minutes, so 28000 seconds maps to step 31.
        rangeBar.setProgress(currentGoal / PROGRESS_INTERVAL);
        rangeBar.setSuggestionPoint(suggestionGoal / PROGRESS_INTERVAL);
        rangeBar.setAveragePoint(averageGoal / PROGRESS_INTERVAL);
    }

}

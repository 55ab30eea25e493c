/*
 * Goal card for activity points, driven by a range bar whose progress units are hundreds of
 * points. Goal values come in through initialGoal and are turned into bar positions by
 * initialRangeBar. Moving the bar writes progress times 100 back into currentGoal, updates the
 * number text and logs an edit event.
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

public class ActivityGoalSettingCard extends AbsGoalSettingCard {

    private static final int PROGRESS_INTERVAL = 100;

    private GoalRangeBar rangeBar;

    private TextView settingContentTv;
    
    private TextView ptsTv;

    public ActivityGoalSettingCard(Context context) {
        super(context);
    }

    public ActivityGoalSettingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ActivityGoalSettingCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateView() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.widget_setting_card_x, this, true);
        return view;
    }

    @Override
    protected void setupViews(View view) {
        super.setupViews(view);
        this.rangeBar = (GoalRangeBar) view.findViewById(R.id.rangeSeekbar);
        // Turning off state saving keeps the bar from restoring a saved position over the one set
        // by initialRangeBar.
        rangeBar.setSaveEnabled(false);

        this.settingContentTv = (TextView) view.findViewById(R.id.textView_setting_content_hour);
        ptsTv = (TextView) view.findViewById(R.id.textView_setting_content_title);
    }

    @Override
    protected void setupEvents() {
        rangeBar.setProgressChangedListener(new RangeBar.ProgressChangedListener() {

            @Override
            public void onProgressChanged(RangeBar rangeBar, int progress) {
            	// A bar position of 75 gives a goal of 7500.
            	currentGoal = progress * PROGRESS_INTERVAL;
                settingContentTv.setText(String.valueOf(currentGoal));
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_edit_goal", "goal", "Activity");
            }
        });
    }

    @Override
    public void initialTitle(int textColor, String title) {
        super.initialTitle(textColor, title);
        settingContentTv.setTextColor(textColor);
        ptsTv.setTextColor(textColor);
    }

    /**
     * Only the field and the text are updated, not the bar. Call this before initialRangeBar,
     * which reads currentGoal.
     */
    @Override
    public void initialGoal(int originGoal) {
        super.initialGoal(originGoal);
        settingContentTv.setText(String.valueOf(originGoal));
    }

    /**
     * Integer division drops the remainder, so a goal of 7550 puts the bar at 75, a position that
     * maps back to 7500.
     */
    public void initialRangeBar(int suggestValue, int avaValue) {
        rangeBar.setProgress(currentGoal / PROGRESS_INTERVAL);
        rangeBar.setSuggestionPoint(suggestValue / PROGRESS_INTERVAL);
        rangeBar.setAveragePoint(avaValue / PROGRESS_INTERVAL);
    }

}

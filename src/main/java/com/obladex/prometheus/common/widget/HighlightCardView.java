/*
 * Shows a profile's highlight statistics: best-day score and date, total goals, best streak and,
 * for the current user, average sleep measured against a goal. init inflates the card layout into
 * this LinearLayout, binds its views, and prepares the goal-met icon and the date format. setValue
 * then picks figures from Statistics according to the kind of profile and passes them to private
 * setters, each of which fills one part of the card. Titles and icons differ for the current user,
 * the average-user profile and other users.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.BindDrawable;
import butterknife.ButterKnife;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Statistics;
import com.obladex.prometheus.service.AlgorithmUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class HighlightCardView extends LinearLayout {

    @Bind(R.id.tv_best_day_point)
    TextView mBestDayPointTv;
    @Bind(R.id.tv_goal_met)
    TextView mGoalMetTv;
    @Bind(R.id.tv_best_strike)
    TextView mBestStrikeTv;
    @Bind(R.id.tv_best_day_date)
    TextView mBestDayDateTv;
    @Bind(R.id.tv_best_day_year)
    TextView mBestDayYearTv;
    @Bind(R.id.tv_best_day_title)
    TextView mBestDayTitleTv;
    @Bind(R.id.tv_goal_met_title)
    TextView mGoalMetTitleTv;
    @Bind(R.id.tv_best_strike_title)
    TextView mBestStrikeTitleTv;
    @Bind(R.id.tv_highlight_card_title)
    TextView mHighlightsTitle;
    @Bind(R.id.average_sleep_circle_progress)
    CircleProgressView mAverageSleepProgressView;
    @Bind(R.id.tv_average_sleep)
    TextView mAverageSleepTv;
    @Bind(R.id.container_average_sleep)
    View mAverageSleepContainer;
    @BindDrawable(R.drawable.ic_profile_highlight_goal_met)
    Drawable mGoalMetDrawable;
    @Bind(R.id.iv_best_strike)
    ImageView mBestStrikeIv;

    /**
     * Uses the pattern "MMM dd, yyyy" in the default locale; setBestDay relies on its single comma
     * to split the day from the year.
     */
    private SimpleDateFormat mDateFormat;

    public HighlightCardView(Context context) {
        super(context);
        init(context, null);
    }

    public HighlightCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams
                .WRAP_CONTENT));
        this.setGravity(Gravity.CENTER_HORIZONTAL);
        this.setOrientation(LinearLayout.VERTICAL);
        // Inflates with this view as root and attaches the layout's views, which must happen
        // before bind so the IDs can be found in this hierarchy.
        LayoutInflater.from(context).inflate(R.layout.widget_highlight_card, this, true);
        ButterKnife.bind(this, this);

        // setCompoundDrawablesRelative draws a drawable with its existing bounds, so they are set
        // once here to the intrinsic size; without this the icon would have empty bounds.
        mGoalMetDrawable.setBounds(0, 0, mGoalMetDrawable.getIntrinsicWidth(), mGoalMetDrawable.getIntrinsicHeight());

        mDateFormat = new SimpleDateFormat("MMM dd, yyyy");
    }

    /**
     * profile must not be null, since it is dereferenced on every call. statistics may be null, in
     * which case every figure is zero and the best day is dated now.
     */
    public void setValue(Profile profile, Statistics statistics, int sleepGoalInSeconds) {
        int bestDayPoint = 0;
        int bestDayTimestamp = DateUtil.getCurrentTimeInSeconds();
        int bestStrike = 0;
        int goalMet = 0;
        int averageSleepInSeconds = 0;
        if (statistics != null) {
            // The average-user profile takes its three figures from the daily and weekly averages
            // and records, always dated now, and leaves average sleep at zero.
            if(profile.isAverageUser()) {
                bestDayPoint = statistics.getEvlariaTodayAverage();
                goalMet = statistics.getEvlariaTodayRecord();
                bestStrike = statistics.getEvlariaWeekRecord();
                bestDayTimestamp = DateUtil.getCurrentTimeInSeconds();
            } else {
                bestStrike = statistics.getBestStreak();
                goalMet = statistics.getTotalGoalsHit();
                averageSleepInSeconds = (int) statistics.getAverageSleep();
                // With a zero best timestamp, the best-day point stays 0 and its date stays at the
                // current time.
                if (statistics.getBestTimeStamp() != 0) {
                    bestDayPoint = statistics.getBestRecords();
                    bestDayTimestamp = statistics.getBestTimeStamp();
                }
            }
        }

        // Every profile except the average user gets the streak image and the goal-met icon, the
        // current user included.
        boolean isOtherProfile = !profile.isAverageUser();
        setCardTitle(profile);
        setBestDay(bestDayPoint, bestDayTimestamp);
        setBestStrike(bestStrike, isOtherProfile);
        setGoalMet(goalMet, isOtherProfile);
        if (profile.isCurrentUser()) {
            mAverageSleepContainer.setVisibility(VISIBLE);
            setAverageSleep(averageSleepInSeconds, sleepGoalInSeconds);
        } else {
            mAverageSleepContainer.setVisibility(GONE);
        }
    }

    private void setAverageSleep(int averageSleepInSeconds, int sleepGoalInSeconds) {
        // Splits seconds into whole hours and leftover minutes, dropping any remaining seconds:
        // 27000 s gives 7 h 30 min.
        int hour = averageSleepInSeconds / 3600;
        int minute = (averageSleepInSeconds % 3600)
                / 60;

        String hourText = String.valueOf(hour);
        String minuteText = String.valueOf(minute);
        String hoursUnit = getContext().getResources().getString(R.string.hours_shortest);
        String minutesUnit = getContext().getResources().getString(R.string.minutes_shortest);

        SpannableStringBuilder ssb = new SpannableStringBuilder();
        // Numbers use a 28 dp size and units a 12 dp size. Hours show only when non-zero, and
        // minutes when hours are zero or minutes are non-zero. So 25200 s shows only hours, 1800 s
        // only minutes, 0 s shows 0 minutes, and 27000 s shows both separated by a space.
        if (hour > 0) {
            PrometheusUtils.appendSpannable(ssb, hourText, new AbsoluteSizeSpan(28, true));
            PrometheusUtils.appendSpannable(ssb, hoursUnit, new AbsoluteSizeSpan(12, true));
        }

        if (hour == 0 || minute > 0) {
            if (hour != 0) {
                ssb.append(" ");
            }
            PrometheusUtils.appendSpannable(ssb, minuteText, new AbsoluteSizeSpan(28, true));
            PrometheusUtils.appendSpannable(ssb, minutesUnit, new AbsoluteSizeSpan(12, true));
        }

        mAverageSleepTv.setText(ssb);
        // The ring compares the raw seconds with the goal, also in seconds.
        mAverageSleepProgressView.setProgress(averageSleepInSeconds, sleepGoalInSeconds, 1);
    }

    private void setBestStrike(int bestStrike, boolean withCompoundDrawable) {
        mBestStrikeIv.setVisibility(withCompoundDrawable ? VISIBLE : GONE);
        mBestStrikeTv.setText(String.valueOf(bestStrike));
    }

    private void setGoalMet(int goalMet, boolean withCompoundDrawable) {
        // Passing a null drawable removes any icon left over from an earlier call.
        Drawable goalMetIcon = withCompoundDrawable ? mGoalMetDrawable : null;
        mGoalMetTv.setCompoundDrawablesRelative(goalMetIcon, null, null, null);
        mGoalMetTv.setText(String.valueOf(goalMet));
    }

    private void setBestDay(int bestDayPoint, long bestDayTimestamp) {
        mBestDayPointTv.setText(getDisplayPoint(bestDayPoint));
        // The timestamp goes to DateUtil together with the default zone's offset at the current
        // moment, not its offset at the timestamp itself.
        String dateText = DateUtil.convertTimestampDateStringWithFormat(
                bestDayTimestamp,
                DateUtil.getTimeZoneOffset(TimeZone.getDefault(), Calendar.getInstance().getTimeInMillis()),
                mDateFormat);
        // Splitting on the comma gives the "MMM dd" part and the year with a leading space, shown
        // in two separate views.
        String date[] = dateText.split(",");
        mBestDayDateTv.setText(date[0]);
        mBestDayYearTv.setText(date[1]);
    }

    private String getDisplayPoint(int realPoint) {
        int displayPoint = AlgorithmUtil.convertRealPointToDisplayPoint(realPoint);
        return String.valueOf(displayPoint);
    }

    private void setCardTitle(Profile profile) {
        if (profile != null) {
            // The current-user check comes first, so a profile that is both the current user and
            // the average user gets the personal titles.
            if (profile.isCurrentUser()) {
                mBestDayTitleTv.setText(R.string.profile_hightlight_your_best_day);
                mGoalMetTitleTv.setText(R.string.profile_hightlight_total_goals);
                mBestStrikeTitleTv.setText(R.string.profile_hightlight_best_strike);
                mHighlightsTitle.setText(R.string.my_highlights);
            } else if(profile.isAverageUser()) {
                mBestDayTitleTv.setText(R.string.profile_evlaria_today_average);
                mGoalMetTitleTv.setText(R.string.profile_evlaria_today_record);
                mBestStrikeTitleTv.setText(R.string.profile_evlaria_week_average);
                mHighlightsTitle.setText(R.string.social_highlightview_title);
            } else {
                mBestDayTitleTv.setText(R.string.profile_hightlight_your_best_day);
                mGoalMetTitleTv.setText(R.string.profile_hightlight_total_goals);
                mBestStrikeTitleTv.setText(R.string.profile_hightlight_best_strike);
                // Other users get the personal labels, with the card title formatted around their
                // handle.
                mHighlightsTitle.setText(getContext().getResources().getString(R.string.someones_highlights, profile.getHandle()));
            }
        }
    }
}

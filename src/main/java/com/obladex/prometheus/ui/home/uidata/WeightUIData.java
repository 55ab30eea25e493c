package com.obladex.prometheus.ui.home.uidata;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.app.PrometheusApplication;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.utils.TimeUtils;
import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.service.ProfileService;

import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * A weight reading with the week around its day for the weight card: the latest weight of each
 * day of that week (pounds, -1 for none) and the goal, lowest and highest of the week. Values are
 * kept in pounds and shown in the weight unit set on it.
 */
public class WeightUIData {

    private static final int DAYS_OF_WEEK = 7;

    private WeightSession mWeightSession;
    private int mTimezoneOffset;
    private int mWeightUnit;

    private String[] mDayLabels = new String[DAYS_OF_WEEK];
    private int mIndexOfWeek;
    private float[] mWeekWeights = new float[DAYS_OF_WEEK];
    private double[] mLocalGoals;
    private String[] mSummaryStrings;

    /**
     * Reads the stored weights of the week (first day by the locale) that holds date, a
     * "yyyy-MM-dd" day.
     */
    public WeightUIData(WeightSession weightSession, int timezoneOffset, String date) {
        mWeightSession = weightSession;
        mTimezoneOffset = timezoneOffset;
        mWeightUnit = ProfileService.getInstance().getCurrentProfile().getDisplayedWeightUnit();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(DateUtil.toDate(date));
        mIndexOfWeek = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + DAYS_OF_WEEK) % DAYS_OF_WEEK;
        calendar.add(Calendar.DAY_OF_MONTH, -mIndexOfWeek);
        String[] dates = new String[DAYS_OF_WEEK];
        SimpleDateFormat labelFormat = new SimpleDateFormat("EEE", Locale.getDefault());
        for (int i = 0; i < DAYS_OF_WEEK; i++) {
            dates[i] = DateUtil.dateFormat(calendar);
            mDayLabels[i] = labelFormat.format(calendar.getTime());
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }

        Arrays.fill(mWeekWeights, -1);
        List<WeightDay> weightDays = WeightDayQueryManager.getInstance().findWeightDay(dates[0], dates[DAYS_OF_WEEK - 1]);
        for (WeightDay weightDay : weightDays) {
            int index = Arrays.asList(dates).indexOf(weightDay.getDate());
            WeightSession latest = null;
            if (weightDay.getSessions() != null) {
                for (WeightSession session : weightDay.getSessions()) {
                    if (latest == null || session.getTimestamp() > latest.getTimestamp()) {
                        latest = session;
                    }
                }
            }
            if (index >= 0 && latest != null) {
                mWeekWeights[index] = (float) latest.getWeight();
            }
        }
        // The reading shown is this session's, whatever else its day holds.
        mWeekWeights[mIndexOfWeek] = (float) weightSession.getWeight();

        refreshWeightGoal();
        refreshSummaryStrings();
    }

    public WeightSession getWeightSession() {
        return mWeightSession;
    }

    public int getTimezoneOffset() {
        return mTimezoneOffset;
    }

    public int getWeightUnit() {
        return mWeightUnit;
    }

    public void setWeightUnit(int weightUnit) {
        if (mWeightUnit != weightUnit) {
            mWeightUnit = weightUnit;
            refreshSummaryStrings();
        }
    }

    public String getTimeString() {
        return TimeUtils.convertNormalTime(mWeightSession.getTimestamp(), mTimezoneOffset);
    }

    public String getWeightValueString() {
        return formatWeight(mWeightSession.getWeight());
    }

    public String getWeightUnitString() {
        return PrometheusApplication.getContext().getString(
                mWeightUnit == Constants.UNIT_SYSTEM_US ? R.string.lbs : R.string.kg);
    }

    public String[] getDayLabels() {
        return mDayLabels;
    }

    public int getLabelInterval() {
        return 1;
    }

    public int getIndexOfWeek() {
        return mIndexOfWeek;
    }

    /**
     * The chart's activity, sleep and weight lines; only the weight line has values here.
     */
    public List<float[]> getLineValues() {
        float[] none = new float[DAYS_OF_WEEK];
        Arrays.fill(none, -1);
        return Arrays.asList(none, none, mWeekWeights);
    }

    /**
     * The chart scales every line against these goals; each is the weight goal, or this reading
     * when the day has no goal.
     */
    public double[] getLocalGoals() {
        return mLocalGoals;
    }

    /**
     * Goal, lowest and highest weight of the week; "-" for a day without goal.
     */
    public String[] getSummaryString() {
        return mSummaryStrings;
    }

    public void refreshWeightGoal() {
        double goal = mWeightSession.getWeightDay().getGoal();
        if (goal <= 0) {
            goal = mWeightSession.getWeight();
        }
        mLocalGoals = new double[]{goal, goal, goal};
    }

    public void refreshSummaryStrings() {
        float lowest = Float.MAX_VALUE;
        float highest = 0;
        for (float weight : mWeekWeights) {
            if (weight != -1) {
                lowest = Math.min(lowest, weight);
                highest = Math.max(highest, weight);
            }
        }
        double goal = mWeightSession.getWeightDay().getGoal();
        mSummaryStrings = new String[]{goal > 0 ? formatWeight(goal) : "-", formatWeight(lowest),
                formatWeight(highest)};
    }

    /**
     * Pounds in the weight unit, one decimal rounded half up.
     */
    private String formatWeight(double weightInPounds) {
        double weight = mWeightUnit == Constants.UNIT_SYSTEM_US ? weightInPounds
                : UnitConverter.convertPoundToKg(weightInPounds);
        return MathUtils.roundStr(weight, 1, RoundingMode.HALF_UP);
    }
}

package com.obladex.prometheus.common.widget.rangebar;

import android.content.Context;
import android.util.AttributeSet;

import com.obladex.prometheus.common.widget.rangeBars.RangeBar;

/**
 * A goal picker marking the suggested goal above the bar and the users' average below it. The bar
 * runs from 1 to twice the suggestion, and always far enough to hold the goal set.
 */
public class GoalRangeBar extends RangeBar {

    private int mSuggestion = Integer.MIN_VALUE;
    private int mAverage = Integer.MIN_VALUE;

    public GoalRangeBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBarType(1);
        setMin(1);
    }

    @Override
    public void setProgress(int progress) {
        if (progress > getMax()) {
            setMax(progress);
        }
        super.setProgress(progress);
    }

    public void setSuggestionPoint(int suggestion) {
        mSuggestion = suggestion;
        setMax(Math.max(getProgress(), 2 * suggestion));
    }

    public void setAveragePoint(int average) {
        mAverage = average;
        if (average > getMax()) {
            setMax(average);
        } else {
            rebuild();
        }
    }

    @Override
    protected int getAverageValue() {
        return mAverage;
    }

    @Override
    protected int getSuggestionValue() {
        return mSuggestion;
    }
}

/*
 * Supplies the title, large icon, accent colour and date, start and end labels for a
 * lasting-session editor. The title and icon come from the activity type code that each subclass
 * returns from getActivityType.
 */
package com.obladex.prometheus.ui.home.tagging;

import android.content.Context;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.enums.ActivityType;

public abstract class BaseActivityDetailsEditor extends LastingSessionDetailsEditor {

    public BaseActivityDetailsEditor(Context context, int timezoneOffset) {
        super(context, timezoneOffset);
    }

    protected abstract int getActivityType();

    @Override
    public int getTitleResId() {
        return ActivityType.getString(getActivityType());
    }

    @Override
    public int getPrimaryColor() {
        return getContext().getResources().getColor(R.color.colorAccent_skin_swarovski);
    }

    @Override
    public int getLargeIconResId() {
        return ActivityType.getLargeIcon(getActivityType());
    }

    @Override
    public boolean isHasIntensityField() {
        final int type = getActivityType();
        // Only type codes 9 and 8 show the intensity field. Every other code returns false.
        return type == 9 || type == 8;
    }

    @Override
    protected int getDateLabelResId() {
        return R.string.activity_date;
    }

    @Override
    protected int getStartTimeLabelResId() {
        return R.string.activity_start;
    }

    @Override
    protected int getEndTimeLabelResId() {
        return R.string.activity_end;
    }

}

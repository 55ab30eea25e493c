/*
 * Shows a distance total in the profile's unit. Below it, that distance is given as percentages of
 * a marathon, the California coastline and the Moon's circumference. init inflates the layout,
 * binds the views and shows zero. setDistance recomputes all four texts from one value in miles.
 * setCardTitleByProfile picks the title wording from the profile.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.UnitConverter;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;

public class AchievementsCard extends LinearLayout {

    private static final float MARATHON_IN_MILES = 26.2f;

    private static final float CALIFORNIA_COASTLINE_IN_MILES = 840f;

    private static final float MOON_CIRCUMFERENCE_IN_MILES = 6784f;

    @Bind(R.id.tv_distance_value)
    TextView mDistanceTv;

    @Bind(R.id.tv_marathon_text)
    TextView mMarathonTv;

    @Bind(R.id.tv_california_text)
    TextView mCaliforniaTv;

    @Bind(R.id.tv_moon_text)
    TextView mMoonTv;

    @Bind(R.id.tv_card_title)
    TextView mCardTitleTv;

    public AchievementsCard(Context context) {
        super(context);
        init(context);
    }

    public AchievementsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Binding must come after inflation because it looks up the views in the inflated layout.
     * setDistance(0f) fills every text at once, so the card never shows empty fields.
     */
    public void init(Context context) {
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        setLayoutParams(params);
        setOrientation(VERTICAL);

        View view = LayoutInflater.from(context).inflate(R.layout.widget_achivement_card, this, true);
        ButterKnife.bind(this, view);
        setDistance(0f);
    }

    /**
     * The number is converted to the profile's unit for display, but the three ratios always use
     * the raw miles. For 13.1 miles the ratios are 13.1*100/26.2 = 50 for the marathon, about 1.56
     * for the coastline and about 0.19 for the Moon.
     */
    public void setDistance(float distanceInMiles) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // The value is drawn at 32 and the unit at 13, both in dip because the second
        // AbsoluteSizeSpan argument is true.
        PrometheusUtils.appendSpannable(builder, String.format("%.1f ", UnitConverter.getDistanceByUnit(distanceInMiles)), new AbsoluteSizeSpan(32, true));
        PrometheusUtils.appendSpannable(builder, UnitConverter.getDistanceUnitStringByProfile(getContext()), new AbsoluteSizeSpan(13, true));
        mDistanceTv.setText(builder);
        Resources res = getResources();
        mMarathonTv.setText(res.getString(R.string.distance_marathon_ratio, distanceInMiles * 100 / MARATHON_IN_MILES));
        mCaliforniaTv.setText(res.getString(R.string.distance_california_coastline_ratio, distanceInMiles * 100 / CALIFORNIA_COASTLINE_IN_MILES));
        mMoonTv.setText(res.getString(R.string.distance_moon_circumference_ratio, distanceInMiles * 100 / MOON_CIRCUMFERENCE_IN_MILES));
    }

    /**
     * A null profile leaves the current title unchanged.
     */
    public void setCardTitleByProfile(Profile profile) {
        if (profile != null) {
            if (profile.isCurrentUser()) {
                mCardTitleTv.setText(R.string.my_achievements);
            } else {
                mCardTitleTv.setText(getContext().getResources().getString(R.string.someones_achievements, profile.getHandle()));
            }
        }
    }

}

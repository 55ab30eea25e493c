/*
 * Profile line that shows when a user joined, or instead a metrics badge or an original-member
 * badge. The joinedTvType attribute decides which join-date view is visible: 0 shows userJoinedTv,
 * 1 shows joinedTv, 2 hides both, and requestTv is hidden in each case. setValue either picks a
 * badge or formats the join timestamp in the device's current time zone and writes it into the
 * date views.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.TimeZone;

public class SocialJoinedDateTextView extends FrameLayout {

    private int joinedColor;
    private TextView joinedTv;
    private TextView userJoinedTv;

    private SimpleDateFormat mDateFormat;

    /**
     * Layout choice read from the attribute at index 1; only 0, 1 and 2 change visibility.
     */
    private int joinedTvType = 0;

    private TextView originalEvlariaTv;
    private TextView evlariaMetricsTv;
    private TextView requestTv;


    public SocialJoinedDateTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.JoinedTv);

        joinedTvType = typedArray.getInteger(1, 0);

        // Attribute 0 colors userJoinedTv with a white default, while joinedTv reads the same
        // attribute with a black default, so the two differ when it is unset.
        joinedColor = typedArray.getColor(0, Color.WHITE);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.original_evlaria_text_view, this,
                true);

        requestTv = (TextView) findViewById(R.id.profile_requesst_tv);
        joinedTv = (TextView) findViewById(R.id.profile_joined_date_normal_tv);
        userJoinedTv = (TextView) findViewById(R.id.usercard_profile_joind_tv);
        originalEvlariaTv = (TextView) findViewById(R.id.profile_joined_date_original_evlaria_tv);
        evlariaMetricsTv = (TextView) findViewById(R.id.profile_evlaria_metrics_tv);
        joinedTv.setTextColor(typedArray.getColor(0, Color.BLACK));
        typedArray.recycle();
        setJoinedTvVisibility(joinedTvType);
        userJoinedTv.setTextColor(joinedColor);
        // Full month name, two-digit day and four-digit year, in the default locale.
        mDateFormat = new SimpleDateFormat("MMMM dd, yyyy");

    }

    private void setJoinedTvVisibility(Integer joinedTvType) {
        // Any other value leaves all three views at their inflated visibility.
        switch (joinedTvType) {
            case 0:
                userJoinedTv.setVisibility(VISIBLE);
                requestTv.setVisibility(GONE);
                joinedTv.setVisibility(GONE);
                break;
            case 1:
                userJoinedTv.setVisibility(GONE);
                requestTv.setVisibility(GONE);
                joinedTv.setVisibility(VISIBLE);
                break;
            case 2:
                userJoinedTv.setVisibility(GONE);
                requestTv.setVisibility(GONE);
                joinedTv.setVisibility(GONE);
                break;


        }
    }

    public void setValue(boolean isMissOrMisterfitMetric, boolean isOriginalEvlaria, boolean isCurrentUser, long joinedDate, String handle) {
        // The metrics flag wins over the original flag. In these two branches userJoinedTv and
        // requestTv keep their current visibility and text.
        if (isMissOrMisterfitMetric) {
            joinedTv.setVisibility(GONE);
            originalEvlariaTv.setVisibility(GONE);
            evlariaMetricsTv.setVisibility(VISIBLE);
        } else if (isOriginalEvlaria) {
            joinedTv.setVisibility(GONE);
            originalEvlariaTv.setVisibility(VISIBLE);
            evlariaMetricsTv.setVisibility(GONE);
        } else {
            evlariaMetricsTv.setVisibility(GONE);
            originalEvlariaTv.setVisibility(GONE);

            // The offset is that of the default time zone at the present moment, applied to the
            // joined timestamp.
            String TimeString = DateUtil.convertTimestampDateStringWithFormat(joinedDate, DateUtil
                    .getTimeZoneOffset(TimeZone.getDefault(), Calendar.getInstance().getTimeInMillis()), mDateFormat);
            String joinedString;
            if (isCurrentUser) {
                joinedString = PrometheusUtils.getFormatCharacters(getContext().getString(R
                                .string.joined_from),
                        new String[]{TimeString}, false, 0);
                joinedTv.setText(joinedString);
                userJoinedTv.setText(getResources().getString(R.string.user_joined_from, TimeString));
            } else {
                // For other users the handle is prefixed, with a space, to the same joined text.
                joinedString = handle + " " + PrometheusUtils.getFormatCharacters(getContext().getString(R
                                .string.joined_from),
                        new String[]{TimeString}, false, 0);
                joinedTv.setText(joinedString);
                requestTv.setText(getResources().getString(R.string.friend_request_from, TimeString));
                userJoinedTv.setText(getResources().getString(R.string.user_joined_from, TimeString));
            }


            // Reapplies the attribute's layout choice, which may show joinedTv again after the
            // badge branches hid it.
            setJoinedTvVisibility(joinedTvType);

        }
    }
}

/*
 * Sleep variant of the story card. It adds a sleep detail card as the second child of the
 * inherited toggle layout and keeps the awake, light and restful colors, passing any change on to
 * the inherited number view. refresh runs the shared card refresh, then shows and fills the detail
 * card only when the session was not entered by the user.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.home.uidata.SleepUIData;

public class SleepStoryCardView extends AbstractStoryCardView {

    private EvlariaSleepCard sleepCard;
    @ColorInt
    private int mAwakeSleepColor;
    @ColorInt
    private int mLightSleepColor;
    @ColorInt
    private int mRestfulSleepColor;

    public SleepStoryCardView(Context context) {
        super(context);
    }

    public SleepStoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupViews(Context context, AttributeSet attrs) {
        super.setupViews(context, attrs);

        // Index 1 places the detail card right after the toggle layout's first child.
        sleepCard = new EvlariaSleepCard(context);
        mToggleLinearLayout.addView(sleepCard, 1);

        // Reads indices 0, 1 and 4 of the shared AbstractStoryCardView styleable, falling back to
        // the sleep graph colors.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.AbstractStoryCardView);
        mAwakeSleepColor = typedArray.getColor(0, ContextCompat.getColor(context, R.color.graph_sleep_awake));
        mLightSleepColor = typedArray.getColor(1, ContextCompat.getColor(context, R.color.graph_sleep_light));
        mRestfulSleepColor = typedArray.getColor(4, ContextCompat.getColor(context, R.color.graph_sleep_restful));
        typedArray.recycle();
    }

    public void setAwakeSleepColor(@ColorInt int color) {
        mAwakeSleepColor = color;
        // The number view is updated at once, while the field keeps the value for this card.
        mNumberView.setAwakeSleepColor(mAwakeSleepColor);
    }

    public void setLightSleepColor(@ColorInt int color) {
        mLightSleepColor = color;
        mNumberView.setLightSleepColor(mLightSleepColor);
    }

    public void setRestfulSleepColor(@ColorInt int color) {
        mRestfulSleepColor = color;
        mNumberView.setRestfulSleepColor(mRestfulSleepColor);
    }

    public void refresh(int cardColor, SleepUIData data,
                        boolean showNumberLayer, boolean showEditButton, boolean showFooter, boolean showHeader, boolean showNoData) {
        super.refresh(cardColor, showNumberLayer, showEditButton, showFooter, showHeader, showNoData);
        // Tracking method 2 marks a session entered by the user
        boolean isFromUserInput = data.getSleepSession().getTrackingMethod() == 2;
        if (isFromUserInput) {
            // User-entered sessions hide the detail card and skip setValues entirely.
            sleepCard.setVisibility(View.GONE);
        } else {
            sleepCard.setVisibility(View.VISIBLE);
            sleepCard.setValues(data);
        }
    }

}

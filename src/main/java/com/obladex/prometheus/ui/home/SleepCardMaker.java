/*
 * Fills a sleep story card view from one SleepUIData, through a single lazily created shared
 * instance. renderSleepCard sets the icons, colours and title, a start–end time subtitle, a
 * three-part number row, the total in the top-right corner and the collapse state. It then stores
 * the data as the card's tag. The click listener it attaches toggles collapse on the card it was
 * attached to.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.common.widget.SleepStoryCardView;
import com.obladex.prometheus.ui.home.uidata.SleepUIData;

public class SleepCardMaker {

    private static SleepCardMaker sDefaultInstance = null;

    /**
     * Synchronized so that concurrent first calls create only one instance. The maker has no
     * instance fields, so one object serves every card.
     */
    public static synchronized SleepCardMaker getDefault() {
        if (sDefaultInstance == null) {
            sDefaultInstance = new SleepCardMaker();
        }
        return sDefaultInstance;
    }

    private SleepCardMaker() {
    }

    public void renderSleepCard(Context mContext, SleepStoryCardView cardView, SleepUIData sleepUIData, boolean showHeader, boolean showButton, boolean collapse) {
        MLog.d("SleepCardMaker","renderSleepCard");
        cardView.setSessionIcon(R.drawable.ic_sleep_white, R.drawable.ic_story_sleep_black);
        cardView.refresh(R.color.misfitx_purple, sleepUIData, true, showButton, false, showHeader, false);
        cardView.getShadowLayout().setVisibility(View.VISIBLE);
        cardView.getTitleTv().setText(mContext.getString(R.string.sleep));
        cardView.setCollapsed(collapse, false, false);
        // Each render replaces the card's event click listener with one bound to this card view.
        initialSleepButton(cardView, mContext);
        cardView.getSubTitleTv().setText(sleepUIData.getStartTimeStr() + " - " + sleepUIData.getEndTimeStr());
        // The unit labels and dot drawables line up by index with the values from
        // wrapSleepCardNumberValues: awake, light, restful.
        cardView.getNumberView().setUnits(getSleepCardUnits(mContext),
                                            new int[] { R.drawable.ic_sleep_awake_dot, R.drawable.ic_sleep_light_dot, R.drawable.ic_sleep_restful_dot});
        cardView.getNumberView().setValues(wrapSleepCardNumberValues(sleepUIData),false, 1);
        cardView.getTopRightMainTv().setText(sleepUIData.getTotalMinsStr());
        cardView.getTopRightSubTv().setText(mContext.getString(R.string.hours));
        cardView.getTriangleIv().setColor(mContext.getResources().getColor(R.color.misfitx_purple));
        // The data object is attached to the card as its tag, as the last step of rendering.
        cardView.setTag(sleepUIData);

    }

    private void initialSleepButton(final AbstractStoryCardView cardView, final Context mContext) {
        cardView.getEventIv().setIsSetImageOffset(true);
        cardView.setOnEventClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips the current collapse state with the two-argument setCollapsed, passing
                // false, rather than the three-argument form used at render time.
                cardView.setCollapsed(!cardView.isCollapsed(), false);
            }
        });
    }

    /**
     * The order is awake, light, deep, matching the unit labels and dots from getSleepCardUnits,
     * so the deep-sleep value appears under the restful label.
     */
    private String[] wrapSleepCardNumberValues(SleepUIData sleepUIData) {
        return new String[]{sleepUIData.getAwakeMinsStr(), sleepUIData.getLightSleepMinsStr(), sleepUIData.getDeepSleepMinsStr()};
    }
    private String[] getSleepCardUnits(Context mContext) {
        return new String[]{mContext.getString(R.string.awake), mContext.getString(R.string.light), mContext.getString(R.string.restful)};
    }


}

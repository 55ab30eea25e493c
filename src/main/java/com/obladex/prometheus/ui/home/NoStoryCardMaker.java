/*
 * Turns a story card into the placeholder shown when a day has no activity, through the single
 * instance from getDefault. renderNoActivityCard hides the toggle row, title, number row,
 * top-right texts and triangle. It shows the no-story text and the full divider line, and restyles
 * the event icon in grey with a running image.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.ui.home.uidata.ActivityUIData;

public class NoStoryCardMaker {

    private static NoStoryCardMaker sDefaultInstance;
    private boolean isClicked = false;

    public static synchronized NoStoryCardMaker getDefault() {
        if(sDefaultInstance == null) {
            sDefaultInstance = new NoStoryCardMaker();
        }

        return sDefaultInstance;
    }

    private NoStoryCardMaker() {

    }

    public void renderNoActivityCard(Context mContext, final AbstractStoryCardView cardView, ActivityUIData data) {

        // Unlike the food card, this leaves the toggle row hidden, so the card has no collapse
        // control.
        cardView.refresh(R.color.misfitx_red, true, true, false, true, false);
        cardView.getToggleLinearLayout().setVisibility(View.GONE);
        cardView.getTitleTv().setVisibility(View.GONE);
        cardView.getSubTitleTv().setVisibility(View.GONE);
        cardView.getNumberView().setVisibility(View.GONE);
        cardView.getNumberView().setVisibility(View.GONE);
        cardView.getTopRightMainTv().setVisibility(View.GONE);
        cardView.getTopRightSubTv().setVisibility(View.GONE);
        cardView.getTriangleIv().setVisibility(View.GONE);
        cardView.getNoStoryTv().setVisibility(View.VISIBLE);
        // The same divider pair as the food card: half line hidden, total line shown.
        cardView.getHalfLine().setVisibility(View.GONE);
        cardView.getTotalLine().setVisibility(View.VISIBLE);

        cardView.getEventIv().setImageResource(R.drawable.ic_activity_running_white);
        cardView.getEventIv().setShadowColor(mContext.getResources().getColor(R.color.evlaria_background_grey));
        cardView.getEventIv().setButtonColor(mContext.getResources().getColor(R.color.light_grey));
        // The pressed color equals the normal color, so a press gives no visual change.
        cardView.getEventIv().setButtonColorPressed(mContext.getResources().getColor(R.color.light_grey));
    }


}

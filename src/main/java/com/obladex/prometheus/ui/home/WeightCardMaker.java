/*
 * Fills a weight story card view from a WeightUIData, through one lazily created shared instance.
 * renderWeightCard sets the icons, colours and title, a lowercase time subtitle, the weight value
 * and unit, and a three-value summary row labelled goal, lowest and highest. Partway through,
 * refreshThirdCardView reads the session source to set the footer and the shared isThirdPart flag.
 * For source 1000 it also hides the edit button and shadow.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.common.widget.WeightStoryCardView;
import com.obladex.prometheus.model.WeightSession;
import com.obladex.prometheus.ui.home.uidata.WeightUIData;

import java.util.Locale;

public class WeightCardMaker {

    private static WeightCardMaker sDefaultInstance = null;
    /**
     * This is set by refreshThirdCardView. The click listener keeps the value from the render of
     * its own card.
     */
    private boolean isThirdPart;

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized WeightCardMaker getDefault() {
        if (sDefaultInstance == null) {
            sDefaultInstance = new WeightCardMaker();
        }
        return sDefaultInstance;
    }

    private WeightCardMaker() {
    }

    public void renderWeightCard(Context mContext, WeightStoryCardView cardView, WeightUIData weightUIData, boolean showHeader, boolean showButton, boolean collapse) {
        cardView.setSessionIcon(R.drawable.ic_story_card_weight, R.drawable.ic_weight_story_collapse);
        cardView.refresh(R.color.misfitx_blue, weightUIData, true, showButton, false, showHeader, false);
        // The shadow is shown here, but refreshThirdCardView may hide it again, so the final
        // visibility depends on these calls keeping this order.
        cardView.getShadowLayout().setVisibility(View.VISIBLE);
        cardView.getTitleTv().setText(mContext.getString(R.string.weight));
        cardView.getSubTitleTv().setText(weightUIData.getTimeString().toLowerCase(Locale.getDefault()));
        cardView.setCollapsed(collapse, false, false);
        cardView.getTopRightMainTv().setText(weightUIData.getWeightValueString());
        cardView.getTopRightSubTv().setText(weightUIData.getWeightUnitString());
        cardView.getTriangleIv().setColor(mContext.getResources().getColor(R.color.misfitx_blue));
        refreshThirdCardView(mContext, weightUIData, cardView);
        // Must follow refreshThirdCardView, because the listener reads isThirdPart at this moment.
        initialWeightCircleButton(cardView, mContext);
        // Passing null gives the weight summary no dot icons, unlike the sleep card.
        cardView.getNumberView().setUnits(getWeightUnits(mContext), null);
        cardView.getNumberView().setValues(weightUIData.getSummaryString(), false, 2);
        cardView.setTag(weightUIData);
    }


    private void initialWeightCircleButton(final AbstractStoryCardView cardView, final Context mContext) {
        cardView.getEventIv().setIsSetImageOffset(true);
        final boolean cardIsThirdPart = isThirdPart;
        cardView.setOnEventClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the flag captured at render time as the second argument; the sleep card
                // passes false in the same place.
                cardView.setCollapsed(!cardView.isCollapsed(), cardIsThirdPart);
            }
        });
    }

    private String[] getWeightUnits(Context mContext) {
        // Only the goal label is lowercased; the lowest and highest labels are used as the
        // resources give them.
        return new String[]{mContext.getString(R.string.goal).toLowerCase(Locale.getDefault()),
                mContext.getString(R.string.lowest), mContext.getString(R.string.highest)};
    }

    /**
     * For example, a session with source 1000 shows the footer with an icon and name, sets
     * isThirdPart to true, and hides the edit button and shadow. Source 0 or 5 hides the footer
     * and leaves those two views as render set them.
     */
    private void refreshThirdCardView(Context mContext, WeightUIData weightUIData, AbstractStoryCardView cardView) {
        WeightSession weightSession = weightUIData.getWeightSession();
        // Source 0 hides the footer. Any source other than 0 or 1000 is rendered like source 0.
        switch (weightSession.getSource()) {
            default:
            case 0:
                cardView.getFooterView().setVisibility(View.GONE);
                isThirdPart = false;
                break;
            // weight entered through MyFitnessPal
            case 1000:
                cardView.getFooterView().setValues(R.drawable.ic_activities_myfitnesspal, mContext.getResources().getString(R.string.myfitnesspal));
                cardView.getFooterView().setVisibility(View.VISIBLE);
                isThirdPart = true;
                break;
        }
        if (isThirdPart) {
            hideEditButtonLayer(cardView);
        }
    }

    /**
     * Both views are hidden only on the imported path; nothing here makes them visible again
     * except the shadow call at the start of renderWeightCard.
     */
    private void hideEditButtonLayer(AbstractStoryCardView cardView) {
        cardView.getEditButton().setVisibility(View.GONE);
        cardView.getShadowLayout().setVisibility(View.GONE);
    }
}

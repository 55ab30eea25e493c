/*
 * Fills a story card with one logged meal from FoodUIData through the single instance from
 * getDefault. renderFoodCard takes the title from the meal name and the time from the item's
 * timestamp and the timezone offset. Calories appear in a three-slot number row whose outer slots
 * are blank. It applies the requested collapse state, makes the event icon toggle it, and last
 * sets a footer that depends on the entry's source.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.MathUtils;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.model.FoodItem;
import com.obladex.prometheus.ui.home.uidata.FoodUIData;

import java.math.RoundingMode;

public class FoodStoryCardMaker {

    private static FoodStoryCardMaker sDefaultInstance;

    public static synchronized FoodStoryCardMaker getDefault() {
        if(sDefaultInstance == null) {
            sDefaultInstance = new FoodStoryCardMaker();
        }

        return sDefaultInstance;
    }

    private FoodStoryCardMaker() {

    }

    /**
     * collapse sets the state for this render. Later taps flip it through the listener from
     * setUpImageEvent.
     */
    public void renderFoodCard(Context mContext, final AbstractStoryCardView cardView, FoodUIData uiData, boolean collapse) {
        cardView.setSessionIcon(R.drawable.ic_menu_story_food_white, R.drawable.ic_menu_story_food_black);
        cardView.refresh(R.color.misfitx_green, true, true, false, true, false);
        FoodItem data = uiData.getmFoodItem();
        int timezoneOffset = uiData.getmTimezoneOffset();

        cardView.getToggleLinearLayout().setVisibility(View.VISIBLE);
        cardView.getTitleTv().setText(mContext.getResources().getString(R.string.foodcard_title, data.getMealName()));
        cardView.getTitleTv().setTextColor(mContext.getResources().getColor(R.color.black));
        // Formatted with the timezone offset carried in uiData.
        cardView.getSubTitleTv().setText(DateUtil.convertTimestampToHourAndMinuteFormat(data.getTimestamp(), timezoneOffset));
        cardView.getEditButton().setVisibility(View.GONE);
        cardView.getShadowLayout().setVisibility(View.GONE);
        cardView.getNumberView().setUnits(getFootCardUnits(mContext), null);
        // Calories fill the middle of three slots and are rounded down to a whole number, so 512.9
        // shows as 512. The label lines up in the same slot through getFootCardUnits.
        cardView.getNumberView().setValues(wrapActivityCardNumberValues(data.getEnergeyConsumed()), true, 3);

        cardView.getTopRightMainTv().setVisibility(View.GONE);
        cardView.getTopRightSubTv().setVisibility(View.GONE);
        cardView.getTriangleIv().setColor(mContext.getResources().getColor(R.color.misfitx_green));
        cardView.getNoStoryTv().setVisibility(View.GONE);
        cardView.getHalfLine().setVisibility(View.GONE);
        cardView.getTotalLine().setVisibility(View.VISIBLE);

        cardView.setCollapsed(collapse,false,false);

        cardView.getEventIv().setIsSetImageOffset(true);
        setUpImageEvent(mContext, cardView);
        refreshThirdCardView(mContext,data,cardView);
    }

    private void setUpImageEvent(Context mContext, final AbstractStoryCardView cardView) {
        cardView.setOnEventClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips whatever state the card holds at tap time.
                cardView.setCollapsed(!cardView.isCollapsed(), false);
            }
        });
    }

    /**
     * Sources 1000, 1001 and 1003 show their footer. Any other source is rendered like source 0.
     */
    private void refreshThirdCardView(Context mContext, FoodItem data, AbstractStoryCardView cardView){
        // source 0 is a manual entry; the others are partner apps
        switch (data.getSource()){
            // Every branch sets the footer's visibility, so it never carries over from an earlier
            // render on the same card view. Each visible branch sets the icon and label before
            // showing it.
            default:
            case 0:
                cardView.getFooterView().setVisibility(View.GONE);
                break;
            case 1000:
                cardView.getFooterView().setValues(R.drawable.ic_activities_myfitnesspal,mContext.getResources().getString(R.string.myfitnesspal));
                cardView.getFooterView().setVisibility(View.VISIBLE);
                break;
            case 1001:
                cardView.getFooterView().setValues(R.drawable.ic_activities_runkeeper, mContext.getResources().getString(R.string.run_keeper));
                cardView.getFooterView().setVisibility(View.VISIBLE);
                break;
            case 1003:
                cardView.getFooterView().setValues(R.drawable.ic_activities_mapmyfitness, mContext.getResources().getString(R.string.map_my_fitness));
                cardView.getFooterView().setVisibility(View.VISIBLE);
                break;
        }
    }

    private String[] getFootCardUnits(Context mContext) {
        // The middle slot holds the calories label, and the empty outer slots match the blank
        // values.
        return new String[]{"", mContext.getResources().getString(R.string.calories), ""};
    }

    private String[] wrapActivityCardNumberValues(double calories) {
        // Rounds toward zero with no decimal places.
        return new String[]{"", MathUtils.roundStr(calories, 0, RoundingMode.DOWN), ""};
    }

}

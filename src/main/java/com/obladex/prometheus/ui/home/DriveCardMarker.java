/*
 * Fills a DriveStoryCardView with a drive session's g-force summary through the single instance
 * from getDefault. renderWeightCard sets icons, colors and the title and hides the top-right
 * texts, footer and edit button. It then shows the summary values under top and average g-force
 * labels, each ending in the unit string resolved from the data. Tapping the event icon toggles
 * the card's collapsed state.
 */
package com.obladex.prometheus.ui.home;

import android.content.Context;
import android.view.View;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.common.widget.DriveStoryCardView;
import com.obladex.prometheus.ui.home.uidata.DriveUIData;

import java.util.Locale;

public class DriveCardMarker {
    /**
     * Created lazily under the class lock in getDefault. The private constructor keeps it the only
     * instance.
     */
    private static DriveCardMarker sDefaultInstance;

    public static synchronized DriveCardMarker getDefault() {
        if(sDefaultInstance == null) {
            sDefaultInstance = new DriveCardMarker();
        }

        return sDefaultInstance;
    }

    private DriveCardMarker() {

    }

	/**
	 * The starting collapsed state comes from isShineDrive. isToday only goes to refresh.
	 */
	public void renderWeightCard(final Context context, final DriveStoryCardView cardView, DriveUIData uiData, boolean isToday, boolean needShowEditBtn,boolean isShineDrive) {
		cardView.setSessionIcon(R.drawable.ic_story_gforce, R.drawable.ic_story_gforce_collapse);
		 cardView.refresh(R.color.story_drive_bg, uiData, true, needShowEditBtn, false, isToday, false);
        cardView.getTitleTv().setText(context.getString(R.string.g_force));
		// Lowercased with the default locale.
		cardView.getSubTitleTv().setText(uiData.getTimeString().toLowerCase(Locale.getDefault()));
	    cardView.setCollapsed(isShineDrive,false,false);

		cardView.getTopRightMainTv().setVisibility(View.GONE);
        cardView.getTopRightSubTv().setVisibility(View.GONE);
        cardView.getTriangleIv().setColor(context.getResources().getColor(R.color.story_drive_bg));
        initialDriveCircleButton(cardView, context);
        cardView.getFooterView().setVisibility(View.GONE);
		cardView.getEditButton().setVisibility(View.GONE);
		cardView.getShadowLayout().setVisibility(View.VISIBLE);
		cardView.getNumberView().setUnits(getSummarySubTitles(context), null);
		// The unit is appended before display, and this changes uiData's summary array in place.
		cardView.getNumberView().setValues(getSummaryValuesWithUnits(uiData.getSummaryString(), context, uiData), false, 4);
		cardView.getNumberView().setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.story_card_number_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.story_card_number_padding));
        cardView.setTag(uiData);
	}

	private String[] getSummaryValuesWithUnits(String[] summaryValues, Context context, DriveUIData uiData){
		final String unit = getDriveUnit(context, uiData);
		for(int index = 0; index<summaryValues.length; index++){
			// A substring test: with a unit "g", "1.2" becomes "1.2g" while "0.8g" stays as it is,
			// because it already contains the unit.
			if(!summaryValues[index].contains(unit)){
				summaryValues[index] = summaryValues[index]+unit;
			}
		}
		return summaryValues;
	}

    private void initialDriveCircleButton(final AbstractStoryCardView cardView, Context mContext) {
        cardView.getEventIv().setIsSetImageOffset(true);
        cardView.setOnEventClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Flips whatever state the card holds at tap time.
                cardView.setCollapsed(!cardView.isCollapsed(), false);
            }
        });
    }

	private String[] getSummarySubTitles(Context mContext){
		// The first label is top g-force and the second is average, matching the first two summary
		// values by index.
		String[] subTitles = new String[2];
		subTitles[0] = mContext.getString(R.string.top_g_force);
		subTitles[1] = mContext.getString(R.string.avg_g_force);
		return subTitles;
	}

	public String getDriveUnit(Context mContext, DriveUIData data){
		// The unit text comes from a string resource id carried in the data.
		return mContext.getString(data.getDriveUnitResId());
	}
}

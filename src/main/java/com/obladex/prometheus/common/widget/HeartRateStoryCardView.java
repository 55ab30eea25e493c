/*
 * Specializes the story card for heart-rate entries. During view setup it inserts an ECG trace at
 * index 1 of the toggle layout and fixes the card's title, unit, icons and delete label. refresh
 * then fills the trace, the reading and the time from a HeartRateUiData and applies the collapse
 * state.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.home.uidata.HeartRateUiData;

public class HeartRateStoryCardView extends AbstractStoryCardView {

    EcgView ecgView;

    public HeartRateStoryCardView(Context context) {
        super(context);
    }

    public HeartRateStoryCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void setupViews(Context context, AttributeSet attrs) {
        super.setupViews(context, attrs);

        ecgView = new EcgView(context);
        ecgView.setPointInX(context.getResources().getInteger(R.integer.point_in_x));
        // The trace is one eighth of the screen height, with a sixth of that as top and bottom
        // margin: on a 1920-pixel-tall screen it is 240 pixels tall with 40-pixel margins.
        int height = context.getResources().getDisplayMetrics().heightPixels / 8;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height);
        layoutParams.setMargins(0, height / 6, 0, height / 6);
        ecgView.setLayoutParams(layoutParams);
        mToggleLinearLayout.addView(ecgView, 1);
        // The trace is added hidden, so it takes no space in the layout until its visibility
        // changes.
        ecgView.setVisibility(GONE);

        int spacing = (int) context.getResources().getDimension(R.dimen.story_card_action_button_margin);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mShadowLayout.getLayoutParams();
        params.setMargins(0, spacing, 0, spacing);

        mTopRightSubTv.setText(R.string.heart_rate_unit);

        mTitleTv.setText(R.string.estimated_pulse);

        setSessionIcon(R.drawable.ic_heart_rate_white, R.drawable.ic_heart_rate_gray);
        mShadowLayout.setVisibility(VISIBLE);
        mNumberView.setVisibility(GONE);
        mEditButton.setText(context.getString(R.string.delete));
    }

    public void refresh(HeartRateUiData heartRateUiData, boolean isFirst, boolean isLast, boolean isCollapse) {
        super.refresh(R.color.misfitx_heart_rate, false, true, isLast, isFirst, false);
        // heartRateUiData is used without a null check, so callers must always pass one.
        ecgView.inputAndRescale(heartRateUiData.getEcgData());
        mTopRightMainTv.setText(String.valueOf(heartRateUiData.getHeartRate()));
        mSubTitleTv.setText(heartRateUiData.getTimeString());
        setCollapsed(isCollapse, false, false);
    }
}

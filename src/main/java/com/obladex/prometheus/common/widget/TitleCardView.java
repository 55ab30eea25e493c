/*
 * Title row for a story. It inflates a layout holding a floating button and a title text view,
 * sizes itself to full width and content height, and lets callers set the title and move the
 * button.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.db.chart.Tools;
import com.obladex.prometheus.R;

public class TitleCardView extends RelativeLayout {

    protected FloatingActionButtonDeprecated button;
    protected TextView storyTitleTv;

    public TitleCardView(Context context) {
        super(context);
        setupViews(context);
    }

    private void setupViews(Context context) {
        LayoutInflater.from(context).inflate(R.layout.evlaria_story_title_card,this, true);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // Replaces any existing layout params, so the row takes the parent's full width and only
        // the height of its content.
        setLayoutParams(layoutParams);
        button = (FloatingActionButtonDeprecated) findViewById(R.id.story_title_card_icon);
        // Shadow size comes from a dimension resource, cast to whole pixels.
        button.setmShadowSize((int) getContext().getResources().getDimension(R.dimen.mini_story_shadow));
        storyTitleTv = (TextView) findViewById(R.id.misfitx_story_title_tv);
    }

    public void setTitle(String text) {
        storyTitleTv.setText(text);
    }

    public void setButtonMarginStart(int marginStart) {
        ViewGroup.LayoutParams layoutParams1 = button.getLayoutParams();
        // A fresh params object copies only width and height, so any rules or margins from the
        // inflated layout are dropped. The top margin becomes 15dp and the start margin is taken
        // in pixels.
        LayoutParams layoutParams = new LayoutParams(layoutParams1.width, layoutParams1.height);
        layoutParams.setMargins(0, (int) Tools.fromDpToPx(15), 0, 0);
        layoutParams.setMarginStart(marginStart);
        button.setLayoutParams(layoutParams);
    }
}

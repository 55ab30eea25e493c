/*
 * Registers progressColor on each LeaderBoardProgressBar, defaulting to leadboardinfo_bar_gray,
 * and sets the skin's resolved color as the bar's progress color.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.LeaderBoardProgressBar;

/**
 * Skin support for LeaderBoardProgressBar: the progress color.
 */
@BindView(LeaderBoardProgressBar.class)
public class LeaderBoardProgressBarAware extends ColorAttrsAware<LeaderBoardProgressBar> {

    @Override
    public void obtainAttributes(Context context, LeaderBoardProgressBar view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // Because the default is not 0, bars without progressColor are skinned too.
        addColorAttr(context, attrs, R.attr.progressColor, R.color.leadboardinfo_bar_gray);
    }

    @Override
    protected void applyColor(LeaderBoardProgressBar view, int key, int color) {
        view.setProgressColor(color);
    }
}

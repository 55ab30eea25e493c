/*
 * Extends the session card handling for SleepStoryCardView. super.obtainAttributes first registers
 * the four session colors, then three sleep-stage colors with fixed defaults are added. applyColor
 * handles the sleep keys itself and passes every other key to SessionCardAware.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.SleepStoryCardView;

/**
 * Skin support for SleepStoryCardView: the session card colors plus the awake, light and restful
 * sleep colors.
 */
@BindView(SleepStoryCardView.class)
public class SleepStoryCardAware extends SessionCardAware<SleepStoryCardView> {

    @Override
    public void obtainAttributes(Context context, SleepStoryCardView view, AttributeSet attrs) {
        // Calling super first keeps the shared session colors registered next to the sleep ones.
        super.obtainAttributes(context, view, attrs);
        addColorAttr(context, attrs, R.attr.awakeSleepColor, R.color.graph_sleep_awake);
        addColorAttr(context, attrs, R.attr.lightSleepColor, R.color.graph_sleep_light);
        addColorAttr(context, attrs, R.attr.restfulSleepColor, R.color.graph_sleep_restful);
    }

    @Override
    protected void applyColor(SleepStoryCardView view, int key, int color) {
        switch (key) {
            case R.attr.awakeSleepColor:
                view.setAwakeSleepColor(color);
                break;
            case R.attr.lightSleepColor:
                view.setLightSleepColor(color);
                break;
            case R.attr.restfulSleepColor:
                view.setRestfulSleepColor(color);
                break;
            default:
                // Session keys reach SessionCardAware's switch here; without this call their
                // colors would never be applied.
                super.applyColor(view, key, color);
                break;
        }
    }
}

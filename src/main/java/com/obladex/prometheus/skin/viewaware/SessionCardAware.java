/*
 * Generic over the story card type, so SleepStoryCardAware can extend it for SleepStoryCardView
 * and reuse these four colors. Each color attribute is registered only when the card's layout sets
 * it. applyColor maps each key to its setter on AbstractStoryCardView.
 */
package com.obladex.prometheus.skin.viewaware;

import android.content.Context;
import android.util.AttributeSet;

import com.elvishew.okskin.annotations.BindView;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;

/**
 * Skin support for the session story cards: the primary, primary text, number value and content
 * background colors their layouts set.
 */
@BindView(AbstractStoryCardView.class)
public class SessionCardAware<V extends AbstractStoryCardView> extends ColorAttrsAware<V> {

    @Override
    public void obtainAttributes(Context context, V view, AttributeSet attrs) {
        super.obtainAttributes(context, view, attrs);
        // All four defaults are 0, so an unset attribute adds no Attr and the card keeps its own
        // color for it.
        addColorAttr(context, attrs, R.attr.storyPrimaryColor, 0);
        addColorAttr(context, attrs, R.attr.storyPrimaryTextColor, 0);
        addColorAttr(context, attrs, R.attr.storyNumberValueColor, 0);
        addColorAttr(context, attrs, R.attr.storyContentBackgroundColor, 0);
    }

    @Override
    protected void applyColor(V view, int key, int color) {
        // Keys without a case do nothing here; a subclass handles its own keys first and passes
        // the rest on.
        switch (key) {
            case R.attr.storyPrimaryColor:
                view.setPrimaryColor(color);
                break;
            case R.attr.storyPrimaryTextColor:
                view.setPrimaryTextColor(color);
                break;
            case R.attr.storyNumberValueColor:
                view.setNumberValueColor(color);
                break;
            case R.attr.storyContentBackgroundColor:
                view.setContentBackgroundColor(color);
                break;
        }
    }
}

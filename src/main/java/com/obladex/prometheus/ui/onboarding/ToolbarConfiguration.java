package com.obladex.prometheus.ui.onboarding;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.obladex.prometheus.R;

/**
 * How the wizard's toolbar looks for a screen. By default it is white with dark text, a back
 * arrow, no title and a next button keeping its label; screens override what differs. Each value
 * is read when the toolbar is updated.
 */
public class ToolbarConfiguration {

    private final Context mContext;

    public ToolbarConfiguration(Context context) {
        mContext = context;
    }

    public int getBackgroundColor() {
        return ContextCompat.getColor(mContext, R.color.white);
    }

    public boolean hasNavigation() {
        return true;
    }

    public int getNavigationColor() {
        return ContextCompat.getColor(mContext, R.color.primary_text);
    }

    public String getTitle() {
        return "";
    }

    public int getTitleColor() {
        return ContextCompat.getColor(mContext, R.color.primary_text);
    }

    public boolean hasNext() {
        return true;
    }

    /**
     * An empty text keeps the label the next button shows; never null.
     */
    public String getNextText() {
        return "";
    }

    public int getNextColor() {
        return ContextCompat.getColor(mContext, R.color.colorAccent);
    }
}

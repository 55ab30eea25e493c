package com.obladex.prometheus.ui.home;

import android.content.Context;

import com.obladex.prometheus.common.view.ViewController;

/**
 * A page of the home screen's graph pager: one day's progress or graph. The pager sets the day,
 * then asks the page to show it.
 */
public abstract class BaseHomeViewController extends ViewController {

    private String mDate;

    public BaseHomeViewController(Context context) {
        super(context);
    }

    /**
     * The day as "yyyy-MM-dd", the key of HomeDataLoader's maps.
     */
    public String getDate() {
        return mDate;
    }

    public void setDate(String date) {
        mDate = date;
    }

    /**
     * Shows the day's cached data, or asks HomeDataLoader for it and shows loading.
     */
    public abstract void bindView();
}

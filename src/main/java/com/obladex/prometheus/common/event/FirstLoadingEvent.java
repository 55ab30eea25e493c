package com.obladex.prometheus.common.event;

/**
 * Posted when the first load of the social data ended; says whether a loading dialog was shown
 * for it.
 */
public class FirstLoadingEvent {

    private final boolean mShowLoading;

    public FirstLoadingEvent(boolean showLoading) {
        mShowLoading = showLoading;
    }

    public boolean isShowLoaind() {
        return mShowLoading;
    }
}

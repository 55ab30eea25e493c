package com.obladex.prometheus.ui.sleep;

/**
 * Posted on the main bus when the phone's sleep data starts being worked out into sessions, and
 * again once the results are saved.
 */
public class SleepCalculating {

    private final boolean mCalculating;

    public SleepCalculating(boolean calculating) {
        mCalculating = calculating;
    }

    public boolean isCalculating() {
        return mCalculating;
    }
}

package com.obladex.prometheus.common.view;

import android.view.View;

/**
 * Used to handle click event debouncing. We may let user double tap a button within a threshold time, in order
 * to enhance user experience, rather than treating the second tap as meaningless tapping. With this debounced
 * onClick listener, we can achieve that requirement.
 * <p>For example, when the user taps a button to switch a button, the tapping effect may not end immediately, with
 * a fade out animation and delivers the remaining pressed state to nonexistence.
 * If the user taps on the position where the button resides again, he or she doesn't expect any tapping
 * effect. It may be confusing if this tap is regarded as legal.
 * </p><p>
 * In addition, this prevents multiple time clicking of confirm button.
 * </p>
 */
public abstract class DebouncedOnClickListener implements View.OnClickListener {

    /**
     * Interval used by the no-arg constructor: 500 ms between accepted clicks.
     */
    private static final int DEFAULT_MIN_INTERVAL_IN_MS = 500;

    private final int mMinIntervalInMs;

    public DebouncedOnClickListener() {
        this(DEFAULT_MIN_INTERVAL_IN_MS);
    }

    public DebouncedOnClickListener(int minIntervalInMs) {
        mMinIntervalInMs = minIntervalInMs;
    }

    /**
     * Final so every click goes through isClickAcceptable; subclasses hook in through the abstract
     * and overridable methods instead.
     */
    @Override
    public final void onClick(View v) {
        if (isClickAcceptable(v, mMinIntervalInMs)) {
            onDebouncedClick(v);
            // Runs only after onDebouncedClick returns normally. If it throws, this step is
            // skipped, so subclasses that record the click time here do not record that click.
            afterDebouncedClick(v);
        }
    }

    /**
     * Modify this to judge whether a click event is legal. We may just simply judge the interval between
     * two taps.
     *
     * @param v                Tapped view.
     * @param minIntervalInMs  Min threshold interval in ms. For example 400(ms).
     * @return True for acceptable clicking and false for illegal clicking to be ignored.
     */
    protected abstract boolean isClickAcceptable(View v, int minIntervalInMs);

    /**
     * Called when user clicks the view and it's legal of this click, i.e. it does not break the debouncing
     * intervals.
     *
     * @param v  Clicked view.
     */
    public abstract void onDebouncedClick(View v);

    /**
     * Called after a debounced click.
     *
     * @param v  Clicked view.
     */
    protected void afterDebouncedClick(View v) {
    }

}

package com.obladex.prometheus.common.userevent;

/**
 * Told when the user taps a snackbar's action.
 */
public interface ActionClickListener {
    void onActionClicked();
}

package com.obladex.prometheus.common.userevent;

/**
 * Told when a snackbar appears and goes; both get the snackbar's height.
 */
public interface EventListener {
    void onShow(int height);

    void onDismiss(int height);
}

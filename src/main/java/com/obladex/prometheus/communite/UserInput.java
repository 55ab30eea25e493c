package com.obladex.prometheus.communite;

/**
 * What a communicator asks of the user while a session runs.
 */
public interface UserInput {

    interface ConfirmCallback {
        void onPositive();

        void onNegative();
    }

    void confirm(String title, String message, ConfirmCallback callback);

    void cancelConfirm();

    void showBlockingProgress(String message);

    void dismissBlockingProgress();

    boolean isUserVisible();
}

/*
 * Adapts the UserInput calls to the app's DialogDisplayer and application state. It keeps at most
 * one pending confirmation dialog, tracked in mConfirmDialog.
 */
package com.obladex.prometheus.communite;

import android.content.Context;

import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusApplication;

/**
 * Asks through dialogs on the active activity. A question that cannot be shown counts as a "no".
 */
public class DialogUserInput implements UserInput {
    private Context mContext;
    private DialogDisplayer.DialogPolicy mConfirmDialog;

    public DialogUserInput(Context context) {
        mContext = context;
    }

    @Override
    public void confirm(String title, String message, final ConfirmCallback callback) {
        // Closes any earlier confirmation first, so only the newest question stays open.
        cancelConfirm();
        // Index 0 is the negative (cancel) label and index 1 the positive (ok) label.
        String[] buttons = {mContext.getString(android.R.string.cancel), mContext.getString(android.R.string.ok)};
        mConfirmDialog = DialogDisplayer.displayDialog(title, message, buttons, false,
                new DialogDisplayer.OnButtonClickListener() {
                    @Override
                    public void onPositiveButtonClick() {
                        // The field is cleared before the callback runs, so a callback that asks
                        // again or calls cancelConfirm finds no stale dialog.
                        mConfirmDialog = null;
                        callback.onPositive();
                    }

                    @Override
                    public void onNegativeButtonClick() {
                        mConfirmDialog = null;
                        callback.onNegative();
                    }
                });
        // The dialog could not be shown; the callback is answered synchronously, before confirm
        // returns.
        if (mConfirmDialog == null) {
            callback.onNegative();
        }
    }

    @Override
    public void cancelConfirm() {
        // Dismisses without calling either callback method itself.
        if (mConfirmDialog != null) {
            mConfirmDialog.dismissDialog();
            mConfirmDialog = null;
        }
    }

    @Override
    public void showBlockingProgress(String message) {
        DialogDisplayer.alertProgress(message);
    }

    @Override
    public void dismissBlockingProgress() {
        DialogDisplayer.dismissProgress();
    }

    @Override
    public boolean isUserVisible() {
        return PrometheusApplication.isActivityVisible();
    }
}

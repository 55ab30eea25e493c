/*
 * Shows alerts and progress spinners on whichever activity PrometheusApplication reports as
 * active. The int-resource and confirm overloads resolve strings and fill in defaults, then funnel
 * into one displayDialog. That method builds a ShineDialogBuilder dialog and maps button positions
 * to OnButtonClickListener callbacks. The displaySystem methods use the platform
 * AlertDialog.Builder instead. Every display path asks DialogUtils.shouldShowAlert first and shows
 * nothing when it says no. Progress dialogs share one static reference, so dismissProgress and
 * dismissAlert act on the most recent alertProgress.
 */
package com.obladex.prometheus.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.support.annotation.Nullable;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.common.wrapper.AlertDialogWrapper;

public class DialogDisplayer {

    /**
     * Holds the latest dialog from alertProgress. A new call replaces the reference without
     * dismissing the earlier dialog, so only the newest one can be dismissed through this class.
     */
    private static ProgressDialog sProgressDialog;

    /**
     * Handle returned by displayDialog so a caller can close the dialog later. The button handler
     * closes it through the same handle before running any callback.
     */
    public static class DialogPolicy {
        AlertDialogWrapper dialog;

        /**
         * Can be called repeatedly: after the first call dialog is null, so later calls do
         * nothing.
         */
        public void dismissDialog() {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                dialog = null;
            }
        }


        /**
         * Requires dialog to be assigned first, as displayDialog does just before calling it; with
         * null it throws NullPointerException.
         */
        void showDialog() {
            dialog.show();
        }
    }

    public static void displayConfirmDialog(int titleId, int msgId, OnButtonClickListener onButtonClickListener) {
        // getActiveActivity returns the last resumed activity, or null before any resume, in which
        // case getString throws NullPointerException.
        Activity activity = PrometheusApplication.getActiveActivity();
        String cancel = activity.getString(android.R.string.cancel);
        String confirm = activity.getString(R.string.alert_confirm);
        // Cancel sits at index 0 and confirm at index 1, which the two-button branch of
        // displayDialog maps to negative and positive.
        String[] buttons = new String[]{cancel, confirm};
        DialogDisplayer.displayDialog(titleId, msgId, buttons, onButtonClickListener);
    }

    public static void displayConfirmDialog(String title, String msg, boolean cancelable, OnButtonClickListener onButtonClickListener) {
        Activity activity = PrometheusApplication.getActiveActivity();
        String cancel = activity.getString(android.R.string.cancel);
        String confirm = activity.getString(R.string.alert_confirm);
        String[] buttons = new String[]{cancel, confirm};
        DialogDisplayer.displayDialog(title, msg, buttons, cancelable, onButtonClickListener);
    }

    public static void displayDialog(int titleId, int msgId, String[] buttons, OnButtonClickListener onButtonClickListener) {
       // Defaults cancelable to true, as every overload without that argument does.
       DialogDisplayer.displayDialog(titleId, msgId, buttons, true, onButtonClickListener);
    }

    public static void displayDialog(String title, String msg, String[] buttons, OnButtonClickListener onButtonClickListener) {
        DialogDisplayer.displayDialog(title, msg, buttons, true, onButtonClickListener);
    }

    public static void displayDialog(int titleId, int msgId, String[] buttons, boolean cancelable, OnButtonClickListener onButtonClickListener) {

        Activity activity = PrometheusApplication.getActiveActivity();

        String title = activity.getString(titleId);
        String msg = activity.getString(msgId);

        DialogDisplayer.displayDialog(title, msg, buttons, cancelable, onButtonClickListener);
    }

    /**
     * Returns null when shouldShowAlert rejects the activity, so callers must check before using
     * the handle.
     */
    @Nullable
    public static DialogPolicy displayDialog(String title, String msg, final String[] buttons, boolean cancelable, final OnButtonClickListener onButtonClickListener) {

        final Activity activity = PrometheusApplication.getActiveActivity();

        DialogPolicy dialogPolicy = null;

        if (DialogUtils.shouldShowAlert(activity)) {
            dialogPolicy = new DialogPolicy();
            // A final copy is needed because dialogPolicy is reassigned, and the anonymous
            // listener can only capture final locals.
            final DialogPolicy policy = dialogPolicy;
            AlertDialogWrapper alertDialog = new ShineDialogBuilder(activity, buttons)
                    .setTitle(title).setMessage(msg)
                    .setDelegate(new ShineDialogBuilder.OnClickOnShineDialog() {
                        @Override
                        public void onClick(TextView button, int position, int tag) {
                            // Closes the dialog before dispatch, so a callback that shows another
                            // dialog finds this one already gone.
                            policy.dismissDialog();
                            // The mapping depends on button count. With two buttons, position 1
                            // calls onPositiveButtonClick and 0 calls onNegativeButtonClick. With
                            // one button, any tap calls onNeutralButtonClick. With three or more
                            // buttons, or an empty array, no callback runs but the dialog still
                            // closes. The tag argument is ignored.
                            if (buttons.length == 2) {
                                if (position == 1) {
                                    if (onButtonClickListener != null) {
                                        onButtonClickListener.onPositiveButtonClick();
                                    }
                                } else if (position == 0) {
                                    if (onButtonClickListener != null) {
                                        onButtonClickListener.onNegativeButtonClick();
                                    }
                                }
                            } else if (buttons.length == 1) {
                                if (onButtonClickListener != null) {
                                    onButtonClickListener.onNeutralButtonClick();
                                }
                            }
                        }
                    })
                    .createWrapper();
            // cancelable comes from the caller, and closing the dialog this way does not pass
            // through the delegate above.
            alertDialog.setCancelable(cancelable);
            dialogPolicy.dialog = alertDialog;
            dialogPolicy.showDialog();
        }

        return dialogPolicy;

    }

    /**
     * Adapter with empty defaults, so callers override only the buttons they need. It also acts as
     * a platform listener, turning BUTTON_POSITIVE, BUTTON_NEGATIVE and BUTTON_NEUTRAL into the
     * same three methods, so one listener type serves both the custom and the system dialogs.
     */
    public static class OnButtonClickListener implements DialogInterface.OnClickListener {

        public void onPositiveButtonClick() {

        }

        public void onNegativeButtonClick() {

        }

        public void onNeutralButtonClick() {

        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Any other which value, such as a list item index, is ignored.
            if (which == DialogInterface.BUTTON_POSITIVE) {
                onPositiveButtonClick();
            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                onNegativeButtonClick();
            } else if (which == DialogInterface.BUTTON_NEUTRAL) {
                onNeutralButtonClick();
            }
        }
    }


    /**
     * messageResId is passed on as the message text itself, with a null neutral label.
     */
    public static void displaySystemAlertDialog(String title, String messageResId,
                                                String PosBtnTxt, String NegBtnTxt,
                                                DialogInterface.OnClickListener onClickListener) {
        displaySystemAlertDialog(title, messageResId, PosBtnTxt, NegBtnTxt, null, onClickListener);
    }

    public static void displaySystemAlertDialog(
            String title, String messageResId, DialogInterface.OnClickListener onClickListener) {
        Activity activity = PrometheusApplication.getActiveActivity();

        // Shows only an OK positive button; the negative and neutral labels are null.
        displaySystemAlertDialog(title, messageResId, activity.getString(android.R.string.ok), null,
                null, onClickListener);

    }

    public static void displaySystemAlertDialog(String title, String messageResId) {
        Activity activity = PrometheusApplication.getActiveActivity();

        // Passes a null listener, so the OK button has no callback of its own.
        displaySystemAlertDialog(title, messageResId, activity.getString(android.R.string.ok), null,
                null, null);

    }

    /**
     * A String message resolves to this overload and a CharSequence one to the next. Both build
     * the same platform dialog, which back press and outside touch cannot dismiss, so the user
     * must pick a button. One listener receives all three buttons and tells them apart by its
     * which argument.
     */
    public static void displaySystemAlertDialog(String title, final String message,
                                                String PosBtnTxt, String NegBtnTxt,
                                                String NeutralBtnTxt,
                                                DialogInterface.OnClickListener onClickListener) {
        Activity activity = PrometheusApplication.getActiveActivity();
        if (DialogUtils.shouldShowAlert(activity)) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(PosBtnTxt, onClickListener)
                    .setNegativeButton(NegBtnTxt, onClickListener)
                    .setNeutralButton(NeutralBtnTxt, onClickListener)
                    .setCancelable(false)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Same dialog as the String overload, accepting any CharSequence message.
     */
    public static void displaySystemAlertDialog(String title, final CharSequence message,
                                                String PosBtnTxt, String NegBtnTxt,
                                                String NeutralBtnTxt,
                                                DialogInterface.OnClickListener onClickListener) {
        Activity activity = PrometheusApplication.getActiveActivity();
        if (DialogUtils.shouldShowAlert(activity)) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(PosBtnTxt, onClickListener)
                    .setNegativeButton(NegBtnTxt, onClickListener)
                    .setNeutralButton(NeutralBtnTxt, onClickListener)
                    .setCancelable(false)
                    .create();
            alertDialog.setCanceledOnTouchOutside(false);
            alertDialog.show();
        }
    }

    /**
     * Uses the given activity rather than the active one, and stays cancelable; a cancel by back
     * press dispatches no button to onButtonClickListener.
     */
    public static void displaySystemDialog(final Activity activity, CharSequence title, CharSequence message,
                                           CharSequence PosBtnTxt, CharSequence NegBtnTxt, OnButtonClickListener onButtonClickListener) {
        if (DialogUtils.shouldShowAlert(activity)) {
            AlertDialog alertDialog = new AlertDialog.Builder(activity)
                    .setTitle(title)
                    .setMessage(message)
                    .setPositiveButton(PosBtnTxt, onButtonClickListener)
                    .setNegativeButton(NegBtnTxt, onButtonClickListener)
                    .setCancelable(true)
                    .create();
            alertDialog.show();
        }
    }


    public static void alertProgress(int msgId) {
        Activity activity = PrometheusApplication.getActiveActivity();
        String msg = activity.getString(msgId);
        DialogDisplayer.alertProgress(msg);
    }

    /**
     * Defaults to a dialog the user cannot dismiss, so it stays up until dismissProgress or
     * dismissAlert runs.
     */
    public static void alertProgress(String msg) {
        DialogDisplayer.alertProgress(msg, false);
    }

    public static void alertProgress(int msgId, boolean cancelable) {
        Activity activity = PrometheusApplication.getActiveActivity();
        String msg = activity.getString(msgId);
        DialogDisplayer.alertProgress(msg, cancelable);
    }

    public static void alertProgress(String msg, boolean cancelable) {
        Activity activity = PrometheusApplication.getActiveActivity();
        if (DialogUtils.shouldShowAlert(activity)) {
            ProgressDialog dialog = new ProgressDialog(activity);
            dialog.setMessage(msg);
            // The one flag controls both back press and outside touch.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.show();
            // Recorded only when shown; if shouldShowAlert says no, the previous reference is left
            // as it was.
            sProgressDialog = dialog;
        }
    }

    public static void dismissProgress() {
        // The reference is cleared only if the dialog was still showing. A dialog already hidden
        // keeps its reference until a later alertProgress replaces it.
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                sProgressDialog.dismiss();
                sProgressDialog = null;
            }
        }
    }

    /**
     * Same as dismissProgress, but an IllegalArgumentException from dismiss is printed instead of
     * thrown. The reference is then kept, because the assignment after dismiss is skipped.
     */
    public static void dismissAlert() {
        if (sProgressDialog != null) {
            if (sProgressDialog.isShowing()) {
                try {
                    sProgressDialog.dismiss();
                    sProgressDialog = null;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static void alertNetworkError() {
        Activity activity = PrometheusApplication.getActiveActivity();
        // One OK button sends displayDialog into its single-button branch, and the null listener
        // means the tap only closes the dialog.
        if (DialogUtils.shouldShowAlert(activity)) {
            String[] buttons = new String[]{activity.getString(android.R.string.ok)};
            DialogDisplayer.displayDialog(R.string.alert_network_error, R.string.alert_network_error_msg, buttons, null);
        }
    }

    public static void alertUnexpectedError() {
        Activity context = PrometheusApplication.getActiveActivity();
        if (DialogUtils.shouldShowAlert(context)) {
            String[] buttons = new String[]{context.getString(android.R.string.ok)};
            // Same shape as alertNetworkError, using the generic error title and message.
            DialogDisplayer.displayDialog(R.string.alert_oops, R.string.error_unexpected, buttons, null);
        }
    }

}

package com.obladex.prometheus.common.dialog;

import android.content.Context;
import android.content.DialogInterface;

/**
 * Chained set-up of an EvlariaDialog with a title, a message and a row of buttons.
 */
public class EvlariaDialogBuilder {

    private final Context mContext;
    private CharSequence mTitle;
    private String mMessage;
    private String[] mButtons;
    private DialogInterface.OnClickListener mListener;

    public EvlariaDialogBuilder(Context context) {
        mContext = context;
    }

    public EvlariaDialogBuilder setTitle(int titleResId) {
        mTitle = mContext.getString(titleResId);
        return this;
    }

    public EvlariaDialogBuilder setMessage(int messageResId) {
        mMessage = mContext.getString(messageResId);
        return this;
    }

    /**
     * The listener gets the index of the tapped button and has to dismiss the dialog itself.
     */
    public EvlariaDialogBuilder setButtons(String[] buttons, DialogInterface.OnClickListener listener) {
        mButtons = buttons;
        mListener = listener;
        return this;
    }

    public EvlariaDialog createDialog() {
        EvlariaDialog dialog = new EvlariaDialog(mContext);
        if (mTitle != null) {
            dialog.setTitle(mTitle);
        } else {
            dialog.setNoTitle();
        }
        if (mMessage != null) {
            dialog.setMessage(mMessage);
        } else {
            dialog.setNoMessage();
        }
        if (mButtons != null) {
            dialog.setButton(mButtons, mListener);
        }
        return dialog;
    }
}

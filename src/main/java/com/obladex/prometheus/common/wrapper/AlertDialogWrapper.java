package com.obladex.prometheus.common.wrapper;

import android.view.View;

import com.obladex.prometheus.app.ViewServer;
import com.obladex.prometheus.common.widget.BoundedDialog;

/**
 * A dialog together with its content view; while it shows, the view is the debug view server's
 * popup window.
 */
public class AlertDialogWrapper {

    private final BoundedDialog mDialog;
    private final View mView;

    public AlertDialogWrapper(BoundedDialog dialog, View view) {
        mDialog = dialog;
        mView = view;
    }

    public void show() {
        mDialog.show();
        ViewServer.get().addPopup(mView);
    }

    public void dismiss() {
        mDialog.dismiss();
    }

    public boolean isShowing() {
        return mDialog.isShowing();
    }

    public void setCancelable(boolean cancelable) {
        mDialog.setCancelable(cancelable);
    }
}

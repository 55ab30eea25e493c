/*
 * Shows a single-choice settings dialog of radio titles with one cancel button. Radio changes go
 * straight to the given OnChangedValueListener through the radio group, while this object becomes
 * the button delegate, so a click on cancel dismisses the dialog. show and dismiss only act when
 * DialogUtils.shouldShowAlert allows it for the stored context.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.widget.TextView;

import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.wrapper.AlertDialogWrapper;

public class ShineSettingDialog implements ShineDialogBuilder.OnClickOnShineDialog {
    protected Context context;
    protected AlertDialogWrapper alertDialog;

    public ShineSettingDialog(Context context, String title, String[] radios, ShineSettingVerticalRadioGroup.OnChangedValueListener delegate, int tag, int previousSelectedRadioIndex) {
        init(context, title, radios, delegate, tag, previousSelectedRadioIndex);
    }

    /**
     * The builder passes the radio delegate and tag to the radio group, and
     * previousSelectedRadioIndex sets the first checked radio without a callback to the listener.
     */
    public void init(Context context, String title, String[] radios, ShineSettingVerticalRadioGroup.OnChangedValueListener delegate, int tag, int previousSelectedRadioIndex) {
        ShineSettingDialogBuilder.Builder builder = new ShineSettingDialogBuilder.Builder(context)
                                                                                 .delegate(delegate)
                                                                                 .radioTitles(radios)
                                                                                 .title(title)
                                                                                 .tag(tag)
                                                                                 .selectedIndex(previousSelectedRadioIndex);
        ShineDialogBuilder dialogBuilder = builder.build();
        // Replaces any delegate taken from the context, so button clicks reach this object's
        // onClick.
        dialogBuilder.setDelegate(this);
        alertDialog = dialogBuilder.createWrapper();
        this.context = context;
    }

    public void show() {
        if (DialogUtils.shouldShowAlert(context)) {
            alertDialog.show();
        }
    }

    public void dismiss() {
        if (DialogUtils.shouldShowAlert(context)) {
            alertDialog.dismiss();
        }
    }

    public boolean isShowing() {
        return alertDialog.isShowing();
    }

    @Override
    public void onClick(TextView textView, int index, int tag) {
        dismiss();
    }
}

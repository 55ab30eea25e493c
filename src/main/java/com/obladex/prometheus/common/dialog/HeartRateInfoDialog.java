package com.obladex.prometheus.common.dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.obladex.prometheus.R;

/**
 * Explains the camera pulse measurement; its one button closes it. Title, text and button show
 * the estimated-pulse explanation until the setters change them.
 */
public class HeartRateInfoDialog extends EvlariaDialog implements DialogInterface.OnClickListener {

    public HeartRateInfoDialog(Context context, DialogInterface.OnDismissListener onDismissListener) {
        super(context);
        setTitle(context.getString(R.string.estimated_pulse));
        setContent(context.getString(R.string.pulse_info_content));
        setButtonText(context.getString(R.string.ok_thanks));
        setOnDismissListener(onDismissListener);
    }

    public void setContent(String content) {
        setMessage(content);
    }

    public void setButtonText(String text) {
        setButton(new String[]{text}, this);
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dismiss();
    }
}

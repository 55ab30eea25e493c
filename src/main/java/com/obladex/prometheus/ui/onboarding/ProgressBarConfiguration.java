package com.obladex.prometheus.ui.onboarding;

import android.content.Context;
import android.support.v4.content.ContextCompat;

import com.obladex.prometheus.R;

/**
 * The line progress bar under the wizard's toolbar for a screen: shown, in the accent colour, at
 * the progress (0 to 100) the screen gives.
 */
public class ProgressBarConfiguration {

    private final Context mContext;

    public ProgressBarConfiguration(Context context) {
        mContext = context;
    }

    public boolean hasProgressBar() {
        return true;
    }

    public int getProgressColor() {
        return ContextCompat.getColor(mContext, R.color.colorAccent);
    }

    public int getProgress() {
        return 0;
    }
}

/*
 * Settings card that inflates the card_gforce layout into the base card, then sets its title and
 * summary to fixed G-force strings.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;

public class GForceCard extends SettingsCard {

    public GForceCard(Context context) {
        super(context);
    }

    public GForceCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GForceCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        return inflater.inflate(R.layout.card_gforce, container, false);
    }

    @Override
    protected void onSettingsViewInflated() {
        super.onSettingsViewInflated();

        // The title and summary are set here because the title and summary views are found by
        // findViews during inflateSettingsView, before this hook runs.
        setTitle(R.string.settings_card_iwc_g_force_title);
        setSummary(R.string.settings_card_iwc_g_force_summary);
    }

}

/*
 * FrameLayout base for the device cards. inflateSettingsView inflates the shared card layout, with
 * its title, summary, custom container and bottom divider, then lets a subclass add its own view
 * and finish setup through two hooks. The constructors inflate nothing, so the setters need
 * inflateSettingsView to have run first, because the views they change are found there.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.support.annotation.StringRes;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class SettingsCard extends FrameLayout {

    private TextView mTitle;
    private TextView mSummary;
    private FrameLayout mCustomSettingsContainer;
    private View mBottomDivider;

    public SettingsCard(Context context) {
        super(context);
    }

    public SettingsCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The order matters: views are found before the custom view is created, and the subclass hook
     * runs last so it can use both the base views and its own. A null custom view leaves the
     * container empty.
     */
    public void inflateSettingsView() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        inflater.inflate(R.layout.card_base_settings, this, true);

        findViews();

        View customSettingsView = onCreateCustomSettingsView(mCustomSettingsContainer);
        if (customSettingsView != null) {
            mCustomSettingsContainer.addView(customSettingsView);
        }

        onSettingsViewInflated();
    }

    protected View onCreateCustomSettingsView(ViewGroup container) {
        return null;
    }

    protected void onSettingsViewInflated() {

    }

    private void findViews() {
        mTitle = (TextView) findViewById(R.id.title);
        mSummary = (TextView) findViewById(R.id.summary);
        mCustomSettingsContainer = (FrameLayout) findViewById(R.id.custom_settings_container);
        mBottomDivider = findViewById(R.id.bottom_divider);
    }

    /**
     * An id of zero or below gives a null title, which hides the view; for example, setTitle(0)
     * hides it instead of looking up a resource.
     */
    public void setTitle(@StringRes int titleResId) {
        String title = null;
        if (titleResId > 0) {
            title = getResources().getString(titleResId);
        }
        setTitle(title);
    }

    /**
     * Null or empty text hides the title instead of showing a blank line; the summary setters
     * follow the same rule.
     */
    public void setTitle(String title) {
        if (TextUtils.isEmpty(title)) {
            mTitle.setVisibility(View.GONE);
        } else {
            mTitle.setVisibility(View.VISIBLE);
            mTitle.setText(title);
        }
    }

    public void setSummary(@StringRes int summaryResId) {
        String summary = null;
        if (summaryResId > 0) {
            summary = getResources().getString(summaryResId);
        }
        setSummary(summary);
    }

    public void setSummary(String summary) {
        if (TextUtils.isEmpty(summary)) {
            mSummary.setVisibility(View.GONE);
        } else {
            mSummary.setVisibility(View.VISIBLE);
            mSummary.setText(summary);
        }
    }

    public void setBottomDividerVisible(boolean isVisible) {
        mBottomDivider.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }
}

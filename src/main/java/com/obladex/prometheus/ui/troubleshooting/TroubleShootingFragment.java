/*
 * Base screen for the troubleshooting stack. onCreateView inflates a shell with header and content
 * frames. It fills the header with the title/summary layout by default and fills the content from
 * a subclass override. onViewCreated then looks up the title and summary views that setTitle and
 * setSummary write to. The hook methods at the end are read by the hosting activity to drive its
 * top and bottom bars.
 */
package com.obladex.prometheus.ui.troubleshooting;

import android.app.Fragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class TroubleShootingFragment extends Fragment {

    private TextView mTitle;
    private TextView mSummary;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_trouble_shooting, container, false);
        View head = onCreateHeaderView(inflater, container);
        // A subclass may return null from either hook, which leaves that frame empty.
        if (head != null) {
            FrameLayout headerContainer = (FrameLayout) view.findViewById(R.id.header);
            headerContainer.addView(head);
        }
        View content = onCreateContentView(inflater, container);
        if (content != null) {
            FrameLayout contentContainer = (FrameLayout) view.findViewById(R.id.content);
            contentContainer.addView(content);
        }
        return view;
    }

    protected View onCreateHeaderView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return inflater.inflate(R.layout.layout_title_summary, container, false);
    }

    protected View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container) {
        return null; // do nothing but let subclasses override
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The activity adds screens on top of one another rather than replacing them, so a
        // clickable, opaque root stops touches and drawing from reaching the screen underneath.
        view.setClickable(true);
        view.setBackgroundColor(view.getResources().getColor(R.color.trouble_shooting_primary_background));

        mTitle = (TextView) view.findViewById(R.id.title);
        mSummary = (TextView) view.findViewById(R.id.summary);
    }

    protected void setTitle(@StringRes int titleResId) {
        // Ignored when the view is not created yet, or when an overridden header has no title
        // view.
        if (mTitle != null) {
            mTitle.setText(titleResId);
        }
    }

    protected void setSummary(@StringRes int summaryResId) {
        if (mSummary != null) {
            mSummary.setText(summaryResId);
        }
    }

    /**
     * The event name logged when Yes is pressed; a subclass that returns true from needBottomBar
     * must return a non-empty name here.
     */
    protected String getEventOnYes() {
        return null; // override by subclass if needed
    }

    /**
     * When true the activity shows a back button in place of close.
     */
    protected boolean canGoPrevious() {
        return false; // override by subclass if needed
    }

    protected boolean needBottomBar() {
        return false; // override by subclass if needed
    }

}

package com.obladex.prometheus.ui.sleep;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.MaterialButton;

/**
 * One screen of the sleep tracking setup: the subclass's content above an action button, which
 * the subclass labels and handles. The title goes to the host's toolbar.
 */
public abstract class SleepTrackingFragment extends Fragment {

    protected MaterialButton mActionBtn;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_tracking, container, false);
        mActionBtn = (MaterialButton) view.findViewById(R.id.action_btn);
        FrameLayout contentContainer = (FrameLayout) view.findViewById(R.id.sleep_tracking_content);
        contentContainer.addView(onCreateContentView(inflater, contentContainer));
        // Screens are stacked in one container, so each covers and takes the touches of the one
        // below.
        view.setClickable(true);
        return view;
    }

    protected abstract View onCreateContentView(LayoutInflater inflater, @Nullable ViewGroup container);

    @StringRes
    public abstract int getTitle();
}

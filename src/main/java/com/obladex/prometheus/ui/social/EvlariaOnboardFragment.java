package com.obladex.prometheus.ui.social;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.event.NaviToProfileEvent;
import com.obladex.prometheus.common.event.PrometheusBus;

/**
 * Shown on the social tab until the user has a social handle. Joining leads to the profile tab,
 * where the handle is set up; the social tab then follows FirstSetupEvent.
 */
public class EvlariaOnboardFragment extends Fragment {
    private static final String ARG_IS_CONNECTED = "is_connected";

    /**
     * isConnected tells whether a third party account is linked already.
     */
    public static EvlariaOnboardFragment newInstance(boolean isConnected) {
        EvlariaOnboardFragment fragment = new EvlariaOnboardFragment();
        Bundle args = new Bundle();
        args.putBoolean(ARG_IS_CONNECTED, isConnected);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_social_onboard, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        boolean isConnected = getArguments().getBoolean(ARG_IS_CONNECTED);
        TextView message = (TextView) view.findViewById(R.id.social_onboard_message);
        message.setText(isConnected ? R.string.social_onboard_message_connected
                : R.string.social_onboard_message);
        view.findViewById(R.id.social_onboard_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PrometheusBus.main.post(new NaviToProfileEvent());
            }
        });
    }
}

package com.obladex.prometheus.ui.signinsignup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.getpebble.android.kit.PebbleKit;
import com.obladex.prometheus.R;

/**
 * Asks the user to connect the Pebble watch in the Pebble app, and shows whether it is connected
 * each time the screen comes back.
 */
public class PebbleConnectFragment extends RegistrationFragment {

    private TextView mStateView;

    public static PebbleConnectFragment newInstance() {
        return new PebbleConnectFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pebble_connect, container, false);
        mStateView = (TextView) view.findViewById(R.id.pebble_state);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        mStateView.setText(PebbleKit.isWatchConnected(getActivity())
                ? R.string.pebble_connected : R.string.pebble_not_connected);
    }
}

/*
 * Screen shown while sleep is being tracked: it adds an EcgView below the shared timing layout,
 * hides the greeting, and labels the action button for changing the alarm. SleepTimingActivity
 * forwards each movement broadcast to refreshWave, which feeds the value to the wave.
 */
package com.obladex.prometheus.ui.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.widget.EcgView;

public class SleepObserverFragment extends SleepTimingFragment {

    private EcgView mWaveView;

    /**
     * Opens the alarm setting screen through SleepTimingActivity.changeAlarm and logs the change.
     */
    @Override
    protected void onActionButtonClick() {
        ((SleepTimingActivity) getActivity()).changeAlarm();
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_standalone_changealarm");
    }

    @Override
    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return inflater.inflate(R.layout.fragment_wave_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mWaveView = (EcgView) view.findViewById(R.id.ecg_view);

        mCheersTv.setVisibility(View.INVISIBLE);
        mActionBtn.setText(R.string.hs__change_btn);
    }

    /**
     * Must run after onViewCreated, which sets mWaveView.
     */
    public void refreshWave(float value) {
        mWaveView.inputAndRescale(value);
    }
}

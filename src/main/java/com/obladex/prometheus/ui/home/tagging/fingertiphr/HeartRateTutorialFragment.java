/*
 * Tutorial page that watches camera frames until the finger has covered the lens long enough, then
 * moves the hosting detection activity on to the measuring fragment. Each frame's redness is
 * judged by the supplied detector, and only an unbroken run of red frames counts.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.evlaria.algorithm.heartrate.PulsarDetection;
import com.evlaria.algorithm.heartrate.camera.RgbaFrame;
import com.obladex.prometheus.R;

public class HeartRateTutorialFragment extends Fragment implements HeartRateDetectionActivity.OnFrameListener
{

    /**
     * The run must exceed this count, so the switch happens on the 61st consecutive red frame.
     */
    private static final int THRESHOLD_CNT_OF_RED_FRAME = 60;

    private int mCntOfRedFrame = 0;

    public static HeartRateTutorialFragment newInstance()
    {
        HeartRateTutorialFragment fragment = new HeartRateTutorialFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_heart_rate_tutorial, container, false);
    }

    @Override
    public void onFrame(RgbaFrame rgbaFrame, PulsarDetection converter)
    {
        if(converter.isRedFrame(rgbaFrame))
        {
            mCntOfRedFrame ++;
            if(mCntOfRedFrame > THRESHOLD_CNT_OF_RED_FRAME)
            {
                Activity activity = getActivity();
                // The fragment may already be detached when a frame arrives, in which case there
                // is no activity to navigate.
                if(activity != null)
                {
                    ((HeartRateDetectionActivity) activity).navigateTo(HeartRateDetectionFragment.newInstance());
                }
            }
        }
        else
        {
            // Any single non-red frame restarts the count from zero.
            mCntOfRedFrame = 0;
        }
    }

}

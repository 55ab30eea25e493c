/*
 * Shows the activity-loaded step, which checks the calorie list passed in its arguments and starts
 * the standalone link as soon as its view is built. Whether any entry is non-zero is kept in a
 * flag that navigate reads later. The arguments bundle is handed unchanged to the next step. The
 * link callback decides between waiting out the rest of a two-second minimum display and leaving
 * the wizard.
 */
package com.obladex.prometheus.ui.onboarding.standalone;

import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.Communicator;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

import java.util.ArrayList;

/**
 * A {@link SetupWizardFragment} to indicate that activity is loaded.
 * <p>
 * If there is some activity data, it will enter {@link CalculatingAvgCaloriesFragment} automatically after 2s,
 * otherwise, the whole setup wizard will exit after 2s.
 * If Communicate Manager couldn't finish communicating with watch/activity, then it will exit with code 501.
 */
public class ActivityLoadedFragment extends SetupWizardFragment {

    /**
     * Set true by getData when any calorie value is non-zero; stays false when the key is absent
     * or every value is zero.
     */
    private boolean mIsDataNotEmpty = false;
    /**
     * Time the view was created, used to measure how long the screen has already been visible.
     */
    private long    mEnterTime;

    public static ActivityLoadedFragment
    newInstance(Bundle bundle) {
        ActivityLoadedFragment fragment = new ActivityLoadedFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.standalone_activity_loaded_title);
            }

            @Override
            public boolean hasNext() {
                return false;
            }

            @Override
            public boolean hasNavigation() {
                return false;
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_activity_loaded, container, false);
        ImageView ivDone = (ImageView) rootView.findViewById(R.id.iv_done);
        // SRC_IN tints the done icon with the accent color while keeping its shape.
        ivDone.setColorFilter(getResources().getColor(R.color.colorAccent_skin_swarovski), PorterDuff.Mode.SRC_IN);
        getData();
        mEnterTime = System.currentTimeMillis();
        CommunicateManager.getInstance().startLinkStandalone(new Communicator.CommunicationResultCallback() {
            @Override
            public void onResult(int code) {
                if (code == 0) {
                    long now = System.currentTimeMillis();
                    // Waits only for what is left of 2000 ms: a result 500 ms after entry gives
                    // 1500 ms, and one at 2500 ms gives max(0, -500) = 0, so it navigates at once.
                    long delay = Math.max(0, 2000 - (now - mEnterTime));
                    // Posting on rootView runs navigate on the UI thread.
                    rootView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            navigate();
                        }
                    }, delay);
                } else {
                    mSetupWizardController.exitSetup(501);
                }
            }
        });
        return rootView;
    }

    private void getData() {
        if (getArguments() != null && getArguments().containsKey("key_calories_list")) {
            ArrayList<Integer> caloriesList = getArguments().getIntegerArrayList("key_calories_list");
            // The loop does not stop at the first non-zero value; for [0, 0, 120] the flag ends
            // true, and for [0, 0] it stays false.
            for(int calories : caloriesList) {
                if (calories != 0) {
                    mIsDataNotEmpty = true;
                }
            }
        }
    }

    private void navigate() {
        if (mIsDataNotEmpty) {
            navigateToAvgCaloriesCalculatingFragment();
        } else {
            getSetupWizardController().exitSetup(0);
        }
    }

    private void navigateToAvgCaloriesCalculatingFragment() {
        mSetupWizardController.navigateTo(CalculatingAvgCaloriesFragment.newInstance(getArguments()), null, false);
    }
}

/*
 * Works out the average of the daily calories passed in its arguments, counting only days with a
 * non-zero value, and shows it once the view is built, with the progress indicator hidden. The
 * toolbar offers neither back nor next, so the done button, which ends setup with code 0, is the
 * only way on.
 */
package com.obladex.prometheus.ui.onboarding.standalone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

import java.util.ArrayList;

/**
 * The last standalone step: works out the average calories of the loaded days that have any, and
 * shows it. Its button ends the setup.
 */
public class CalculatingAvgCaloriesFragment extends SetupWizardFragment {

    /**
     * The arguments must hold the calories list under Constants.KEY_CALORIES_LIST.
     */
    public static CalculatingAvgCaloriesFragment newInstance(Bundle bundle) {
        CalculatingAvgCaloriesFragment fragment = new CalculatingAvgCaloriesFragment();
        // The list must be in this bundle before the view is created, since getAverageCalories
        // reads it from the arguments there.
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
            public boolean hasNavigation() {
                return false;
            }

            @Override
            public boolean hasNext() {
                return false;
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_standalone_progress, container, false);
        // The average is computed synchronously just below, so the layout's spinner is hidden from
        // the start.
        view.findViewById(R.id.progress).setVisibility(View.GONE);
        ((TextView) view.findViewById(R.id.progress_message)).setText(
                getString(R.string.standalone_avg_calories_format, getAverageCalories()));
        view.findViewById(R.id.btn_done).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSetupWizardController.exitSetup(0);
            }
        });
        return view;
    }

    /**
     * Days without calories are left out: 0, 1800 and 2200 give 2000.
     */
    private int getAverageCalories() {
        ArrayList<Integer> caloriesList = getArguments().getIntegerArrayList(Constants.KEY_CALORIES_LIST);
        int sum = 0;
        int days = 0;
        for (int calories : caloriesList) {
            // A zero entry adds nothing and is not counted as a day, so it cannot pull the average
            // down.
            if (calories != 0) {
                sum += calories;
                days++;
            }
        }
        // Integer division truncates, so 1800 and 2201 give 2000. With no non-zero day the result
        // is 0 rather than a division by zero.
        return days == 0 ? 0 : sum / days;
    }
}

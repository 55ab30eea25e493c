/*
 * Loads this week's activity sessions from GoogleFitManager and turns them into one calorie total
 * per day before moving on in the setup wizard. onViewCreated works out a window that starts six
 * whole days before the start of today and starts the sync. The success callback sorts each
 * session into a day slot by its start time. Both the success and the failure callback end in
 * navigateToActivityLoaded, which navigates only while the fragment is still added. The toolbar
 * offers neither back nor next and the done button is hidden, so the screen leaves only when the
 * read ends.
 */
package com.obladex.prometheus.ui.onboarding.standalone;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.service.googlefit.GoogleFitManager;
import com.obladex.prometheus.ui.onboarding.SetupWizardFragment;
import com.obladex.prometheus.ui.onboarding.ToolbarConfiguration;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;
import rx.functions.Action1;

/**
 * Reads the activity Google Fit holds for the last days, then goes on to ActivityLoadedFragment
 * with the calories of each day (oldest first). When the read fails it goes on without them.
 */
public class LoadingActivityFragment extends SetupWizardFragment {

    /**
     * Number of day slots: today plus the six days before it.
     */
    private static final int DAYS_TO_LOAD = 7;
    /**
     * Slots are fixed steps of this length from the window start, so a slot index is a plain
     * division.
     */
    private static final int SECONDS_OF_A_DAY = 86400;

    public static LoadingActivityFragment newInstance() {
        return new LoadingActivityFragment();
    }

    /**
     * Only a title is shown; without navigation or next the user can neither leave nor skip while
     * the read runs.
     */
    @Override
    public ToolbarConfiguration getToolbarConfiguration() {
        return new ToolbarConfiguration(getSetupWizardContext()) {
            @Override
            public String getTitle() {
                return getSetupWizardContext().getString(R.string.standalone_activity_tracking_title);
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
        // Reuses the generic progress layout, sets its message and hides its done button, since
        // there is nothing to confirm here.
        View view = inflater.inflate(R.layout.fragment_standalone_progress, container, false);
        ((TextView) view.findViewById(R.id.progress_message)).setText(R.string.standalone_loading_activity);
        view.findViewById(R.id.btn_done).setVisibility(View.GONE);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        final int now = DateUtil.getCurrentTimeInSeconds();
        // Start of the day that holds now, as DateUtil computes it; all slots are counted from it.
        final int todayStart = (int) DateUtil.getSpecificDayRange(now).startTime;
        // With DAYS_TO_LOAD 7 this steps back 6 × 86400 = 518400 seconds, so slot 0 is six days
        // ago and slot 6 is today.
        final int from = todayStart - (DAYS_TO_LOAD - 1) * SECONDS_OF_A_DAY;
        GoogleFitManager.getInstance(getActivity()).syncActivities(now, from, now,
                new Action1<List<ActivitySession>>() {
                    @Override
                    public void call(List<ActivitySession> activitySessions) {
                        // Every slot starts at zero, so a day without sessions still has an entry
                        // and the list always holds seven values.
                        ArrayList<Integer> caloriesList = new ArrayList<>();
                        for (int i = 0; i < DAYS_TO_LOAD; i++) {
                            caloriesList.add(0);
                        }
                        for (ActivitySession session : activitySessions) {
                            // A session counts wholly toward the day it starts on. Example: a
                            // start 2 days and 3 hours after from gives 183600 / 86400 = 2.
                            int day = (int) ((session.getStartTime() - from) / SECONDS_OF_A_DAY);
                            // Sessions that start outside the window are dropped.
                            if (day >= 0 && day < DAYS_TO_LOAD) {
                                // Each session's calories are cut to an int before being added to
                                // its day.
                                caloriesList.set(day, caloriesList.get(day) + (int) session.getCalories());
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putIntegerArrayList(Constants.KEY_CALORIES_LIST, caloriesList);
                        navigateToActivityLoaded(bundle);
                    }
                }, new Action0() {
                    @Override
                    public void call() {
                        // A null bundle tells the next screen that no calories were read.
                        navigateToActivityLoaded(null);
                    }
                });
    }

    private void navigateToActivityLoaded(Bundle bundle) {
        // The read may end after the user left this screen.
        if (isAdded()) {
            mSetupWizardController.navigateTo(ActivityLoadedFragment.newInstance(bundle), null, true);
        }
    }
}

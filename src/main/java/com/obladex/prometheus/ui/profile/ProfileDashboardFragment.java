/*
 * Profile tab that fills its container with a child fragment: a setup screen while the current
 * profile has no handle, otherwise a detail screen. The swap runs when the view is created and
 * again on each FirstSetupEvent from the UI bus, to which the fragment is subscribed only between
 * onViewCreated and onDestroyView. When the tab becomes visible it may show a one-time snackbar
 * that opens the sleep survey. Both toolbar callbacks switch the shared toolbar to its profile
 * mode.
 */
package com.obladex.prometheus.ui.profile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.AppConfig;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.enums.SnackbarType;
import com.obladex.prometheus.common.event.FirstSetupEvent;
import com.obladex.prometheus.common.userevent.ActionClickListener;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.common.widget.Snackbar;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.MainTabFragment;
import com.obladex.prometheus.ui.sleepsurvey.SleepSurveyActivity;
import com.squareup.otto.Subscribe;

public class ProfileDashboardFragment extends MainTabFragment {

    public static ProfileDashboardFragment newInstance() {
        return new ProfileDashboardFragment();
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater,
            @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.misfitx_profile_dashboard_fragment, container, false);
    }

    @Override
    protected void onToolBarTabLayoutNeedSwitch() {
        super.onToolBarTabLayoutNeedSwitch();
        getToolBar().showProfile();
    }

    @Override
    public void onToolbarTabLayoutNeedRefresh() {
        super.onToolbarTabLayoutNeedRefresh();
        getToolBar().showProfile();
    }

    /**
     * Display duration handed to the sleep survey snackbar.
     */
    private static final int DURATION_SLEEP_SURVEY = 10000;
    @Override
    public void setUserVisibleHint(boolean isVisible) {
        super.setUserVisibleHint(isVisible);
        // Called on every visibility change; getActivity() is null before the fragment is
        // attached, so this check guards every later use of it.
        if(isVisible && getActivity() != null && AppConfig.canEnterSleepSurvey()) {
            // The flag defaults to true, so the first qualifying visible call shows the snackbar
            // and stores false, making it a one-time prompt.
            boolean tutorialShown = SharedPreferencesUtils.sharedInstance().getBoolean("tutorial_viewed", "show_sleep_survey_in_profile", true);
            if(tutorialShown) {
                SharedPreferencesUtils.sharedInstance().saveBoolean("tutorial_viewed", "show_sleep_survey_in_profile", false);
                Snackbar.with(getActivity())
                        .text(R.string.sleep_survey_snackbar_message)
                        .duration(DURATION_SLEEP_SURVEY)
                        .type(SnackbarType.MULTI_LINE)
                        .actionLabel(R.string.lets_go)
                        .actionColor(ContextCompat.getColor(getActivity(), R.color.material_deep_orange_500))
                        .dismissOnActionClicked(true).actionListener(new ActionClickListener() {
                    @Override
                    public void onActionClicked() {
                        startActivity(SleepSurveyActivity.getOpenIntent(getActivity(), "snackbar"));
                    }
                }).show(getActivity());
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fills the container before registering, and onDestroyView unregisters, so events reach
        // this fragment only while its view exists.
        showProfileScreen();
        BusProvider.getUIBusInstance().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BusProvider.getUIBusInstance().unregister(this);
    }

    @Subscribe
    public void handleFirstSetupEvent(FirstSetupEvent event){
        showProfileScreen();
    }

    public void showProfileScreen() {
        Fragment fragment;
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        // An empty or null handle means the profile is not yet set up.
        if (TextUtils.isEmpty(profile.getHandle())) {
            fragment = ProfileSetupFragment.newInstance();
        } else {
            fragment = ProfileDetailFragment.newInstance();
        }
        FragmentManager fragmentManager = getChildFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction()
                .replace(R.id.profile_fragment_content, fragment);
        // commitAllowingStateLoss lets the swap run even after state was saved, such as when a bus
        // event arrives while the activity is stopped; the change may then be lost on restore.
        transaction.commitAllowingStateLoss();
    }
}

/*
 * Hosts the social tab. It puts one child fragment into a container: onboarding, the today or
 * yesterday leaderboard, or the world feed, and swaps it when the toolbar spinner changes. On view
 * creation it reads the onboarding config, and only status 0 (or a later FirstSetupEvent) shows
 * the leaderboard, wires the spinner and starts a social data load. Between onViewCreated and
 * onDestroyView it listens on two buses: a finished load refreshes the visible child, a child's
 * pull-to-refresh reloads data, and a setup event leaves onboarding. mSpinnerPosition is shared by
 * the spinner listener and the toolbar refresh, so the title can be restored when the toolbar is
 * rebuilt.
 */
package com.obladex.prometheus.ui.social;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.BusProvider;
import com.obladex.prometheus.common.event.FirstLoadingEvent;
import com.obladex.prometheus.common.event.FirstSetupEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.PullToRefreshEvent;
import com.obladex.prometheus.common.event.SearchLocalEvent;
import com.obladex.prometheus.common.event.SocialDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.StopAnimationEvent;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.EvlariaTabLayout;
import com.obladex.prometheus.common.widget.EvlariaToolBar;
import com.obladex.prometheus.database.SocialProfileService;
import com.obladex.prometheus.model.SocialProfile;
import com.obladex.prometheus.service.SocialDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.MainTabFragment;
import com.squareup.otto.Subscribe;

public class SocialDashboardFragment extends MainTabFragment {
    public static final String TAG = "SocialDashboardFragment";

    /**
     * Set in onAttach from the hosting activity; the cast means any host that is not a
     * HomeStoryActivity fails with a ClassCastException there.
     */
    private HomeStoryActivity context;
    private EvlariaToolBar actionBar;
    private EvlariaTabLayout tabLayout;
    /**
     * The child most recently placed in the container; handleSocialDataLoadedEvent reads it to
     * decide whether to refresh.
     */
    private Fragment currentFragment;

    /**
     * Holds 0, 1 or 2 for today, yesterday or world. Its default of 0 matches the today
     * leaderboard shown first, so a toolbar refresh before any selection shows the today title.
     */
    private int mSpinnerPosition;

    /**
     * Each selection replaces the child fragment, sets the toolbar icon and title to match, and
     * logs a usage event. A position outside 0–2 only updates mSpinnerPosition.
     */
    private AdapterView.OnItemSelectedListener mOnSocialSpinnerItemSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            mSpinnerPosition = position;
            switch(position){
                case 0:
                    displayTodayLeaderboard();
                    actionBar.setSocialIconAndTitle(R.drawable.ic_menu_today, R.string.today);
                    UserEventManager.sharedInstance().logEvent("m_evlaria_leaderboard_today");
                    break;
                case 1:
                    displayYesterdayLeaderboard();
                    actionBar.setSocialIconAndTitle(R.drawable.ic_menu_yesterday, R.string.yesterday);
                    UserEventManager.sharedInstance().logEvent("m_evlaria_leaderboard_yesterday");
                    break;
                case 2:
                    displayWorldFeed();
                    actionBar.setSocialIconAndTitle(R.drawable.ic_menu_worldfeed, R.string.world);
                    UserEventManager.sharedInstance().logEvent("m_evlaria_leaderboard_world");
                    break;
            }
        }
        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    public static SocialDashboardFragment newInstance(){
        SocialDashboardFragment socialDashboardFragment = new SocialDashboardFragment();
        return socialDashboardFragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept as the concrete activity type because initViews needs getCustomActionBar from it.
        context = (HomeStoryActivity)activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_x_social,container,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs before either bus is registered, so anything posted during the first load setup is
        // not delivered to this fragment's handlers.
        initViews();
        view.findViewById(R.id.social_find_friends).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), SearchFriendsActivity.class));
            }
        });
        // Registration must stay paired with the unregister calls in onDestroyView, or the bus
        // keeps delivering to a fragment whose views are gone.
        PrometheusBus.main.register(this);
        BusProvider.getUIBusInstance().register(this);
    }

    /**
     * Builds the first screen from the stored onboarding config. Only status 0 shows data straight
     * away; 1 and 2 show onboarding, and any other value leaves the container empty.
     */
    private void initViews(){
        actionBar = context.getCustomActionBar();
        tabLayout = ((HomeStoryActivity)getActivity()).getTabLayout();
        SocialProfileService socialProfileService = SocialProfileService.getDefault();
        int status = socialProfileService.getOnboardingConfig();

        switch(status) {

            case 0:
                displayTodayLeaderboard();
                observeSpinner();
                boolean isReloadData = false;
                // A first load passes false, so the loader's load status is not reset; only
                // pull-to-refresh passes true.
                downloadInfo(isReloadData);

                break;

            case 1:
                displayOnboarding(false);

                break;

            case 2:
                displayOnboarding(true);

                break;

            default:
                break;

        }
    }

    private void observeSpinner(){
        // The spinner lives in the activity's toolbar, not in this fragment's layout. It is wired
        // only on the status 0 path or after FirstSetupEvent, so while onboarding is shown its
        // choices swap nothing.
        Spinner socialSpinner = (Spinner) actionBar.findViewById(R.id.action_choose_today_yesterday_spinner);
        socialSpinner.setOnItemSelectedListener(mOnSocialSpinnerItemSelectedListener);
    }

    private void displayOnboarding(boolean isConnected){

        // The flag is 1 → false and 2 → true from initViews.
        currentFragment = EvlariaOnboardFragment.newInstance(isConnected);
        transmitFragment(currentFragment);
    }

    private void displayTodayLeaderboard() {
        currentFragment = SocialLeaderBoardFragment.newInstance(true);
        transmitFragment(currentFragment);
    }

    private void displayYesterdayLeaderboard() {
        currentFragment = SocialLeaderBoardFragment.newInstance(false);
        transmitFragment(currentFragment);
    }

    private void displayWorldFeed(){
        currentFragment = SocialFeedFragment.newInstance(getChildFragmentManager());
        transmitFragment(currentFragment);
    }

    /**
     * replace drops the previous child. commitAllowingStateLoss lets the swap run even after the
     * activity has saved its state, for example when a bus event arrives in the background, but
     * such a change can be lost if the activity is restored.
     */
    private void transmitFragment(Fragment fragment){
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.replace(R.id.social_fragment_container_back, fragment);
        ft.commitAllowingStateLoss();
    }

    @Override
    protected void onToolBarTabLayoutNeedSwitch() {
        super.onToolBarTabLayoutNeedSwitch();
        // Puts the toolbar into its social layout when this tab becomes active.
        getToolBar().showSocial();
    }

    @Override
    public void onToolbarTabLayoutNeedRefresh() {
        super.onToolbarTabLayoutNeedRefresh();
        // Restores the icon and title for the last spinner choice. Without this the rebuilt
        // toolbar would not match the child fragment still on screen.
        switch(mSpinnerPosition){
            case 0:
                actionBar.setSocialIconAndTitle(R.drawable.ic_menu_today, R.string.today);
                break;
            case 1:
                actionBar.setSocialIconAndTitle(R.drawable.ic_menu_yesterday, R.string.yesterday);
                break;
            case 2:
                actionBar.setSocialIconAndTitle(R.drawable.ic_menu_worldfeed, R.string.world);
                break;
            default:
                break;
        }

    }



    /**
     * When isReloadData is true, the loader's load status is reset first; refreshStatus runs in
     * both cases. With no network, nothing will finish loading, so a StopAnimationEvent is posted
     * to stop the children's swipe spinners. Otherwise loadSocialData starts the fetch.
     */
    private void downloadInfo(boolean isReloadData) {
        if (isReloadData){
            SocialDataLoader.getDefault(context).refreshLoadStatus();
        }
        SocialDataLoader.getDefault(context).refreshStatus();
        if (!PrometheusUtils.isNetworkAvailable()) { // if network is not available, just stop the refresh animation
            PrometheusBus.main.post(new StopAnimationEvent());
        } else {
            SocialDataLoader.getDefault(context).loadSocialData();
        }
    }

    @Subscribe
    public void handleSocialDataLoadedEvent(SocialDataLoadFinishedEvent event) {
        // Refreshes only a visible AbstractSocialFragment child, so the onboarding child or a
        // hidden child is left alone.
        if (currentFragment != null && currentFragment instanceof AbstractSocialFragment
                && currentFragment.isVisible()) {
            AbstractSocialFragment fragment = (AbstractSocialFragment) currentFragment;
            fragment.refresh();
        }
    }

    /**
     * Fires when onboarding completes. It posts FirstLoadingEvent(true), then takes the same steps
     * as the status 0 path in initViews.
     */
    @Subscribe
    public void handleFirstSetupEvent(FirstSetupEvent event) {
        PrometheusBus.main.post(new FirstLoadingEvent(true));
        currentFragment = SocialLeaderBoardFragment.newInstance(false);
        displayTodayLeaderboard();
        observeSpinner();
        boolean isReloadData = false;
        downloadInfo(isReloadData);
    }

    @Subscribe
    public void handleSearchLocalEvent(SearchLocalEvent event) {
        // Dismisses the progress dialog only while the activity's tab at index 1 is selected.
        if (tabLayout.getSelectedTabPosition() == 1) {
            DialogUtils.dismissProgress(getActivity());
        }
    }

    @Subscribe
    public void handlePullToRefreshEvent(PullToRefreshEvent event) {
        // Assumes currentSocialProfile returns a profile. With an empty handle no load starts.
        SocialProfileService service = SocialProfileService.getDefault();
        SocialProfile profile = service.currentSocialProfile();
        if (!TextUtils.isEmpty(profile.getHandle())) {
            boolean isReloadData = true;
            downloadInfo(isReloadData);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregisters from both buses to match onViewCreated.
        PrometheusBus.main.unregister(this);
        BusProvider.getUIBusInstance().unregister(this);
    }
}

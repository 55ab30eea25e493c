/*
 * Builds the home tab from two view pagers over the one date list HomeDataLoader keeps, oldest day
 * at index 0 and today last. Page changes on the story pager drive everything else: the graph
 * pager follows, the current story becomes the one whose scroll counts, and reaching index 0 pulls
 * in older days. StoryScrollManager reports that scroll back here, and the graph pager is moved up
 * by it. Graph and session types decide which controllers the graph adapter builds, so changing
 * either rebuilds that adapter; bus events and onResume re-bind pages from the cache. The add
 * button's layout is handed to a FabPopper: attached when the toolbar switches to this tab,
 * detached when the tab is hidden or its view destroyed.
 */
package com.obladex.prometheus.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.event.DailyDataLoadFinishedEvent;
import com.obladex.prometheus.common.event.MoreDailyDataLoadFinishEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.event.SettingGoalChangeEvent;
import com.obladex.prometheus.common.event.SyncDataFinishedEvent;
import com.obladex.prometheus.common.event.UnitChangeEvent;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.view.RecycledPagerAdapter;
import com.obladex.prometheus.common.widget.HomeBackgroundView;
import com.obladex.prometheus.model.DayRange;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.service.AlgorithmUtil;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SummaryService;
import com.obladex.prometheus.ui.ActivityEventConsumer;
import com.obladex.prometheus.ui.MainTabFragment;
import com.obladex.prometheus.ui.home.tagging.EditionIntentCreator;
import com.obladex.prometheus.ui.home.tagging.fingertiphr.HeartRateDetectionActivity;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * The home tab: a pager of days, each with its progress ring or graph on top and its story cards
 * below. The story pager lies over the graph pager and leads it; the cards scroll over the graph
 * through a transparent header. Tapping the graph area switches between activity and sleep. The
 * add button, placed over the whole screen by the FabPopper, tags an activity or sleep or adds a
 * weight on the day shown.
 */
public class HomeFragment extends MainTabFragment implements ActivityEventConsumer,
        StoryScrollManager.OnStoryScrollListener {

    /**
     * Also passed as plain ints to the toolbar's changeRightImage, so their values matter outside
     * this class.
     */
    private static final int GRAPH_TYPE_PROGRESS = 0;
    private static final int GRAPH_TYPE_GRAPH = 1;

    /**
     * Passed as plain ints to CircleProgressViewController, the story controllers and the toolbar,
     * so changing the numbers changes what they receive.
     */
    private static final int SESSION_TYPE_ACTIVITY = 0;
    private static final int SESSION_TYPE_SLEEP = 1;

    /**
     * Tagging defaults are built from it: half an hour is 1800 seconds, 7 hours 25200 and 8 hours
     * 28800.
     */
    private static final int SECONDS_OF_AN_HOUR = 3600;

    /**
     * Only the day type shows the pagers; in showSummary(data) the week type picks the weekly
     * summary and any other type the monthly one.
     */
    private static final int SUMMARY_TYPE_DAY = 0;
    private static final int SUMMARY_TYPE_WEEK = 1;

    private FabPopper mFabPopper;
    private View mFabLayout;
    private View mFabMenu;
    /**
     * True only between attachFab and detachFab, so the layout is never handed to the FabPopper
     * twice and is only detached after it was attached.
     */
    private boolean mFabAttached;

    private HomeBackgroundView mHomeBackgroundView;
    private ViewPager mGraphPager;
    private ViewPager mStoryPager;
    private GraphPagerAdapter mGraphPagerAdapter;
    private StoryPagerAdapter mStoryPagerAdapter;
    /**
     * Created with this fragment as its listener; each story controller reports its scroll to it.
     */
    private StoryScrollManager mStoryScrollManager;

    /**
     * Read by GraphPagerAdapter when it creates controllers and by refreshToolbar, so a change
     * here only shows after the adapter is rebuilt and the toolbar refreshed.
     */
    private int mGraphType = GRAPH_TYPE_PROGRESS;
    private int mSummaryType = SUMMARY_TYPE_DAY;
    private View mSummaryView;
    private int mSessionType = SESSION_TYPE_ACTIVITY;

    /**
     * The button only appears once this is set: attachFab does nothing while it is null.
     */
    public void setFabPopper(FabPopper fabPopper) {
        mFabPopper = fabPopper;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        mHomeBackgroundView = (HomeBackgroundView) view.findViewById(R.id.home_background_view);
        mGraphPager = (ViewPager) view.findViewById(R.id.home_graph_pager);
        mStoryPager = (ViewPager) view.findViewById(R.id.home_story_pager);
        // Made before the story adapter, because that adapter hands it to every controller it
        // creates.
        mStoryScrollManager = new StoryScrollManager(this);
        mSummaryView = view.findViewById(R.id.home_summary);

        mGraphPagerAdapter = new GraphPagerAdapter();
        mGraphPager.setAdapter(mGraphPagerAdapter);
        mStoryPagerAdapter = new StoryPagerAdapter();
        mStoryPager.setAdapter(mStoryPagerAdapter);
        // Only the story pager is listened to; the graph pager never leads.
        mStoryPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Both adapters count getDates(), so the same index is the same day in both
                // pagers.
                mGraphPager.setCurrentItem(position);
                updatePrimaryStory();
                // Index 0 is the oldest day loaded so far.
                if (position == 0) {
                    loadMoreDays();
                }
            }
        });
        // Today, the last day, comes first.
        int today = getDates().size() - 1;
        // With no dates, today is -1, which ViewPager clamps to 0.
        mStoryPager.setCurrentItem(today, false);
        mGraphPager.setCurrentItem(today, false);

        // Registered first, so the buttons the pages register later win where they overlap.
        TransparentClickHelper.getInstance().registerClickObserverView(mGraphPager,
                new TransparentClickHelper.OnViewClickListener() {
                    @Override
                    public void onClick(View v, int x, int y) {
                        // Reached only for taps on the graph area that no page button took, and it
                        // flips activity and sleep.
                        switchSessionType();
                    }
                });

        // Inflated against a FrameLayout, like the layer it goes on, so its gravity and margins stay.
        mFabLayout = inflater.inflate(R.layout.home_fab, new FrameLayout(inflater.getContext()), false);
        // Its visibility is the menu's open state, read by the add button, onBack and
        // setFabMenuExpanded.
        mFabMenu = mFabLayout.findViewById(R.id.fab_menu);
        mFabLayout.findViewById(R.id.fab_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the menu when it is hidden, closes it when it is shown.
                setFabMenuExpanded(mFabMenu.getVisibility() != View.VISIBLE);
            }
        });
        // One listener for the three tagging buttons; startTagging tells them apart by view id.
        View.OnClickListener tagClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the mask and the outside-touch listener are gone before the
                // next screen opens.
                setFabMenuExpanded(false);
                startTagging(v.getId());
            }
        };
        mFabLayout.findViewById(R.id.fab_tag_activity).setOnClickListener(tagClickListener);
        mFabLayout.findViewById(R.id.fab_add_sleep).setOnClickListener(tagClickListener);
        mFabLayout.findViewById(R.id.fab_add_weight).setOnClickListener(tagClickListener);
        mFabLayout.findViewById(R.id.fab_measure_pulse).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setFabMenuExpanded(false);
                // Does not depend on the day shown, so it skips startTagging.
                startActivity(HeartRateDetectionActivity.getOpenIntent(getActivity()));
            }
        });
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView, so events only arrive while the pagers
        // exist.
        PrometheusBus.main.register(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Edits made on other screens change the cached days in place.
        refreshPages();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            // Hiding the tab takes the button off the shared layer; showing it does not attach it
            // again, that happens in onToolBarTabLayoutNeedSwitch.
            detachFab();
        }
    }

    @Override
    protected void onToolBarTabLayoutNeedSwitch() {
        super.onToolBarTabLayoutNeedSwitch();
        refreshToolbar();
        // The button is put back whenever the toolbar switches to this tab.
        attachFab();
    }

    @Override
    public void onToolbarTabLayoutNeedRefresh() {
        super.onToolbarTabLayoutNeedRefresh();
        refreshToolbar();
    }

    private void refreshToolbar() {
        // The toolbar only mirrors state held here, so this runs after every change of session,
        // summary or graph type.
        getToolBar().setHomeSessioinType(mSessionType);
        getToolBar().showHome(mSummaryType);
        // The icon offers the other graph type.
        getToolBar().changeRightImage(mGraphType == GRAPH_TYPE_PROGRESS ? GRAPH_TYPE_GRAPH : GRAPH_TYPE_PROGRESS);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes what onCreateView and onViewCreated set up: bus, button, the graph pager's tap
        // observer, and each live story header's tap observer.
        PrometheusBus.main.unregister(this);
        detachFab();
        TransparentClickHelper.getInstance().unregisterClickObserverView(mGraphPager);
        mStoryPagerAdapter.release();
    }

    /**
     * The toolbar's graph button: progress ring and graph take turns.
     */
    public void switchDailyGraphType() {
        mGraphType = mGraphType == GRAPH_TYPE_PROGRESS ? GRAPH_TYPE_GRAPH : GRAPH_TYPE_PROGRESS;
        // The adapter is rebuilt before the toolbar so both show the new type.
        resetGraphPager();
        refreshToolbar();
    }

    /**
     * The toolbar's day, week and month choice: the week and month show their summary in place
     * of the day pages.
     */
    public void showSummary(int summaryType) {
        // Choosing the current type again returns early, without a reload.
        if (summaryType == mSummaryType) {
            return;
        }
        mSummaryType = summaryType;
        refreshToolbar();
        // The day type shows both pagers and hides the summary; week and month do the reverse.
        mGraphPager.setVisibility(summaryType == SUMMARY_TYPE_DAY ? View.VISIBLE : View.GONE);
        mStoryPager.setVisibility(summaryType == SUMMARY_TYPE_DAY ? View.VISIBLE : View.GONE);
        mSummaryView.setVisibility(summaryType == SUMMARY_TYPE_DAY ? View.GONE : View.VISIBLE);
        if (summaryType != SUMMARY_TYPE_DAY) {
            // Loaded anew each time week or month is chosen; a failure leaves the summary text as
            // it was.
            SummaryService.getInstance().loadFromToday(true, new GetListener<SummaryService.SummaryData>() {
                @Override
                public void onSuccess(SummaryService.SummaryData data) {
                    // Shown for whatever type is current when the result arrives.
                    showSummary(data);
                }

                @Override
                public void onFailed(String errStr) {
                }
            });
        }
    }

    private void showSummary(SummaryService.SummaryData data) {
        boolean week = mSummaryType == SUMMARY_TYPE_WEEK;
        int points = week ? data.weeklySummary.getTotalPoints() : data.monthlySummary.getTotalPoints();
        int steps = week ? data.weeklySummary.getTotalSteps() : data.monthlySummary.getTotalSteps();
        double distance = week ? data.weeklySummary.getTotalDistance() : data.monthlySummary.getTotalDistance();
        double calories = week ? data.weeklySummary.getTotalCalories() : data.monthlySummary.getTotalCalories();
        // Integer-divided by 60 before formatting, so 28800 becomes 480; calories are rounded to a
        // whole number.
        int sleep = week ? data.weeklySummary.getAvgSleepDuration() : data.monthlySummary.getAvgSleepDuration();
        ((TextView) mSummaryView.findViewById(R.id.home_summary_title)).setText(
                week ? R.string.home_summary_week : R.string.home_summary_month);
        ((TextView) mSummaryView.findViewById(R.id.home_summary_text)).setText(getString(R.string.home_summary_format,
                AlgorithmUtil.convertRealPointToDisplayPoint(points), steps, distance, Math.round(calories),
                PrometheusUtils.getSleepTime(sleep / 60)));
    }

    private void switchSessionType() {
        // The graph adapter is rebuilt because its controllers depend on the session type; pages
        // are refreshed for the story cards; the toolbar shows the new type.
        mSessionType = mSessionType == SESSION_TYPE_ACTIVITY ? SESSION_TYPE_SLEEP : SESSION_TYPE_ACTIVITY;
        mHomeBackgroundView.setMode(mSessionType == SESSION_TYPE_SLEEP ? HomeBackgroundView.MODE_SLEEP
                : HomeBackgroundView.MODE_ACTIVITY);
        resetGraphPager();
        refreshPages();
        refreshToolbar();
    }

    /**
     * The pages of the graph pager depend on both types, so it gets a new adapter.
     */
    private void resetGraphPager() {
        // A new adapter makes onCreateViewController run again with the current graph and session
        // types.
        mGraphPagerAdapter = new GraphPagerAdapter();
        mGraphPager.setAdapter(mGraphPagerAdapter);
        // Keeps the graph on the story pager's day, since the story pager keeps its adapter.
        mGraphPager.setCurrentItem(mStoryPager.getCurrentItem(), false);
    }

    private List<String> getDates() {
        // One list for both adapters' counts and positions; each entry is a day key.
        return HomeDataLoader.getInstance().getProgessDates();
    }

    /**
     * Shows the cached data again on the pages alive.
     */
    private void refreshPages() {
        mGraphPagerAdapter.notifyDataSetChanged();
        mStoryPagerAdapter.notifyDataSetChanged();
    }

    /**
     * On the first day, older days are added in front while the history goes back further.
     */
    private void loadMoreDays() {
        HomeDataLoader homeDataLoader = HomeDataLoader.getInstance();
        if (homeDataLoader.isCanLoadMore()) {
            // Adds getExpandCounts() days in front, so the shown day moves right by that many: at
            // index 0 with 7 days added, it stays shown at index 7.
            homeDataLoader.expandViewPager();
            int position = mStoryPager.getCurrentItem() + homeDataLoader.getExpandCounts();
            // Refreshed before jumping, so the pagers' counts already allow the new index.
            refreshPages();
            mStoryPager.setCurrentItem(position, false);
            mGraphPager.setCurrentItem(position, false);
        }
    }

    private void updatePrimaryStory() {
        // Found by date among live controllers; null when the page is not bound yet, and then
        // onViewControllerAvailable makes it primary once it is.
        DailyStoryViewController controller = mStoryPagerAdapter.getController(mStoryPager.getCurrentItem());
        if (controller != null) {
            mStoryScrollManager.setPrimaryStoryViewController(controller);
        }
    }

    @Override
    public void onStoryScrolled(int headerScrollY) {
        // The graph moves up with the cards.
        mGraphPager.setTranslationY(-headerScrollY);
    }

    @Subscribe
    public void handleDailyDataLoadFinished(DailyDataLoadFinishedEvent event) {
        // The first load finished: pages are re-bound and both pagers jump to today, the last
        // index.
        refreshPages();
        int today = getDates().size() - 1;
        mStoryPager.setCurrentItem(today, false);
        mGraphPager.setCurrentItem(today, false);
    }

    @Subscribe
    public void handleMoreDailyDataLoadFinish(MoreDailyDataLoadFinishEvent event) {
        refreshPages();
    }

    @Subscribe
    public void handleSyncDataFinished(SyncDataFinishedEvent event) {
        refreshPages();
    }

    @Subscribe
    public void handleSettingGoalChange(SettingGoalChangeEvent event) {
        // The loader updates today's cached data first, so the refresh shows the new goal.
        HomeDataLoader.getInstance().refreshTodayDataAfterGoalSettingChange(event);
        refreshPages();
    }

    @Subscribe
    public void handleUnitChange(UnitChangeEvent event) {
        // Only story cards show the weight unit, so the graph pager is left alone.
        mStoryPagerAdapter.notifyDataSetChanged();
    }

    private void attachFab() {
        // Attaches at most once, and not before a FabPopper is set.
        if (!mFabAttached && mFabPopper != null) {
            // A theme picked while the + was off the screen reaches it now.
            OkSkin.applySkin(mFabLayout);
            mFabPopper.attachFab(mFabLayout);
            mFabAttached = true;
        }
    }

    private void detachFab() {
        if (mFabAttached) {
            // Closed first, so the mask and outside-touch listener are cleared before the layout
            // leaves.
            setFabMenuExpanded(false);
            mFabPopper.detachFab(mFabLayout);
            mFabAttached = false;
        }
    }

    /**
     * While the menu is open the content is masked; a touch on the mask closes the menu.
     */
    private void setFabMenuExpanded(boolean expanded) {
        mFabMenu.setVisibility(expanded ? View.VISIBLE : View.GONE);
        mFabPopper.setContentVisible(!expanded);
        // A listener is set only while the menu is open; closing passes null.
        mFabPopper.setOnTouchOutsideListener(expanded ? new FabPopper.OnTouchOutsideListener() {
            @Override
            public void onTouchOutside() {
                setFabMenuExpanded(false);
            }
        } : null);
    }

    /**
     * Tags on the day shown: on today up to now, on other days at noon (the sleep ending at 7
     * am). An activity lasts 30 minutes and a sleep 8 hours to begin with.
     */
    private void startTagging(int buttonId) {
        // The day of the current story page, which the graph pager follows.
        String date = getDates().get(mStoryPager.getCurrentItem());
        // The current offset, not one stored for that day.
        int timezoneOffset = PrometheusUtils.CURRENT_TIMEZONE_OFFSET;
        // The day key is parsed to milliseconds and divided by 1000 to get the range in seconds.
        DayRange dayRange = DateUtil.getSpecificDayRange(DateUtil.toDate(date).getTime() / 1000);
        long now = DateUtil.getCurrentTimeInSeconds();
        boolean isToday = DateUtil.isToday(date);
        Intent intent;
        if (buttonId == R.id.fab_tag_activity) {
            // On another day the activity ends at start + 43200 (noon) and starts 1800 seconds
            // earlier, at 11:30; today it ends now and starts 30 minutes before.
            long end = isToday ? now : dayRange.startTime + 12 * SECONDS_OF_AN_HOUR;
            intent = EditionIntentCreator.createTagActivityIntent(getActivity(), timezoneOffset,
                    dayRange.startTime, end - SECONDS_OF_AN_HOUR / 2, end);
        } else if (buttonId == R.id.fab_add_sleep) {
            // Today, before 7 am, the sleep ends now. Otherwise it ends at start + 25200, so it
            // starts at start - 3600, on the evening before.
            long end = isToday ? Math.min(now, dayRange.startTime + 7 * SECONDS_OF_AN_HOUR)
                    : dayRange.startTime + 7 * SECONDS_OF_AN_HOUR;
            intent = EditionIntentCreator.createTagSleepIntent(getActivity(), timezoneOffset,
                    dayRange.startTime, end - 8 * SECONDS_OF_AN_HOUR, end);
        } else {
            Profile profile = ProfileService.getInstance().getCurrentProfile();
            // Weight is prefilled from the profile in its displayed unit, at now for today or noon
            // on other days.
            long time = isToday ? now : dayRange.startTime + 12 * SECONDS_OF_AN_HOUR;
            intent = EditionIntentCreator.createTagWeightIntent(getActivity(), timezoneOffset,
                    dayRange.startTime, time, new Weight(profile.getWeight(), profile.getDisplayedWeightUnit()));
        }
        startActivity(intent);
    }

    @Override
    public boolean onBack() {
        // Back first closes an open menu and consumes the press; otherwise it is left to others.
        if (mFabMenu.getVisibility() == View.VISIBLE) {
            setFabMenuExpanded(false);
            return true;
        }
        return false;
    }

    @Override
    public void onParentActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * The day pages of the graph pager, made for the current graph and session types.
     */
    private class GraphPagerAdapter extends RecycledPagerAdapter<BaseHomeViewController> {

        GraphPagerAdapter() {
            // Uses the activity as context; both adapters are built in onCreateView, when the
            // fragment is attached.
            super(getActivity());
        }

        @Override
        protected BaseHomeViewController onCreateViewController() {
            // The progress ring is one controller for both sessions, told which by setType; the
            // graph has a separate controller per session.
            if (mGraphType == GRAPH_TYPE_PROGRESS) {
                CircleProgressViewController controller = new CircleProgressViewController(mContext);
                controller.setType(mSessionType);
                return controller;
            }
            return mSessionType == SESSION_TYPE_ACTIVITY ? new ActivityGraphViewController(mContext)
                    : new SleepGraphViewController(mContext);
        }

        @Override
        protected void onViewControllerAvailable(BaseHomeViewController viewController, int position) {
            super.onViewControllerAvailable(viewController, position);
            // The date is set before bindView, which shows that day.
            viewController.setDate(getDates().get(position));
            viewController.bindView();
        }

        @Override
        public int getCount() {
            // Same count as the story adapter, so indices match.
            return getDates().size();
        }
    }

    private class StoryPagerAdapter extends RecycledPagerAdapter<DailyStoryViewController> {

        StoryPagerAdapter() {
            super(getActivity());
        }

        @Override
        protected DailyStoryViewController onCreateViewController() {
            return new DailyStoryViewController(mContext, mStoryScrollManager);
        }

        @Override
        protected void onViewControllerAvailable(DailyStoryViewController viewController, int position) {
            super.onViewControllerAvailable(viewController, position);
            viewController.setDate(getDates().get(position));
            // Session type and weight unit are set each time a page becomes available, so a reused
            // controller never shows stale ones.
            viewController.setSessionType(mSessionType);
            viewController.setWeightUnit(ProfileService.getInstance().getCurrentProfile().getDisplayedWeightUnit());
            viewController.bindView();
            // The shown page becomes primary here when updatePrimaryStory found no controller for
            // it earlier.
            if (position == mStoryPager.getCurrentItem()) {
                mStoryScrollManager.setPrimaryStoryViewController(viewController);
            }
        }

        @Override
        public int getCount() {
            return getDates().size();
        }

        DailyStoryViewController getController(int position) {
            // Matched by date rather than position, since controllers are reused across days.
            for (DailyStoryViewController controller : mAvailableItemsList) {
                if (getDates().get(position).equals(controller.getDate())) {
                    return controller;
                }
            }
            return null;
        }

        void release() {
            // Only the available controllers are released; called from onDestroyView.
            for (DailyStoryViewController controller : mAvailableItemsList) {
                controller.release();
            }
        }
    }

    /**
     * Shows the add button above all tabs, and masks the content while its menu is open.
     */
    public interface FabPopper {

        /**
         * Receives the whole inflated button layout, menu included.
         */
        void attachFab(View fabBtn);

        void detachFab(View fabBtn);

        /**
         * Passed false while the menu is open, to mask the content.
         */
        void setContentVisible(boolean visible);

        /**
         * Null clears the listener when the menu closes.
         */
        void setOnTouchOutsideListener(OnTouchOutsideListener listener);

        interface OnTouchOutsideListener {
            void onTouchOutside();
        }
    }
}

/*
 * Hosts the app's main four-tab screen, where a ViewPager and a custom tab layout, kept in step,
 * show home, social, devices and profile fragments at indexes 0 to 3. If no progress dates have
 * been loaded, onCreate sends the user to the splash screen and finishes. Otherwise it builds the
 * toolbar, pager and tabs, schedules background jobs, and listens for skin changes and bus events.
 * It also serves as the home fragment's FabPopper, placing its floating button on a top-level
 * layer and showing a touch-absorbing mask over the content. Back presses and activity results go
 * to the pager fragments first, looked up by the pager adapter's fragment tags.
 */
package com.obladex.prometheus.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.elvishew.okskin.Skin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.app.PrometheusIntent;
import com.obladex.prometheus.ble.BackgroundJobsHelper;
import com.obladex.prometheus.common.event.NaviToProfileEvent;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.AppVersionChecker;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.DialogUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.common.widget.EvlariaTabLayout;
import com.obladex.prometheus.common.widget.EvlariaToolBar;
import com.obladex.prometheus.common.widget.ShineDialogBuilder;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.skin.SkinManager;
import com.obladex.prometheus.ui.debug.DebugActivity;
import com.obladex.prometheus.ui.device.DeviceTabFragment;
import com.obladex.prometheus.ui.home.HomeFragment;
import com.obladex.prometheus.ui.profile.ProfileDashboardFragment;
import com.obladex.prometheus.ui.social.SocialDashboardFragment;
import com.squareup.otto.Subscribe;

/**
 * The FabPopper methods hand the home fragment a layer above the pager for its button and a mask
 * for taps outside it, while the skin listener refreshes the tab fragment that is showing.
 */
public class HomeStoryActivity extends BaseActionBarActivity implements HomeFragment.FabPopper, SkinManager.OnSkinChangedListener {
    public static final String TAG = "HomeStoryActivity";
    private EvlariaToolBar toolBar;
    /**
     * Tab index read from the intent. It sets the first page shown and also tells the devices
     * fragment whether the screen opened on tab 2.
     */
    private int mInitialTab = 0;
    /**
     * Set only on the full setup path, so onDestroy removes the skin listener only if it was
     * added.
     */
    private boolean mIsOnSkinChangedListenerAdded;

    private HomeFragment mHomeFragment;
    /**
     * Set from outside through setCurrentTabFragment. It is the only target of skin refreshes, and
     * onSkinChanged logs an issue instead when it is null.
     */
    private MainTabFragment mCurrentTabFragment;
    private HomeFragment.FabPopper.OnTouchOutsideListener mOnTouchOutsideListener;

    ViewPager mViewPager;
    PagerAdapter mPagerAdapter;
    private EvlariaTabLayout mTabLayout;
    private ViewGroup mTopLevelLayer;
    private View mContentMaskLayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // No progress data loaded yet, go through the splash screen first
        if(CollectionUtils.isEmpty(HomeDataLoader.getInstance().getProgessDates())){
            // Saved state is dropped here because this instance finishes at once and restores no
            // fragments.
            super.onCreate(null);
            // Registered on this path too because onDestroy always unregisters, and Otto throws
            // when asked to unregister an object it never registered.
            PrometheusBus.main.register(HomeStoryActivity.this);
            Intent i = MainActivity.getSplashIntent(this);
            startActivity(i);
            finish();
        } else {
            mInitialTab = getIntent().getIntExtra("prometheus.intent.extra.TAB", 0);

            // Window features must be requested before super.onCreate and setContentView add any
            // content, or Android throws.
            getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_home_story);
            setUpToolbar();
            // Must run before initializeView, which uses the tab layout and pager created here,
            // and before getFragment, which needs mPagerAdapter.
            setupView();
            initializeView();
            PrometheusBus.main.register(HomeStoryActivity.this);

            if (PrometheusBuild.isBleSupported(this)){
                // Subscribe needed action for Evlaria services
                BackgroundJobsHelper.startSchedulingBackgroundSyncing(this);
                BackgroundJobsHelper.startReceiveBootEvent(this);
            }
            BackgroundJobsHelper.scheduleMidnightClockAlarm(this);

            // If there is no previous saved state, we are launching from a clear state, then there will be no
            // fragment restored automatically. So, only handle the intent param when it is in such a clear state.
            if (savedInstanceState == null) {
                // Handle the intent params
                Intent intent = getIntent();
                boolean needSync = intent.getBooleanExtra("prometheus.intent.extra.NEED_SYNC", false);
                if (needSync) {
                    Device device = DeviceManager.getInstance().getCurrentDevice();
                    if (device != null) {
                        if (device.getPedometer().isCurrentAndExistsInServer()) {
                            CommunicateManager.getInstance().startManualSync();
                        }
                    }
                }
            } else {
                // After recreation the FragmentManager restores the pager's fragments itself, so
                // getItem is not called for them and the restored home fragment must be found by
                // tag and given this activity as its FabPopper again.
                mHomeFragment = (HomeFragment)getFragment(0);
                if (mHomeFragment != null) {
                    mHomeFragment.setFabPopper(this);
                }
            }

            SkinManager.getInstance(this).addOnSkinChangedListener(this);
            mIsOnSkinChangedListenerAdded = true;
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground so the day's values are reset, for example after
        // midnight, before the fitness pulls below.
        PrometheusUtils.resetTheCurrentDayValues();
        if (PrometheusUtils.isNetworkAvailable()) {
            APIClient.FitnessApi.pullRunKeeperData();
            APIClient.FitnessApi.pullMapMyFitnessData();
        }
    }

    public EvlariaToolBar getToolBar() {
        return toolBar;
    }

    public void setCurrentTabFragment(MainTabFragment currentTabFragment) {
        this.mCurrentTabFragment = currentTabFragment;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PrometheusBus.main.unregister(HomeStoryActivity.this);
        if (mIsOnSkinChangedListenerAdded) {
            SkinManager.getInstance(this).removeOnSkinChangedListener(this);
        }
    }

    private void setUpToolbar() {
        toolBar = (EvlariaToolBar) findViewById(R.id.toolbar_actionbar);
        setSupportActionBar(toolBar);
    }

    private void initializeView() {

        toolBar.setOnToolBarItemClickListener(new EvlariaToolBar.OnToolBarItemClickListener() {
            @Override
            public void onGraphClick() {
                // mHomeFragment is set in the adapter's getItem for position 0 or by the tag
                // lookup on restore.
                mHomeFragment.switchDailyGraphType();
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_home_data_graph_changed");
            }

            @Override
            public void onSummaryTypeSelected(int summaryType) {
                mHomeFragment.showSummary(summaryType);
            }

            @Override
            public void onDebugClick() {
                goToDebugActivity();
            }
        });

        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                int index = tab.getPosition();
                MLog.d("HomeStoryActivity", "onTabSelected " + index);
                // Tab taps move the pager, and the pager's own listener in setupView restyles the
                // tabs, so both paths end in the same style update.
                mViewPager.setCurrentItem(index);
                postUserEvent(index);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        // Restyles the tabs right away because setting the starting item may not fire
        // onPageSelected; the custom view is also marked selected so its selected-state drawables
        // apply.
        navigateToTab(mInitialTab);
        mTabLayout.getTabAt(mInitialTab).getCustomView().setSelected(true);
    }

    /**
     * Maps tab indexes to analytics events in the adapter's order: 0 home, 1 social, 2 devices, 3
     * profile. Other indexes log nothing.
     */
    private void postUserEvent(int index) {
        switch (index) {
            case 0:
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_tab_home_clicked");
                break;
            case 2:
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_tab_devices_clicked");
                break;
            case 3:
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_tab_me_clicked");
                break;
            case 1:
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_tab_social_clicked");
                break;
        }
    }

    private void goToDebugActivity() {
        Intent intent = new Intent(this, DebugActivity.class);
        startActivity(intent);

    }

    @Override
    public void onSkinChanged(Skin skin) {
        if (mCurrentTabFragment != null) {
            mCurrentTabFragment.onToolbarTabLayoutNeedRefresh();
        } else {
            // Records the activity's lifecycle flags when a skin change arrives with no current
            // tab fragment to refresh.
            UserEventManager.sharedInstance().trackIssue("onSkinChanged",
                    "home activity isFinishing: " + isFinishing() + ", isUIVisible" + isUIVisible + ", isDestroyed" + isDestroyed());
        }
    }

    public void showLoadingProgress() {
        MLog.d("HomeStoryActivity", "show progress");
    }

    public void hideLoadingProgress() {
        MLog.d("HomeStoryActivity", "hide progress");
    }

    public int getCurrentPageIndex() {
        return mViewPager.getCurrentItem();
    }

    /**
     * Finds a pager fragment by the tag FragmentPagerAdapter gives it. It returns null if that
     * page has not been created yet.
     */
    private Fragment getFragment(int index) {
        String tag = makeFragmentTag(index);
        return getSupportFragmentManager().findFragmentByTag(tag);
    }

    private String makeFragmentTag(int index) {
        // Matches FragmentPagerAdapter's own naming, "android:switcher:" plus the pager view id
        // plus the item id. Item ids default to the position, so index 2 maps to the tag ending in
        // ":2".
        return "android:switcher:" + R.id.pager + ":" + mPagerAdapter.getItemId(index);
    }

    private void setupView() {
        // Give the TabLayout the ViewPager
        mTabLayout = (EvlariaTabLayout) findViewById(R.id.tabLayout);

        mPagerAdapter = new PagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        // With four pages, a limit of 3 on each side keeps every page's fragment alive once
        // created, so getFragment can find any of them for back presses and activity results.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        // setupWithViewPager builds one tab per adapter page, so this loop gives all four tabs the
        // same custom view.
        for (int i = 0; i < mTabLayout.getTabCount(); i++) {
            mTabLayout.getTabAt(i).setCustomView(R.layout.widget_tab_view);
        }
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                MLog.i("HomeStoryActivity", "onPageSelected " + position);
                postFlurryEvents(position);
                // Keeps the custom tab styling in step when the user swipes instead of tapping a
                // tab.
                mTabLayout.updateTabStyle(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        mContentMaskLayer = findViewById(R.id.content_mask_layer);
        mContentMaskLayer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (mOnTouchOutsideListener != null) {
                    mOnTouchOutsideListener.onTouchOutside();
                }
                // Returning true consumes every touch on the mask, so while it is visible nothing
                // beneath it gets touches and the tap only goes to the outside-touch listener.
                return true;
            }
        });

        mTopLevelLayer = (ViewGroup) findViewById(R.id.top_level_layer);

    }

    private void postFlurryEvents(int index) {
        switch (index) {
            case 2:
                UserEventManager.sharedInstance().logEvent("m_evlaria_devices");
                break;
            case 3:
                UserEventManager.sharedInstance().logEvent("m_evlaria_me");
                break;
        }
    }

    /**
     * Maps state 0 to true and states 1 and 2, or any other value, to false.
     */
    private boolean checkOnboarding(int onboardingState) {
        boolean show = false;
        switch (onboardingState) {
            case 0:
                show = true;
                break;
            case 1:
                show = false;
                break;
            case 2:
                show = false;
                break;
        }
        return show;
    }

    public EvlariaToolBar getCustomActionBar() {
        return toolBar;
    }

    public EvlariaTabLayout getTabLayout() {
        return mTabLayout;
    }

    @Subscribe
    public void handleNaviToProfileEvent(NaviToProfileEvent event) {
        // Bus events can switch to the profile tab, index 3, from elsewhere in the app.
        navigateToTab(3);
    }

    private void navigateToTab(int tab) {
        MLog.d("HomeStoryActivity", "navigate to tab: " + tab);
        mViewPager.setCurrentItem(tab);
        mTabLayout.updateTabStyle(tab);
    }

    private void naviToHomeFragment() {
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void onBackPressed() {
        // The current fragment gets the back press first. It returns true from onBack to consume
        // it, for example to close an open panel.
        int currentPage = getCurrentPageIndex();
        Fragment fragment = getFragment(currentPage);
        if (fragment instanceof ActivityEventConsumer) {
            ActivityEventConsumer consumer = (ActivityEventConsumer) fragment;
            if (consumer.onBack()) {
                return;
            }
        }

        // Back from any other tab goes to home. For example, back on the devices tab (2) shows tab
        // 0, and a second back finishes the activity.
        if (currentPage == 0) {
            finish();
        } else {
            naviToHomeFragment();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are passed to every pager fragment that implements ActivityEventConsumer, not
        // just the visible one, since any of them may have started the request.
        for (int i = 0; i < mPagerAdapter.getCount(); i++) {
            Fragment fragment = getFragment(i);
            if (fragment instanceof ActivityEventConsumer) {
                ActivityEventConsumer consumer = (ActivityEventConsumer) fragment;
                consumer.onParentActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void setOnTouchOutsideListener(HomeFragment.FabPopper.OnTouchOutsideListener listener) {
        mOnTouchOutsideListener = listener;
    }

    @Override
    public void attachFab(View fabBtn) {
        mTopLevelLayer.addView(fabBtn);
    }

    @Override
    public void detachFab(View fabBtn) {
        mTopLevelLayer.removeView(fabBtn);
    }
    @Override
    public void setContentVisible(boolean visible) {
        // The flag is inverted for the mask: visible content means the mask is hidden, and hidden
        // content means the mask covers it and catches touches.
        mContentMaskLayer.setVisibility(visible ? View.INVISIBLE : View.VISIBLE);
    }

    private AppVersionChecker.Callback mAppVersionCallBack = new AppVersionChecker.Callback() {
        @Override
        public void onNewVersionDiscovered(String latestVersion, String changeLogs) {
            // isUIVisible comes from the base activity, and the dialog is only shown while the
            // screen is in front.
            if (isUIVisible) {
                DialogUtils.alert(HomeStoryActivity.this,
                        getString(R.string.new_version_available),
                        changeLogs,
                        new String[]{getString(android.R.string.cancel), getString(R.string.update)},
                        new ShineDialogBuilder.OnClickOnShineDialog() {
                            @Override
                            public void onClick(TextView shineTextView, int which, int claimSkinTheme) {
                                DialogUtils.dismissAlert();
                                // Index 1 is the second button label in the array above, the
                                // update button. Cancel (0) only dismisses the dialog.
                                if (which == 1) {
                                    navigateToAppMarket();
                                }
                            }
                        });
            }
        }

        @Override
        public void onNewVersionDiscoverFailed() {

        }
    };

    private void navigateToAppMarket() {
        if (isUIVisible) {
            Intent intent = PrometheusIntent.getMarketAppIntent();
            try {
                // Tries the store app first and falls back to the web store when no activity can
                // handle the store intent.
                startActivity(intent);
            }
            catch(ActivityNotFoundException e) {
                startActivity(PrometheusIntent.getMarketHttpsIntent());
                MLog.i(TAG, "can't find the market app, redirect to google play web version");
            }
        }
    }

    /**
     * Creates each page on demand. Position 0 also keeps the home fragment in mHomeFragment and
     * wires this activity as its FabPopper. Positions 1 to 3 create social, devices and profile
     * fragments, and the count is fixed at four.
     */
    public class PagerAdapter extends FragmentPagerAdapter {

        public PagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            switch (position) {
                case 0:
                    mHomeFragment = new HomeFragment();
                    mHomeFragment.setFabPopper(HomeStoryActivity.this);
                    fragment = mHomeFragment;
                    break;
                case 2:
                    fragment = DeviceTabFragment.create(mInitialTab == 2);
                    break;
                case 3:
                    fragment = ProfileDashboardFragment.newInstance();
                    break;
                case 1:
                    fragment = new SocialDashboardFragment();
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title;
            switch (position) {
                case 0:
                    title = getString(R.string.home);
                    break;
                case 2:
                    title = getString(R.string.device_tab);
                    break;
                case 3:
                    title = getString(R.string.profile);
                    break;
                case 1:
                    title = getString(R.string.social);
                    break;
                default:
                    // Positions outside 0 to 3 fall back to the default title.
                    title = super.getPageTitle(position);
                    break;
            }
            return title;
        }
    }
}

/*
 * Runs a stack of sleep-tracking setup screens. The first fragment class comes from an intent
 * extra. Each screen is added to the back stack under its simple class name, and a back-stack
 * listener keeps mFragment and the toolbar title matched to the top entry. An instance that is
 * recreated with saved state finishes itself instead of restoring. finishSleepSetting starts the
 * tracking and alarm service intents and then hands off to the sleep timing screen.
 */
package com.obladex.prometheus.ui.sleep;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.Toolbar;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.ui.BaseActionBarActivity;

public class SleepTrackingSetupActivity extends BaseActionBarActivity {

    private Toolbar mToolbar;

    /**
     * Fires after every back-stack change, including the first push from initScreen. It finds the
     * new top fragment by the entry name, which is the same string as its tag.
     */
    private FragmentManager.OnBackStackChangedListener mBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
        @Override
        public void onBackStackChanged() {
            FragmentManager fm = getSupportFragmentManager();
            int count = fm.getBackStackEntryCount();
            if (count > 0) {
                FragmentManager.BackStackEntry entry = fm.getBackStackEntryAt(count - 1);
                mFragment = (SleepTrackingFragment) fm.findFragmentByTag((entry.getName()));
                onFragmentChange(mFragment);
            }else {
                //for first page to exit
                onBackPressed();
            }
        }
    };

    private SleepTrackingFragment mFragment;

    /**
     * The usage event is logged when the intent is built, whether or not the intent is ever
     * started.
     */
    public static Intent getAlarmSettingIntent(Context context) {
        Intent intent = new Intent(context, SleepTrackingSetupActivity.class);
        intent.putExtra("prometheus.intent.extra.FRAGMENT", AlarmSettingFragment.class.getName());
        UserEventManager.sharedInstance().logEvent("m_evlaria_standalone_tonight");
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Passing null to super keeps saved fragments from being restored. Together with finish()
        // when saved state exists, a recreated instance closes rather than rebuilding its stack.
        super.onCreate(null);
        if (savedInstanceState != null) {
            finish();
        } else {
            setContentView(R.layout.activity_sleep_tracking_setup);
            setupToolbar();
            // The listener is registered before initScreen so the first commit also triggers it
            // and sets the toolbar title.
            getSupportFragmentManager().addOnBackStackChangedListener(mBackStackChangedListener);
            initScreen();
        }
    }

    private void setupToolbar() {
        mToolbar = (Toolbar)findViewById(R.id.toolbar);
        mToolbar.setNavigationIcon(getResources().getDrawable(R.drawable.abc_ic_ab_back_mtrl_am_alpha));
        mToolbar.setTitleTextColor(getResources().getColor(R.color.white));
        setSupportActionBar(mToolbar);
    }

    private void initScreen() {
        String fragmentName = getIntent().getStringExtra("prometheus.intent.extra.FRAGMENT");
        if (fragmentName == null) {
            throw new IllegalArgumentException("Please specify the fragment name of the initial screen using PrometheusIntent.EXTRA_FRAGMENT");
        }
        // The cast fails with ClassCastException if the named class is not a
        // SleepTrackingFragment.
        SleepTrackingFragment fragment = (SleepTrackingFragment)Fragment.instantiate(this, fragmentName);
        navigateTo(fragment, false);
    }

    /**
     * Both modes add the fragment and push a back-stack entry tagged with its simple class name.
     * In replace mode a pop of the current top entry is queued first, so the new screen takes that
     * entry's place instead of stacking above it. commitAllowingStateLoss lets the commit go
     * through even after state has been saved.
     */
    void navigateTo(SleepTrackingFragment fragment, boolean replace) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        String fragmentTag = generateFragmentTag(fragment.getClass());

        if (replace) {
            getSupportFragmentManager().popBackStack();
            ft.add(R.id.fragment_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        } else {
            ft.add(R.id.fragment_container, fragment, fragmentTag);
            ft.addToBackStack(fragmentTag);
        }

        ft.commitAllowingStateLoss();

        mFragment = fragment;
    }

    private void onFragmentChange(SleepTrackingFragment fragment) {

        getSupportActionBar().setTitle(fragment.getTitle());

    }

    /**
     * For example, AlarmSettingFragment gets the tag "AlarmSettingFragment". Two fragments of the
     * same class share one tag.
     */
    private String generateFragmentTag(Class<?> fragmentClass) {
        //use the simple class name as tag
        return fragmentClass.getSimpleName();
    }


    public void finishSleepSetting() {
        startService(SleepTrackingService.startSleepTrackingIntent(this));
        startService(SleepTrackingService.setAlarmIntent(this));

        Intent goSleepTiming = SleepTimingActivity.getSleepObserverIntent(this);
        // CLEAR_TOP removes any activities above an existing SleepTimingActivity in the task
        // instead of stacking a new one on top of them.
        goSleepTiming.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(goSleepTiming);

        finish();
    }
}

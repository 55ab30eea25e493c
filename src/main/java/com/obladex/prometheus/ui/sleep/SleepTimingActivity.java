/*
 * Hosts the screens shown during a tracked night and picks which one to show from an intent extra
 * or, without it, from the stored alarm settings. Fragments are stacked in one container by
 * navigateTo, which also records the latest one in mFragment. A receiver registered in onCreate
 * and removed in onDestroy forwards movement broadcasts to that fragment when it is the observer
 * screen. The fragments call back into changeAlarm, snooze and stopTracking, which start the setup
 * activity or send commands to SleepTrackingService.
 */
package com.obladex.prometheus.ui.sleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.common.utils.TimeUtils;

public class SleepTimingActivity extends AppCompatActivity {
    private static final String TAG = "SleepTimingActivity";

    /**
     * The extra holds a fragment class name that selectFragmentToShow instantiates, which forces
     * the observer screen.
     */
    public static Intent getSleepObserverIntent(Context context) {
        Intent intent = new Intent(context, SleepTimingActivity.class);
        intent.putExtra("prometheus.intent.extra.FRAGMENT", SleepObserverFragment.class.getName());
        return intent;
    }

    /**
     * Same idea but forces the finished screen; SleepAlarmReceiver launches with this.
     */
    public static Intent getSleepFinishedIntent(Context context) {
        Intent intent = new Intent(context, SleepTimingActivity.class);
        intent.putExtra("prometheus.intent.extra.FRAGMENT", SleepFinishedFragment.class.getName());
        return intent;
    }

    /**
     * The fragment most recently passed to navigateTo; the movement receiver checks its type.
     */
    private Fragment mFragment;

    private IntentFilter mMovementFilter;
    /**
     * Guards against registering twice and against unregistering a receiver that was never
     * registered, which would throw.
     */
    private boolean mIsRegistered = false;

    public static final String mBroadcastMovementAction = "com.evlaria.broadcast.movement";

    private BroadcastReceiver mMovementReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(mBroadcastMovementAction)) {
                // Movement values reach only the observer screen, and a broadcast without the
                // extra gives 0.
                if (mFragment instanceof SleepObserverFragment) {
                    ((SleepObserverFragment) mFragment).refreshWave(intent.getFloatExtra("movement", 0));
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This activity can't be re-created from a saved state
        if (savedInstanceState != null) {
            // Finishing without registering leaves mIsRegistered false, so onDestroy skips
            // unregisterReceiver.
            finish();
        } else {
            setContentView(R.layout.activity_sleep_timing);
            initScreen();
            initBroadcastFilter();
        }
    }

    private void initBroadcastFilter() {
        if (!mIsRegistered) {
            mMovementFilter = new IntentFilter();
            mMovementFilter.addAction(mBroadcastMovementAction);
            registerReceiver(mMovementReceiver, mMovementFilter);
            mIsRegistered = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mIsRegistered) {
            unregisterReceiver(mMovementReceiver);
            mIsRegistered = false;
        }
    }

    @Override
    public void onBackPressed() {
        // don't call super method here.
        // we want to prevent user from going back to tracking page
    }

    private void initScreen() {
        Fragment navigateFragment = selectFragmentToShow();
        navigateTo(navigateFragment, false);
    }

    /**
     * With replace true, the top back-stack entry is popped before the new fragment is added.
     * popBackStack is asynchronous, so the pop runs with the pending fragment operations. Both
     * branches add to the back stack under the class's simple name, and commitAllowingStateLoss
     * lets the commit go through even after state has been saved.
     */
    public void navigateTo(Fragment fragment, boolean replace) {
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

    private String generateFragmentTag(Class<? extends Fragment> fragmentClass) {
        return fragmentClass.getSimpleName();
    }

    private Fragment selectFragmentToShow() {
        Fragment fragment = null;
        String fragmentName = getIntent().getStringExtra("prometheus.intent.extra.FRAGMENT");

        // Worked example: with no extra, the alarm enabled and a stored value of 525, a current
        // value of 500 keeps the observer screen and 530 shows the finished screen. With the alarm
        // disabled, the observer is shown.
        if (fragmentName != null) {
            fragment = Fragment.instantiate(this, fragmentName);
        } else {
            boolean isAlarmEnable = SharedPreferencesUtils.sharedInstance().getBoolean("shared_ref", "standalone_sleep_alarm_enable", false);
            if (isAlarmEnable) {
                int alarmMin = SharedPreferencesUtils.sharedInstance().getInt("shared_ref", "standalone_sleep_alarm", AlarmSettingFragment.DEFAULT_ALARM_MIN);
                int currentMin = TimeUtils.getCurrentMinutes();
                if (alarmMin > currentMin) {
                    fragment = new SleepObserverFragment();
                } else {
                    fragment = new SleepFinishedFragment();
                }
            } else {
                fragment = new SleepObserverFragment();
            }
        }

        return fragment;
    }

    public void changeAlarm() {
        Intent goSetup = SleepTrackingSetupActivity.getAlarmSettingIntent(this);
        startActivity(goSetup);
    }

    public void snooze() {
        // Sends the snooze command, then swaps the finished screen for a new observer by popping
        // it off the back stack.
        startService(SleepTrackingService.snoozeIntent(this));
        navigateTo(new SleepObserverFragment(), true);
    }

    public void stopTracking() {
        // Stops tracking in the service, then closes this activity.
        startService(SleepTrackingService.stopSleepTrackingIntent(this));
        finish();
    }
}

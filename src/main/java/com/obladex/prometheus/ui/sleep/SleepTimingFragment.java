/*
 * Base screen for the sleep tracking pages: it inflates a shared layout with a greeting, a live
 * clock, the stored alarm time, an action button and a stop button. Subclasses add content to a
 * frame and decide what the action button does. A Handler runnable refreshes the clock once a
 * second from onViewCreated until onDestroyView, and the stop button is handled here for every
 * subclass by telling SleepTimingActivity to stop tracking.
 */
package com.obladex.prometheus.ui.sleep;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.SharedPreferencesUtils;
import com.obladex.prometheus.common.widget.MaterialButton;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class SleepTimingFragment extends Fragment {

    protected TextView mCheersTv;
    protected TextView mCurrentTimeTv;
    protected TextView mAlarmTimeTv;

    protected MaterialButton mActionBtn;
    protected MaterialButton mStopBtn;

    /**
     * Created with the fragment, so it posts to the Looper of the thread that constructs the
     * fragment.
     */
    private Handler mHandler = new Handler();
    private Runnable mDisplayTimeRunnable = new Runnable() {
        @Override
        public void run() {
            displayCurrentTime();
            // Reposting itself makes a once-a-second loop that lasts until stopTimer removes it.
            mHandler.postDelayed(mDisplayTimeRunnable, TimeUnit.SECONDS.toMillis(1));
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_sleep_timing, container, false);

        mCheersTv = (TextView) view.findViewById(R.id.sleep_timing_cheers);
        mCurrentTimeTv = (TextView) view.findViewById(R.id.sleep_current_time);
        mAlarmTimeTv = (TextView) view.findViewById(R.id.sleep_alarm_time);

        mActionBtn = (MaterialButton) view.findViewById(R.id.action_btn);
        mActionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onActionButtonClick();
            }
        });

        mStopBtn = (MaterialButton) view.findViewById(R.id.stop_tracking_btn);
        mStopBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onStopButtonClick();
            }
        });

        // Subclasses return a view to place in sleep_timing_custom; the default null leaves the
        // frame empty.
        View contentView = onCreateContentView(inflater, container);
        if (contentView != null) {
            FrameLayout contentContainer = (FrameLayout) view.findViewById(R.id.sleep_timing_custom);
            contentContainer.addView(contentView);
        }
        return view;
    }

    protected View onCreateContentView(LayoutInflater inflater, ViewGroup container) {
        return null;
    }

    /**
     * Empty by default; subclasses override it to give the action button its meaning.
     */
    protected void onActionButtonClick() {

    }

    protected void onStopButtonClick() {
        ((SleepTimingActivity) getActivity()).stopTracking();
        UserEventManager.sharedInstance().logEvent("m_evlaria_event_standalone_stopsleep");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Posting starts the clock at once, with the first tick on the next pass of the message
        // queue.
        startTimer();
        createCheersLabel();
        displayAlarmLabel();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Without removing the callback, the loop would keep posting after the view is gone.
        stopTimer();
    }

    private void displayAlarmLabel() {
        // Shows the stored alarm: for example, 525 is split into hour 8 and minute 45 and
        // formatted into the alarm_text string.
        int minutes = SharedPreferencesUtils.sharedInstance().getInt("shared_ref", "standalone_sleep_alarm", AlarmSettingFragment.DEFAULT_ALARM_MIN);
        int initialHourOfDay = minutes / 60;
        int initialMinute = minutes % 60;
        mAlarmTimeTv.setText(mAlarmTimeTv.getContext().getString(R.string.alarm_text, DateUtil.formatTime(initialHourOfDay, initialMinute)));
    }

    private void startTimer() {
        mHandler.post(mDisplayTimeRunnable);
    }

    private void stopTimer() {
        mHandler.removeCallbacks(mDisplayTimeRunnable);
    }

    private void displayCurrentTime() {
        if (mCurrentTimeTv != null) {
            mCurrentTimeTv.setText(DateUtil.getCurrentTimeText());
        }
    }

    private void createCheersLabel() {
        if (mCheersTv != null) {
            // Hours 0-11 give morning, 12-17 afternoon, 18-20 evening and 21-23 night, so 19 gives
            // evening.
            int currentHours = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            if (currentHours < 12) {
                mCheersTv.setText(R.string.good_morning);
            } else if (currentHours < 18) {
                mCheersTv.setText(R.string.good_afternoon);
            } else if (currentHours < 21) {
                mCheersTv.setText(R.string.good_evening);
            } else {
                mCheersTv.setText(R.string.good_night);
            }
        }
    }
}

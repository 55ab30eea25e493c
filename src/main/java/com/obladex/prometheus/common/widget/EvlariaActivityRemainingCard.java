/*
 * Shows a card that holds either the remaining walking, running and swimming times or a
 * sleep-tracking reminder with a button, and setType chooses which one. While the card is
 * attached, it listens to DeviceManager and shows the swimming row only when there is no current
 * device or that device is waterproof. Callers push the times through setRemains and can collapse
 * the card with setHide. The goal flag is only stored for callers to read back.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.ui.sleep.SleepTrackingSetupActivity;

public class EvlariaActivityRemainingCard extends LinearLayout implements DeviceManager.OnDeviceChangeListener {

    /**
     * These are the values setType expects; any value other than REMAINING_CARD_TYPE_ACTIVITY
     * shows the sleep layout.
     */
    public static final int REMAINING_CARD_TYPE_ACTIVITY = 0;
    public static final int REMAINING_CARD_TYPE_SLEEP = 1;

    private TextView walkingRemainingTv;
    private TextView runningRemainingTv;
    private TextView swimmingRemainningTv;
    private View container;
    private View activityRemainingLayout;
    private View sleepTrackingLayout;
    /**
     * This holds the whole swimming row, so hiding it removes the label and its text view
     * together.
     */
    private View swimmingRemaining;

    private MaterialButton mSleepBtn;

    private int mCardType = REMAINING_CARD_TYPE_ACTIVITY;
    /**
     * The flag is only stored and returned; nothing in this class reads it when drawing.
     */
    private boolean mHitGoal = false;

    public EvlariaActivityRemainingCard(Context context) {
        super(context);
        init();
    }

    public EvlariaActivityRemainingCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The inflated layout is attached to this view, so the findViewById calls below search the
        // card's own children.
        inflater.inflate(R.layout.misfitx_activity_remaining_view, this, true);

        container = findViewById(R.id.remaining_card_container);
        walkingRemainingTv = (TextView) findViewById(R.id.misfitx_activity_remaining_walking);
        runningRemainingTv = (TextView) findViewById(R.id.misfitx_activity_remaining_running);
        swimmingRemaining = findViewById(R.id.remaining_swimming);
        swimmingRemainningTv = (TextView) swimmingRemaining.findViewById(R.id.misfitx_activity_remaining_swimming);
        activityRemainingLayout = findViewById(R.id.activity_remaining_layout);

        sleepTrackingLayout = findViewById(R.id.sleep_tracking_reminder);
        mSleepBtn = (MaterialButton) findViewById(R.id.btn_track_sleep);
        // A click opens the alarm setup screen first and then logs the event.
        mSleepBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                getContext().startActivity(SleepTrackingSetupActivity.getAlarmSettingIntent(getContext()));
                UserEventManager.sharedInstance().logEvent("m_evlaria_event_sleep_today_ready_clicked");
            }
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The device is checked again before registering, because switches made while the card was
        // detached produced no callback.
        updateSwimmingRemainingVisibility();
        DeviceManager.getInstance().addOnDeviceChangeListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // This pairs with the add in onAttachedToWindow, so a detached card stops receiving device
        // callbacks.
        DeviceManager.getInstance().removeDeviceChangeListener(this);
    }

    @Override
    public void onDeviceAdded(Device mDevice) {
        updateSwimmingRemainingVisibility();
    }

    @Override
    public void onDeviceRemoved(Device mDevice) {
        updateSwimmingRemainingVisibility();
    }

    @Override
    public void onDeviceSwitched(Device oldDevice, Device mDevice) {
        updateSwimmingRemainingVisibility();
    }

    private void updateSwimmingRemainingVisibility() {
        Device currentDevice = DeviceManager.getInstance().getCurrentDevice();
        // Having no current device counts as showing the row; only a known device that reports it
        // is not waterproof hides it, and GONE also frees the row's space.
        boolean show = (currentDevice == null || currentDevice.isWaterProof());
        if (show) {
            swimmingRemaining.setVisibility(VISIBLE);
        } else {
            swimmingRemaining.setVisibility(GONE);
        }
    }


    /**
     * All three counts go through the same DateUtil minutes formatter, and each is written even
     * while the swimming row is hidden.
     */
    public void setRemains(int walkingRemaining, int runningRemaining, int swimmingRemaining) {
        walkingRemainingTv.setText(DateUtil.convertMinutesToHoursAndMinutesWithUnit(walkingRemaining));
        runningRemainingTv.setText(DateUtil.convertMinutesToHoursAndMinutesWithUnit(runningRemaining));
        swimmingRemainningTv.setText(DateUtil.convertMinutesToHoursAndMinutesWithUnit(swimmingRemaining));
    }

    public void setType(int cardType) {
        mCardType = cardType;
        if (mCardType == REMAINING_CARD_TYPE_ACTIVITY) {
            // INVISIBLE rather than GONE keeps the hidden layout's space, so switching type does
            // not change the card's height.
            activityRemainingLayout.setVisibility(VISIBLE);
            sleepTrackingLayout.setVisibility(INVISIBLE);
        } else {
            activityRemainingLayout.setVisibility(INVISIBLE);
            sleepTrackingLayout.setVisibility(VISIBLE);
        }
    }

    public boolean isHitGoal() {
        return mHitGoal;
    }

    public void setHitGoal(boolean hitGoal) {
        mHitGoal = hitGoal;
    }

    public void setHide(boolean hide) {
        // Hiding edits the existing params in place, so requestLayout is needed for the zero
        // height to take effect.
        if(hide){
            container.getLayoutParams().height = 0;
            container.requestLayout();
        }else{
            // Showing replaces the params with new full-width, wrap-height LinearLayout params
            // instead of restoring the ones the container had before.
            container.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }
}

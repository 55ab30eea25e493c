/*
 * Small sync illustration of a phone, a device and a dot progress bar, switched between syncing,
 * Bluetooth reset and idle looks. setState maps each constant to a method that sets the phone
 * image and the spinner's visibility, starts or stops the dots, and sets the alpha of the phone,
 * dots and device. Values outside the three constants are ignored.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.obladex.prometheus.R;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 同步界面, 支持三个模式, 同步中, 重置, 待机
 */
public class SyncingDemoView extends FrameLayout {

    public static final int STATE_SYNCING = 0;
    public static final int STATE_BLE_RESETTING = 1;
    public static final int STATE_IDLE = 2;


    private ImageView mPhone;
    private ImageView mDevice;
    private ProgressBar mRefreshing;
    private DotProgressBar mSyncingProgress;

    /**
     * SOURCE retention means the annotation only guides lint checks on setState arguments and is
     * absent at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    @IntDef({STATE_SYNCING, STATE_BLE_RESETTING, STATE_IDLE})

    public @interface State {

    }

    public SyncingDemoView(Context context) {
        // Both shorter constructors chain to the three-argument one, so init runs once per
        // instance.
        this(context, null);
    }

    public SyncingDemoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SyncingDemoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.widget_syncing_demo, this, true);
        mPhone = (ImageView) findViewById(R.id.iv_phone);
        mRefreshing = (ProgressBar) findViewById(R.id.p_bar);
        mSyncingProgress = (DotProgressBar) findViewById(R.id.dot_progress);
        mDevice = (ImageView) findViewById(R.id.iv_tsg_device);
    }

    public void setState(@State int state) {
        switch (state) {
            case STATE_IDLE:
                // Idle uses the trouble look: phone, dots and device dimmed to half alpha, with
                // the dots stopped.
                switchToSyncingTroubleState();
                break;
            case STATE_SYNCING:
                switchToSyncingState();
                break;
            case STATE_BLE_RESETTING:
                switchToBleResettingState();
                break;
        }
    }

    private void switchToSyncingState() {
        mPhone.setImageResource(R.drawable.ic_tsg_phone_with_logo);
        // Syncing look: everything at full alpha, the dots animating and no spinner.
        mRefreshing.setVisibility(GONE);
        mSyncingProgress.startProgress();
        mPhone.setAlpha(1.0f);
        mSyncingProgress.setAlpha(1.0f);
        mDevice.setAlpha(1.0f);
    }

    private void switchToBleResettingState() {
        mPhone.setImageResource(R.drawable.ic_tsg_phone);
        // Reset look: spinner shown and phone at full alpha, with the dots stopped and dots and
        // device dimmed.
        mRefreshing.setVisibility(VISIBLE);
        mSyncingProgress.stopProgress();
        mPhone.setAlpha(1.0f);
        mSyncingProgress.setAlpha(0.5f);
        mDevice.setAlpha(0.5f);
    }

    private void switchToSyncingTroubleState() {
        mPhone.setImageResource(R.drawable.ic_tsg_phone_with_logo);
        mRefreshing.setVisibility(GONE);
        mSyncingProgress.stopProgress();
        mPhone.setAlpha(0.5f);
        mSyncingProgress.setAlpha(0.5f);
        mDevice.setAlpha(0.5f);
    }
}

/*
 * A debug screen for changing settings of the pedometer that PedometerService reports as current.
 * The call-notification switch copies its state into the device's callAlert flag and saves the
 * device. The sync button parses "hour,minute" text into the offset of a stored alarm and saves
 * it. onCreate inflates the layout, binds the widgets in setupViews and then attaches the shared
 * listeners in setupEvents.
 */
package com.obladex.prometheus.ui.debug;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.database.AlarmQueryManager;
import com.obladex.prometheus.model.Alarm;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.List;

public class DebugShine2DemoActivity extends BaseActionBarActivity {

    private static final String TAG = "DebugPlutoDemoActivity";

    private TextView mSerialNumber;
    private Button mPlayAnimation;
    private EditText mAlarmTime;
    private Switch mEnableMove;
    private EditText mMoveStartTime;
    private EditText mMoveEndTime;
    private EditText mMoveRepeatInterval;

    private Switch mEnableCallNotification;
    private Button mSync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debug_pluto_demo);

        // setupViews must run before setupEvents because the listeners are attached to the fields
        // it assigns; reversing the two would dereference null views.
        setupViews();
        setupEvents();
    }

    private void setupViews() {
        mSerialNumber = (TextView) findViewById(R.id.pluto_demo_sn);
        mPlayAnimation = (Button) findViewById(R.id.pluto_demo_play_animation);
        mAlarmTime = (EditText) findViewById(R.id.pluto_demo_alarm_time);
        mEnableMove = (Switch) findViewById(R.id.pluto_demo_move_switch);
        mMoveStartTime = (EditText) findViewById(R.id.pluto_demo_move_start_time);
        mMoveEndTime = (EditText) findViewById(R.id.pluto_demo_move_end_time);
        mMoveRepeatInterval = (EditText) findViewById(R.id.pluto_demo_move_interval);

        mEnableCallNotification = (Switch) findViewById(R.id.pluto_demo_call_notification_switch);
        mSync = (Button) findViewById(R.id.pluto_demo_sync);
    }

    /**
     * Enables or disables the animation, call-notification and move controls together, depending
     * on whether the current device reports itself as a Shine2 device.
     */
    private void updateViewStatus() {
        Pedometer device = PedometerService.getInstance().getCurrentDevice();
        if (device.isShine2Device()) {
            mPlayAnimation.setEnabled(true);
            mEnableCallNotification.setEnabled(true);
            mEnableMove.setEnabled(true);
        } else {
            mPlayAnimation.setEnabled(false);
            mEnableCallNotification.setEnabled(false);
            mEnableMove.setEnabled(false);
        }
    }

    private void setupEvents() {
        mPlayAnimation.setOnClickListener(onClickListener);
        mSync.setOnClickListener(onClickListener);
        mEnableCallNotification.setOnCheckedChangeListener(onCheckedChangeListener);
    }

    /**
     * One listener is shared by the switches and dispatches on the view id; ids it does not
     * recognise are ignored.
     */
    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            switch (buttonView.getId()) {
                case R.id.pluto_demo_call_notification_switch:
                    parseEnableCallNotificationData(isChecked);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Reads the current device, sets callAlert to the switch state and persists the device through
     * the service, so every toggle is written at once.
     */
    private void parseEnableCallNotificationData(boolean isChecked) {
        Pedometer pedometer = PedometerService.getInstance().getCurrentDevice();
        pedometer.callAlert = isChecked;
        PedometerService.getInstance().saveOrUpdateDevice(pedometer);
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.pluto_demo_sync:
                    parseInputAlarmData();
                    break;
            }
        }
    };

    /**
     * For input "7, 30" the split gives "7" and " 30", which are trimmed and parsed to 7 * 3600 +
     * 30 * 60 = 27000 seconds. Empty text, or text with fewer than two comma-separated parts,
     * returns with nothing saved, and any parts after the second are ignored.
     */
    private void parseInputAlarmData() {
        Pedometer pedometer = PedometerService.getInstance().getCurrentDevice();
        String alarmConfig = mAlarmTime.getText().toString();
        MLog.d(TAG, alarmConfig);
        if(alarmConfig.length() > 0) {
            String[] alarmConfigArray = alarmConfig.split(",");
            if (alarmConfigArray.length < 2) {
                return;
            }
            MLog.d(TAG, "hour " + alarmConfigArray[0] + " minute " + alarmConfigArray[1]);
            List<Alarm> alarmList = AlarmQueryManager.getInstance().queryAlarmsOfSpecifiedPedometer(pedometer.getServerId());
            Alarm alarm;
            // Only the first alarm returned for this pedometer is overwritten; a new Alarm is made
            // only when none is stored.
            if (CollectionUtils.isEmpty(alarmList)) {
                alarm = new Alarm();
            } else {
                alarm = alarmList.get(0);

            }
            try {
                alarm.timeOffsetSecs = Integer.valueOf(alarmConfigArray[0].trim()) * 60 * 60 + Integer.valueOf(alarmConfigArray[1].trim()) * 60;
            } catch (NumberFormatException e) {
                MLog.d(TAG, "invalid alarm time " + alarmConfig);
                return;
            }
            // Links the alarm to the device; a newly created alarm would otherwise have no owner
            // id.
            alarm.pedometerServerId = pedometer.getServerId();
            AlarmQueryManager.getInstance().save(alarm);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}

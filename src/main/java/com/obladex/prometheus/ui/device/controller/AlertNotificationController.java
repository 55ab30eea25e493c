/*
 * Drives the alert and notification settings card for the current device. The card is built with
 * only the sections allowed by the four support flags, with move and alarm summaries filled in,
 * and taps launch the move, alarms or app-notification screens through the settings context. Call
 * notifications are the only value handed to collectChanges. The device flag is kept as an origin
 * and an editing copy, the switch changes the editing copy, collectChanges reports a difference,
 * and onSettingsUpdated makes the edit the new origin. Syncing locks device-sensitive rows, and
 * app-notification support is checked again once the sync ends.
 */
package com.obladex.prometheus.ui.device.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.obladex.prometheus.app.PrometheusService;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.DeviceUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.device.DeviceSettings;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.AlarmManager;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;
import com.obladex.prometheus.ui.device.AlarmsListActivity;
import com.obladex.prometheus.ui.device.AppNotificationsListActivity;
import com.obladex.prometheus.ui.device.MoveSettingsActivity;
import com.obladex.prometheus.ui.device.SettingsContext;
import com.obladex.prometheus.ui.device.card.AlertNotificationCard;
import com.obladex.prometheus.ui.device.card.SettingsCard;

public class AlertNotificationController extends SettingsController {

    private static final String TAG = AlertNotificationController.class.getSimpleName();

    /**
     * Request codes passed with this controller to the settings context; onActivityResult switches
     * on them, and only the move and alarm codes change the card there.
     */
    private static final int REQUEST_MOVE = 1;
    private static final int REQUEST_ALARMS = 2;
    private static final int REQUEST_APP_NOTIFICATIONS = 3;

    private boolean mSupportMove;
    private boolean mSupportAlarm;
    private boolean mSupportNotification;
    private boolean mSupportAppNotifications;

    /**
     * Origin is the value last known on the device, editing is what the switch shows now; both
     * start equal, so collectChanges reports no change until the user toggles.
     */
    private boolean mOriginCallNotificationsEnabled;
    private boolean mEditingCallNotificationsEnabled;

    public AlertNotificationController(Context context , SettingsContext settingsContext ,
                                       boolean supportMove , boolean supportAlarm , boolean supportNotification,
                                       boolean supportAppNotifications) {
        super(context , settingsContext);

        mSupportMove = supportMove;
        mSupportAlarm = supportAlarm;
        mSupportNotification = supportNotification;
        mSupportAppNotifications = supportAppNotifications;

        mOriginCallNotificationsEnabled = getDevice().getCallNotificationsEnabled();
        mEditingCallNotificationsEnabled = mOriginCallNotificationsEnabled;

    }

    @Override
	protected SettingsCard createSettingsCard() {
        // Each optional section is filled only when its support flag is set, and always after
        // inflateSettingsView; the call switch shows the editing value, not the origin.
        AlertNotificationCard alertNotificationCard = new AlertNotificationCard(mContext, mSupportMove,
				mSupportAlarm, mSupportNotification, mSupportAppNotifications);

        alertNotificationCard.inflateSettingsView();
        if (mSupportMove) {
            String moveSummary = DeviceUtils.getMoveSummary(mContext,
                    getDevice().isMoveEnabled(), getDevice().getMoveWindowDuration());
            alertNotificationCard.setMoveSummary(moveSummary);
        }

        if (mSupportAlarm) {
            String alarmsSummary = AlarmManager.getInstance().getAlarmsSummaryForSpecifiedPedometer(mContext, getDevice().getServerId());
            alertNotificationCard.setAlarmsSummary(alarmsSummary);
        }

        if (mSupportNotification) {
            alertNotificationCard.setCallNotificationsChecked(mEditingCallNotificationsEnabled);
        }

        alertNotificationCard.setUiListener(new AlertNotificationCard.UiListener() {

            @Override
            public void onMoveClick() {
                startMoveSettingsActivity();
            }

            @Override
            public void onAlarmsClick() {
                startAlarmsSettingsActivity();
            }

            @Override
            public void onCallNotificationStateChanged(boolean checked) {
                // SMS observation is started or stopped at once through the service, before
                // collectChanges passes the new flag on in the device settings; only enabling runs
                // the SMS query.
                mEditingCallNotificationsEnabled = checked;
                if (checked) {
                    mContext.startService(PrometheusService.getStartObserveSmsIntent(mContext));
                    querySmsForAskingPermission();
                } else {
                    mContext.startService(PrometheusService.getStopObserveSmsIntent(mContext));
                }

                UserEventManager.sharedInstance().logEvent(checked ? "m_evlaria_event_call_text_notif_enabled" : "m_evlaria_event_call_text_notif_disabled");
            }

            @Override
            public void onAppNotificationsClick() {
                startAppNotificationsListActivity();
            }
        });

        return alertNotificationCard;
	}

    /**
     * Actually, we do nothing here. Just want to use ContentResolver to
     * explicitly ask user for permission.
     */
    private void querySmsForAskingPermission() {
        // The projection is the single date column and the sort clause ends in LIMIT 1, so at most
        // the newest row is asked for; the cursor is closed without reading, and any exception
        // from close is dropped.
        final Uri SMS_URI = Uri.parse("content://sms/");
        final String DATE = "date";
        Cursor cursor = mContext.getContentResolver().query(SMS_URI, new String[] { DATE }, null, null, DATE + " DESC LIMIT 1");
        if (cursor != null) {
            try {
                cursor.close();
            } catch (Exception e) {
                //ignore exceptions
            }
        }
    }

    private void startMoveSettingsActivity() {
        MLog.i(TAG, "startMoveSettingsActivity().");

        Intent intent = new Intent(mContext, MoveSettingsActivity.class);
        startActivityForResult(intent, REQUEST_MOVE);
    }

    private void startAlarmsSettingsActivity() {
        MLog.i(TAG, "startAlarmsSettingsActivity().");

        Intent intent = new Intent(mContext, AlarmsListActivity.class);
        startActivityForResult(intent, REQUEST_ALARMS);
    }

    private void startAppNotificationsListActivity() {
        MLog.i(TAG, "startAppNotificationsListActivity().");
        Intent intent = AppNotificationsListActivity.getStartIntent(mContext, getDevice().getSerialNumber());
        startActivityForResult(intent, REQUEST_APP_NOTIFICATIONS);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        MLog.i(TAG, "onActivityResult: requestCode=" + requestCode + " resultCode=" + resultCode);

        switch (requestCode) {

        // Only an OK result is used; the move summary is built from the inactiveAlert and gapSecs
        // of the returned pedometer, not from getDevice().
        case REQUEST_MOVE:
            if (resultCode == Activity.RESULT_OK) {
                Pedometer newPedometer = (Pedometer) data
                        .getSerializableExtra("prometheus.intent.extra.PEDOMETER");
                String moveSummary = DeviceUtils.getMoveSummary(mContext,
                        newPedometer.inactiveAlert, newPedometer.gapSecs);

                AlertNotificationCard alertNotificationCard;
                alertNotificationCard = (AlertNotificationCard) getSettingsCard();
                alertNotificationCard.setMoveSummary(moveSummary);
            }
            break;

        // The alarms summary is rebuilt from AlarmManager whatever the result code, so returning
        // without OK still refreshes the card.
        case REQUEST_ALARMS:
            String alarmsSummary = AlarmManager.getInstance().getAlarmsSummaryForSpecifiedPedometer(mContext, getDevice().getServerId());
            AlertNotificationCard alertNotificationCard;
            alertNotificationCard = (AlertNotificationCard) getSettingsCard();
            alertNotificationCard.setAlarmsSummary(alarmsSummary);
            break;

        // REQUEST_APP_NOTIFICATIONS and any other code end here and leave the card unchanged.
        default:
            break;
        }
    }

    @Override
    public boolean collectChanges(DeviceSettings deviceSettings) {
        MLog.d(TAG,"edit " + mEditingCallNotificationsEnabled + "origin " + mOriginCallNotificationsEnabled);
        // XOR on booleans is true only when the two differ: origin false and editing true gives
        // true and the flag is written; toggling back to false before saving gives false and
        // deviceSettings is left untouched.
        boolean isChanged = (mEditingCallNotificationsEnabled ^ mOriginCallNotificationsEnabled);
        if (isChanged) {
            deviceSettings.isCallNotificationsEnabled = mEditingCallNotificationsEnabled;
        }
        MLog.d(TAG,"is changed " + isChanged);
        return isChanged;
    }

    @Override
    public void onSettingsUpdated() {
        // The edited value becomes the baseline, so the next collectChanges returns false until
        // the switch moves again.
        mOriginCallNotificationsEnabled = mEditingCallNotificationsEnabled;
    }

    @Override
    public void onSyncingStateChanged(boolean syncing) {
        super.onSyncingStateChanged(syncing);
        // Device-sensitive controls are locked while a sync runs; after it ends, app-notification
        // support is read again from the device, overwriting the constructor flag, and the row is
        // shown or hidden to match.
        boolean enabled = !syncing;
        AlertNotificationCard alertNotificationCard;
        alertNotificationCard = (AlertNotificationCard) getSettingsCard();
        alertNotificationCard.setDeviceSensitiveSettingsEnabled(enabled);
        if(!syncing) {
            mSupportAppNotifications = AppNotificationsManager.isAppNotificationsSupported(getDevice());
            alertNotificationCard.updateAppNotificationsVisibility(mSupportAppNotifications);
        }
    }

}

/*
 * Lists the app notifications set up for one device, given by its serial number, and lets the user
 * add, open, mute or unmute them. onCreate checks the serial number, wires the add button and may
 * remind the user to grant notification access. onResume rebuilds the list from
 * AppNotificationsManager, so changes made on other screens show up on return. The options menu
 * switches the device's muted flag and rebinds the list. Adding a notification goes from app
 * selection, through onActivityResult, into EditAppNotificationActivity; every path to the
 * settings screen goes through openNotificationAccess.
 */
package com.obladex.prometheus.ui.device;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.DialogDisplayer;
import com.obladex.prometheus.app.PrometheusNotificationListenerService;
import com.obladex.prometheus.service.appnotifications.AppNotification;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;
import com.obladex.prometheus.service.appnotifications.LedColor;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.device.appnotifications.AppNotificationDetailsActivity;
import com.obladex.prometheus.ui.device.appnotifications.SelectAppActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The serial number read in onCreate keys every AppNotificationsManager call here, so all reads
 * and writes stay scoped to that one device.
 */
public class AppNotificationsListActivity extends BaseActionBarActivity {
    private static final String EXTRA_DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final int REQUEST_SELECT_APP = 1;
    private static final int REQUEST_ADD = 2;
    /**
     * Intent action for the system screen where the user grants notification listener access;
     * openNotificationAccess fires it.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Key of the Settings.Secure entry holding the enabled notification listeners;
     * isAppNotificationAccessEnabled parses it.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";

    private AppNotificationsManager mAppNotificationsManager;

    private String mDeviceSerialNumber;

    private LinearLayout mAddedContainer;
    /**
     * Only one of these two menu items is visible at a time, matching the device's current muted
     * flag; onOptionsItemSelected tells them apart by reference.
     */
    private MenuItem mMuteAll;
    private MenuItem mUnmute;
    private View mAdd;

    /**
     * Builds the launch intent; the serial number must be non-empty or onCreate throws.
     */
    public static Intent getStartIntent(Context context, String deviceSerialNumber) {
        Intent intent = new Intent(context, AppNotificationsListActivity.class);
        intent.putExtra(EXTRA_DEVICE_SERIAL_NUMBER, deviceSerialNumber);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAppNotificationsManager = AppNotificationsManager.getInstance();
        mDeviceSerialNumber = getIntent().getStringExtra(EXTRA_DEVICE_SERIAL_NUMBER);
        // Covers both a missing extra and an empty string, since every later call needs a device
        // key.
        if (TextUtils.isEmpty(mDeviceSerialNumber)) {
            throw new IllegalArgumentException("Please specify the device serial number");
        }

        setContentView(R.layout.activity_app_notifications_list);

        setupToolbar();

        mAddedContainer = (LinearLayout) findViewById(R.id.added_container);
        mAdd = findViewById(R.id.add);

        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The list starts empty and is checked once resolveColors returns; when it is
                // still empty, no assignable LED color is left and the limit dialog shows in place
                // of the add flow.
                List<Integer> availableColors = new ArrayList<>();
                // Null is passed for the used-colors list and for the notification to consider, as
                // only the available colors matter here.
                mAppNotificationsManager.resolveColors(mDeviceSerialNumber,
                        LedColor.getAllAssignableColors(), availableColors, null, null);
                // Checks run in this order: color limit, then notification access, then the add
                // flow. A user with no free color never reaches the access prompt.
                if (availableColors.isEmpty()) {
                    String appNotifications = getString(R.string.app_notifications);
                    DialogDisplayer.displaySystemDialog(AppNotificationsListActivity.this,
                            getString(R.string.dialog_notification_limit_title),
                            getString(R.string.dialog_notification_limit_message_format, appNotifications),
                            getString(R.string.button_ok_thanks), null, null);
                } else if (!isAppNotificationAccessEnabled()) {
                    String appNotifications = getString(R.string.app_notifications);
                    String appNotificationsServiceName = getString(R.string.app_notifications);
                    DialogDisplayer.displaySystemDialog(AppNotificationsListActivity.this,
                            getString(R.string.dialog_enable_app_notifications_title_format, appNotifications),
                            getString(R.string.dialog_enable_app_notifications_message_format,
                                    appNotificationsServiceName),
                            getString(R.string.go_to_settings), getString(R.string.not_now),
                            new DialogDisplayer.OnButtonClickListener() {
                                @Override
                                public void onPositiveButtonClick() {
                                    openNotificationAccess();
                                }
                            });
                } else {
                    addNotification();
                }
            }
        });

        // Runs once per creation, not on each resume, so the reminder does not reappear every time
        // the user returns from another screen.
        checkNotificationServiceStateIfNecessary();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
    }

    /**
     * Only prompts when at least one app notification is enabled for this device. If access is not
     * granted, it shows the enable reminder; if access is granted but the listener service is not
     * running, it shows the re-enable reminder. Either dialog's positive button opens the system
     * listener settings.
     */
    private void checkNotificationServiceStateIfNecessary() {
        if (isNotificationListenerServiceRequired()) {
            if (!isAppNotificationAccessEnabled()) {
                String appNotifications = getString(R.string.app_notifications);
                String appNotificationsServiceName = getString(R.string.app_notifications);
                DialogDisplayer.displaySystemDialog(this,
                        getString(R.string.dialog_enable_app_notifications_title_format, appNotifications),
                        getString(R.string.dialog_remind_enable_app_notifications_message_format,
                                appNotifications, appNotificationsServiceName),
                        getString(R.string.go_to_settings), getString(R.string.not_now),
                        new DialogDisplayer.OnButtonClickListener() {
                            @Override
                            public void onPositiveButtonClick() {
                                openNotificationAccess();
                            }
                        });
            } else if (!isNotificationListenerServiceRunning()) {
                String appNotifications = getString(R.string.app_notifications);
                String appNotificationsServiceName = getString(R.string.app_notifications);
                DialogDisplayer.displaySystemDialog(this,
                        getString(R.string.dialog_remind_reenable_app_notifications_title_format, appNotifications),
                        getString(R.string.dialog_remind_reenable_app_notifications_message_format,
                                appNotifications, appNotificationsServiceName),
                        getString(R.string.go_to_settings), getString(R.string.not_now),
                        new DialogDisplayer.OnButtonClickListener() {
                            @Override
                            public void onPositiveButtonClick() {
                                openNotificationAccess();
                            }
                        });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rebinding here catches notifications added, edited or removed on other screens while
        // this one was paused.
        bindNotificationsView();
    }

    /**
     * Rebuilds every row from the manager's current data. For a muted device, each row shows the
     * disabled LED color and the muted label, is disabled, and gets no click listener. Otherwise,
     * the row shows the live color and enabled state and stores the notification as its tag for
     * the shared click listener.
     */
    private void bindNotificationsView() {
        List<AppNotification> addedNotifications = mAppNotificationsManager.getAddedNotifications(mDeviceSerialNumber);
        boolean isMuted = mAppNotificationsManager.isMuted(mDeviceSerialNumber);

        // The container is cleared first because this runs on each resume and each mute toggle;
        // without it, rows would pile up.
        mAddedContainer.removeAllViews();
        LayoutInflater layoutInflater = getLayoutInflater();
        for (AppNotification appNotification : addedNotifications) {
            // Inflating with attachToRoot false keeps the container's layout params but leaves
            // adding to addView below.
            View itemView = layoutInflater.inflate(R.layout.item_app_notification, mAddedContainer, false);
            View colorView = itemView.findViewById(R.id.color);
            TextView nameView = (TextView) itemView.findViewById(R.id.name);
            TextView stateView = (TextView) itemView.findViewById(R.id.state);
            nameView.setText(mAppNotificationsManager.getAppName(this, appNotification.packageName));
            if (isMuted) {
                colorView.setBackgroundColor(LedColor.getDisabledArgbColor(this, appNotification.color));
                stateView.setText(R.string.muted);
                setEnabledStateOnViews(itemView, false);
            } else {
                colorView.setBackgroundColor(LedColor.getArgbColor(this, appNotification.color));
                stateView.setText(appNotification.enabled ? R.string.enabled : R.string.pool_length_disabled);
                itemView.setTag(appNotification);
                itemView.setOnClickListener(mOnNotificationItemClickListener);
            }

            mAddedContainer.addView(itemView);
        }
    }

    /**
     * Walks the whole view tree depth-first, so every child of a row (name, state, color) is
     * greyed out, not just the row itself.
     */
    private void setEnabledStateOnViews(View v, boolean enabled) {
        v.setEnabled(enabled);
        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                setEnabledStateOnViews(vg.getChildAt(i), enabled);
            }
        }
    }

    void onNotificationItemClick(AppNotification appNotification) {
        AppNotificationDetailsActivity.viewAppNotificationDetails(this, mDeviceSerialNumber, appNotification);
    }

    private void addNotification() {
        SelectAppActivity.startSelectApp(this, mDeviceSerialNumber, REQUEST_SELECT_APP);
    }

    /**
     * Both items are always added; setVisible shows only the one that fits the current muted
     * state, so toggling needs no menu rebuild.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean isMuted = mAppNotificationsManager.isMuted(mDeviceSerialNumber);
        mMuteAll = menu.add(R.string.mute_all);
        mMuteAll.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mMuteAll.setVisible(!isMuted);

        mUnmute = menu.add(R.string.unmute);
        mUnmute.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
        mUnmute.setVisible(isMuted);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        // After changing the stored flag, the items are swapped and the list rebound, so row
        // colors, labels and clickability match right away.
        if (item == mMuteAll) {
            mAppNotificationsManager.setMuted(mDeviceSerialNumber, true);
            mMuteAll.setVisible(false);
            mUnmute.setVisible(true);
            bindNotificationsView();
            consumed = true;
        } else if (item == mUnmute) {
            mAppNotificationsManager.setMuted(mDeviceSerialNumber, false);
            mUnmute.setVisible(false);
            mMuteAll.setVisible(true);
            bindNotificationsView();
            consumed = true;
        } else {
            consumed = super.onOptionsItemSelected(item);
        }
        return consumed;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful app selection is handled. It starts the add flow with a new
        // AppNotification for the chosen package, under REQUEST_ADD. A cancelled selection leaves
        // the screen unchanged.
        if (requestCode == REQUEST_SELECT_APP) {
            if (resultCode == Activity.RESULT_OK) {
                String selectedApp = SelectAppActivity.getSelectedApp(data);
                EditAppNotificationActivity.startAddAppNotification(this,
                        mDeviceSerialNumber, AppNotification.create(selectedApp), REQUEST_ADD);
            }
        }
    }

    /**
     * Returns true when any enabled listener component belongs to this app's package. For example,
     * a setting of "a.b/.X:c.d/.Y" splits into two flattened component names, and each one's
     * package is compared with ours. An empty or missing setting means false.
     */
    private boolean isAppNotificationAccessEnabled() {
        String pkgName = this.getPackageName();
        final String flat = Settings.Secure.getString(this.getContentResolver(), ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // unflattenFromString gives null for an entry it cannot parse; such entries are
                // skipped rather than failing the whole check.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private boolean isNotificationListenerServiceRequired() {
        return mAppNotificationsManager.isAnyAppNotificationEnabled(mDeviceSerialNumber);
    }

    private boolean isNotificationListenerServiceRunning() {
        return PrometheusNotificationListenerService.isRunning();
    }

    /**
     * Starts the system settings screen through the action string, so the app's package name is
     * not passed along.
     */
    private void openNotificationAccess() {
        startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
    }

    /**
     * Listens to click event of an app notification item.
     */
    private View.OnClickListener mOnNotificationItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is set only on rows bound while unmuted, and only those rows get this
            // listener, so the cast always finds an AppNotification.
            AppNotification appNotification = (AppNotification) v.getTag();
            onNotificationItemClick(appNotification);
        }
    };
}

/*
 * Lets the user pick one app for a device and returns its package name to the caller.
 * startSelectApp launches it for a result with the device serial number. onCreate asks
 * AppNotificationsManager for the apps still available to that device and inflates one clickable
 * row per app. A click reads the AppItem stored as the row's tag and finishes with RESULT_OK and
 * the package name, which getSelectedApp reads back.
 */
package com.obladex.prometheus.ui.device.appnotifications;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;
import com.obladex.prometheus.ui.BaseActionBarActivity;

import java.util.List;

public class SelectAppActivity extends BaseActionBarActivity {

    private static final String EXTRA_DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String EXTRA_SELECTED_APP = "selected_app";

    /**
     * Must be started for a result, since the choice comes back only through setResult.
     */
    public static void startSelectApp(@NonNull Activity activity, @NonNull String deviceSerialNumber,
            int requestCode) {
        Intent intent = new Intent(activity, SelectAppActivity.class);
        intent.putExtra(EXTRA_DEVICE_SERIAL_NUMBER, deviceSerialNumber);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Reads the package name put in by onAppSelected.
     */
    public static String getSelectedApp(Intent data) {
        return data.getStringExtra(EXTRA_SELECTED_APP);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_app);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        String deviceSerialNumber = getIntent().getStringExtra(EXTRA_DEVICE_SERIAL_NUMBER);
        // An empty or missing serial number aborts creation, because the list of remaining apps
        // depends on it.
        if (TextUtils.isEmpty(deviceSerialNumber)) {
            throw new IllegalArgumentException("Please specify a valid serial number of device " +
                    " to select app for");
        }

        AppNotificationsManager appNotificationsManager = AppNotificationsManager.getInstance();
        // Only apps returned by getRemainingApps are offered for this device.
        List<AppNotificationsManager.AppItem> apps = appNotificationsManager
                .getRemainingApps(deviceSerialNumber);

        bindAppsView(apps);
    }

    private void bindAppsView(List<AppNotificationsManager.AppItem> apps) {
        ViewGroup container = (ViewGroup) findViewById(R.id.apps_container);

        LayoutInflater layoutInflater = getLayoutInflater();

        for (AppNotificationsManager.AppItem app : apps) {
            // Inflated without attaching so the row can be configured, then added explicitly
            // before its divider. The resulting order is row, divider, row, divider, with a
            // divider after the last row too.
            View view = layoutInflater.inflate(R.layout.item_app, container, false);

            TextView nameField = (TextView) view.findViewById(R.id.name);
            nameField.setText(app.appName);

            container.addView(view);

            // Inflating with a root and no attach flag adds the divider straight into the
            // container.
            layoutInflater.inflate(R.layout.line_divider, container);

            // One shared listener serves every row, so the AppItem rides on the view tag for the
            // click to recover.
            view.setTag(app);
            view.setOnClickListener(mOnAppItemClickListener);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        setResult(RESULT_CANCELED);
        ActivityCompat.finishAfterTransition(this);
    }

    /**
     * The package name is the only data returned.
     */
    private void onAppSelected(AppNotificationsManager.AppItem app) {
        Intent data = new Intent();
        data.putExtra(EXTRA_SELECTED_APP, app.packageName);

        setResult(RESULT_OK, data);
        ActivityCompat.finishAfterTransition(this);
    }

    private View.OnClickListener mOnAppItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppNotificationsManager.AppItem app = (AppNotificationsManager.AppItem) v.getTag();
            onAppSelected(app);
        }
    };
}

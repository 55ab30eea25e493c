/*
 * Shows one app notification of a device and lets the user toggle, edit or remove it. The launcher
 * packs a device serial number and a parcelable AppNotification into the intent. onCreate reads
 * them, preferring a copy saved in instance state, and then builds an optional header, a remove
 * button and a preference list. The enable switch writes straight through AppNotificationsManager.
 * The color/sequence row starts EditAppNotificationActivity, whose result is merged back in
 * onActivityResult. The single mAppNotification instance is shared by all these paths and saved on
 * instance-state save.
 */
package com.obladex.prometheus.ui.device.appnotifications;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v4.app.ActivityCompat;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.preference.CustomWidgetPreference;
import com.obladex.prometheus.common.preference.PreferenceSnippet;
import com.obladex.prometheus.common.widget.CircleView;
import com.obladex.prometheus.service.appnotifications.AppNotification;
import com.obladex.prometheus.service.appnotifications.AppNotificationsManager;
import com.obladex.prometheus.service.appnotifications.LedColor;
import com.obladex.prometheus.skin.preference.SkinnableCheckBoxPreference;
import com.obladex.prometheus.ui.BaseActionBarActivity;
import com.obladex.prometheus.ui.device.EditAppNotificationActivity;

import java.util.ArrayList;
import java.util.List;

public class AppNotificationDetailsActivity extends BaseActionBarActivity {

    /**
     * Intent extra keys; EXTRA_APP_NOTIFICATION is also reused as the instance-state key for the
     * edited notification.
     */
    private static final String EXTRA_DEVICE_SERIAL_NUMBER = "device_serial_number";
    private static final String EXTRA_APP_NOTIFICATION = "app_notification";

    /**
     * Request code matched in onActivityResult; only the color/sequence preference launches with
     * it.
     */
    private static final int REQUEST_EDIT = 1;

    /**
     * Uses startActivity rather than a result request, so changes made here reach the caller only
     * through AppNotificationsManager.
     */
    public static void viewAppNotificationDetails(Context context, String deviceSerialNumber,
            AppNotification appNotification) {
        Intent intent = new Intent(context, AppNotificationDetailsActivity.class);
        intent.putExtra(EXTRA_DEVICE_SERIAL_NUMBER, deviceSerialNumber);
        intent.putExtra(EXTRA_APP_NOTIFICATION, appNotification);
        context.startActivity(intent);
    }

    private AppNotificationsManager mAppNotificationsManager;
    private String mDeviceSerialNumber;
    /**
     * Working copy mutated in place by the enable toggle and by edit results, and saved across
     * recreation so those changes are not lost.
     */
    private AppNotification mAppNotification;

    private ViewGroup mPrefsContainer;
    private CheckBoxPreference mEnablePreference;
    private CustomWidgetPreference mColorSequencePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_notification_details);

        mAppNotificationsManager = AppNotificationsManager.getInstance();

        Intent intent = getIntent();
        mDeviceSerialNumber = intent.getStringExtra(EXTRA_DEVICE_SERIAL_NUMBER);
        // The serial number is needed by every manager call here, so an empty or missing value
        // fails fast instead of failing later on a click.
        if (TextUtils.isEmpty(mDeviceSerialNumber)) {
            throw new IllegalArgumentException("Please specify the " +
                    "serial number of device of which the app notification belong to");
        }
        mAppNotification = intent.getParcelableExtra(EXTRA_APP_NOTIFICATION);
        // A saved copy overrides the intent extra, because the extra still holds the notification
        // as it was before any edits in this session.
        if (savedInstanceState != null
                && savedInstanceState.getParcelable(EXTRA_APP_NOTIFICATION) != null) {
            mAppNotification = savedInstanceState.getParcelable(EXTRA_APP_NOTIFICATION);
        }
        if (mAppNotification == null) {
            throw new IllegalArgumentException("Please specify a app notification to view");
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setupViews();
    }

    private void setupViews() {
        View header = findViewById(R.id.header);
        // The header is shown only for packages the manager classifies as calls or texts;
        // otherwise it keeps its layout visibility.
        if (shouldDisplayHeader()) {
            header.setVisibility(View.VISIBLE);
            ImageView headerBackground = (ImageView) header.findViewById(R.id.header_background);
            TextView headerDescription = (TextView) header.findViewById(R.id.header_description);
            headerBackground.setImageResource(getHeaderBackground());
            headerDescription.setText(getHeaderDescription());
        }

        // The same calls-or-texts test hides removal, so only ordinary app entries get a remove
        // button.
        if (isRemovable()) {
            AppCompatButton remove = (AppCompatButton) findViewById(R.id.remove);
            remove.setVisibility(View.VISIBLE);
            remove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal goes by package name for this device, then the screen closes because
                    // nothing is left to show.
                    mAppNotificationsManager.removeAppNotification(mDeviceSerialNumber,
                            mAppNotification.packageName);
                    ActivityCompat.finishAfterTransition(AppNotificationDetailsActivity.this);
                }
            });
        }

        mPrefsContainer = (ViewGroup) findViewById(R.id.prefs_container);
        addPreferences(mPrefsContainer);
    }

    /**
     * Collects preferences in display order: the enable switch always comes first, and the
     * color/sequence row is added only when editable. They are then rendered into the container by
     * PreferenceSnippet.
     */
    private void addPreferences(ViewGroup container) {
        List<Preference> preferences = new ArrayList<>();

        // Add an "Enable" toggle
        mEnablePreference = new SkinnableCheckBoxPreference(this);
        mEnablePreference.setWidgetLayoutResource(R.layout.preference_switch_widget);
        mEnablePreference.setTitle(R.string.enable_notifications);
        mEnablePreference.setChecked(mAppNotification.enabled);
        mEnablePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                // Updates the local copy before persisting, so a later save of instance state or
                // an edit launch carries the new flag; returning true accepts the change.
                mAppNotification.enabled = (Boolean) newValue;
                mAppNotificationsManager.setAppNotificationEnabled(mDeviceSerialNumber,
                        mAppNotification.packageName, mAppNotification.enabled);
                return true;
            }
        });
        preferences.add(mEnablePreference);

        // Add the "Alert, LED & vibe"
        if (isEditable()) {
            mColorSequencePreference = new CustomWidgetPreference(this,
                    R.layout.preference_widget_color_sequence){
                @Override
                protected void onBindCustomView(View view) {
                    // The row draws from the value set on the preference rather than from the
                    // field, so calling setValue with the updated notification is what refreshes
                    // the shown color and sequence.
                    AppNotification appNotification = (AppNotification) getValue();

                    CircleView colorView = (CircleView) view.findViewById(R.id.color);
                    colorView.setCircleColor(LedColor.getArgbColor(
                            AppNotificationDetailsActivity.this, appNotification.color));

                    CircleView sequenceView = (CircleView) view.findViewById(R.id.sequence);
                    sequenceView.setCircleColor(Color.BLACK);
                    // The sequence number is drawn as white text on a black circle beside the LED
                    // color circle.
                    sequenceView.setText(Integer.toString(appNotification.sequence));
                    sequenceView.setTextColor(Color.WHITE);
                    sequenceView.setTextSize(getResources().getDimensionPixelSize(
                            R.dimen.sequence_text_size));
                }
            };
            mColorSequencePreference.setTitle(R.string.alert_led_and_vibe);
            mColorSequencePreference.setValue(mAppNotification);
            mColorSequencePreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                @Override
                public boolean onPreferenceClick(Preference preference) {
                    // Passes the current working copy so the editor starts from any unsaved toggle
                    // state; the result returns through onActivityResult.
                    EditAppNotificationActivity.startEditAppNotification(
                            AppNotificationDetailsActivity.this,
                            mDeviceSerialNumber, mAppNotification,
                            REQUEST_EDIT);
                    return true;
                }
            });
            preferences.add(mColorSequencePreference);
        }

        // Bind the preferences
        PreferenceSnippet preferenceSnippet = new PreferenceSnippet(this, container);
        preferenceSnippet.bindPreferences(preferences);
    }

    private boolean shouldDisplayHeader() {
        return AppNotificationsManager.isCallsOrTexts(mAppNotification.packageName);
    }

    /**
     * Returns 0 for packages that are neither calls nor texts; the header is only populated after
     * shouldDisplayHeader passed, so the 0 is not reached there.
     */
    @DrawableRes
    private int getHeaderBackground() {
        return AppNotificationsManager.isCalls(mAppNotification.packageName) ?
                R.drawable.app_notification_calls_header_bg :
                AppNotificationsManager.isTexts(mAppNotification.packageName) ?
                        R.drawable.app_notification_texts_header_bg : 0;
    }

    @StringRes
    private int getHeaderDescription() {
        return AppNotificationsManager.isCalls(mAppNotification.packageName) ?
                R.string.calls_notification_description :
                AppNotificationsManager.isTexts(mAppNotification.packageName) ?
                        R.string.texts_notification_description : 0;
    }

    /**
     * Editability and removability use the same test, so the calls/texts entries get neither the
     * edit row nor the remove button.
     */
    private boolean isEditable() {
        // For now calls & texts app is not editable
        return !AppNotificationsManager.isCallsOrTexts(mAppNotification.packageName);
    }

    private boolean isRemovable() {
        // For now calls & texts app is not removable
        return !AppNotificationsManager.isCallsOrTexts(mAppNotification.packageName);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // The toolbar title is set here rather than in onCreate, after the action bar is set up,
        // and resolves the display name from the package.
        String appName = mAppNotificationsManager.getAppName(this, mAppNotification.packageName);
        getSupportActionBar().setTitle(appName);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(EXTRA_APP_NOTIFICATION, mAppNotification);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored. updateFrom merges in place so the enabled
        // flag and other fields stay on the same object, and setValue rebinds the row.
        if (requestCode ==  REQUEST_EDIT && resultCode == RESULT_OK) {
            mAppNotification.updateFrom(EditAppNotificationActivity.getAppNotification(data));
            mColorSequencePreference.setValue(mAppNotification);
        }
    }
}

/*
 * Hosts the settings screen: it builds a fixed set of settings controllers, has each one prepare
 * its preferences and fill them from the current profile, and stacks their views in the container.
 * Result callbacks and change notifications from the controllers come back through this activity,
 * which forwards results to every controller and refreshes all of them on certain changes. The
 * version label doubles as a hidden developer-mode switch after repeated taps. The sign-out link
 * asks for confirmation before it unsubscribes from push and logs out.
 */
package com.obladex.prometheus.ui.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusBuild;
import com.obladex.prometheus.common.dialog.EvlariaDialogBuilder;
import com.obladex.prometheus.common.pushnotification.PushNotificationService;
import com.obladex.prometheus.common.pushnotification.SubscribeNullChannelException;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.GmsUtils;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.BaseActionBarActivity;

public class SettingsActivity extends BaseActionBarActivity implements AbstractSettingsController.OnSettingsChangedListener {
    /**
     * Left non-private so the view binder in this package can assign it directly in bind and set
     * it to null in unbind.
     */
    @Bind(R.id.tv_version)
    TextView mVersionTv;

    private AbstractSettingsController[] mSettingsControllers;

    /**
     * Taps left before developer mode, or -1 when developer mode is already on, so that further
     * taps do nothing.
     */
    private int mVersionTvTapCount;

    private static final int MINIMUM_TAP_TO_DEVELOP_MODE = 7;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_settings);
        ButterKnife.bind(this);

        initActionBar();

        UserSettingsController userSettings = new UserSettingsController(this, this);
        HelpAndPrivacySettingsController helpAndPrivacySettings = new HelpAndPrivacySettingsController(this, this);
        UnitSettingsController unitSettings = new UnitSettingsController(this, this);

        Profile profile = ProfileService.getInstance().getCurrentProfile();
        // Data export is offered only for non-standalone profiles on devices with Google Play
        // services; the array order becomes the on-screen order of the sections.
        if (!profile.isStandaloneMode() && GmsUtils.isGooglePlayServiceAvailable(getContext())) {
            DataExportSettingsController dataExportSettings = new DataExportSettingsController(this, this);
            mSettingsControllers = new AbstractSettingsController[]{userSettings, dataExportSettings, unitSettings, helpAndPrivacySettings};
        } else {
            mSettingsControllers = new AbstractSettingsController[]{userSettings, unitSettings, helpAndPrivacySettings};
        }

        // Order matters: the controllers prepare their preferences, then receive the current
        // profile, and only then build their views.
        preparePreferences(mSettingsControllers);
        updatePreferences(mSettingsControllers);
        initSettingsView(mSettingsControllers);

        updateVersion();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reset on every resume, so an unfinished tap sequence starts over after leaving the
        // screen. For example, starting from 7, the seventh tap reaches 0, enters developer mode
        // and shows the build number.
        mVersionTvTapCount = PrometheusBuild.isDeveloperMode() ? -1 : MINIMUM_TAP_TO_DEVELOP_MODE;
    }

    private void initActionBar() {
        Toolbar mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(R.string.settings);
    }

    private void preparePreferences(AbstractSettingsController[] settingsControllers) {
        for (AbstractSettingsController controller : settingsControllers) {
            controller.preparePreferences();
        }
    }

    private void updatePreferences(AbstractSettingsController[] settingsControllers) {
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        for (AbstractSettingsController controller : settingsControllers) {
            controller.updatePreferences(profile);
        }
    }

    private void initSettingsView(AbstractSettingsController[] settingsControllers) {
        ViewGroup container = (ViewGroup) findViewById(R.id.container);
        for (AbstractSettingsController settingsController : settingsControllers) {
            container.addView(settingsController.createSettingsView());
        }
    }

    @OnClick(R.id.tv_version)
    void onClickVersionTv() {
        // Counts down only while positive, so once the count hits 0, or when it starts at -1,
        // later taps are ignored until the next resume.
        if (mVersionTvTapCount > 0) {
            mVersionTvTapCount--;
            if (mVersionTvTapCount == 0) {
                PrometheusBuild.enterDeveloperMode();
                updateVersion();
            }
        }
    }

    @OnClick(R.id.tv_sign_out)
    void onClickSignOut() {
        String[] buttons = {getString(android.R.string.cancel), getString(R.string.alert_sign_out)};
        new EvlariaDialogBuilder(this)
                .setTitle(R.string.shine_out)
                .setMessage(R.string.alert_shine_out_confirm_msg)
                .setButtons(buttons, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Index 1 is the sign-out button; index 0, cancel, only closes the dialog.
                        if (which == 1) {
                            signOut();
                        }
                    }
                }).createDialog().show();
    }

    private void signOut() {
        MLog.i("Prometheus", "SettingsActivity - sign out");
        UserEventManager.sharedInstance().logEvent("SignOut");
        // A SubscribeNullChannelException is printed and swallowed, so logout still runs.
        try {
            PushNotificationService.sharedService().unsubscribeNotification(this);
        } catch (SubscribeNullChannelException e) {
            e.printStackTrace();
        }

        PrometheusUtils.logout(this);
    }

    private void updateVersion() {
        mVersionTv.setText(getString(R.string.version) + ": " + (PrometheusBuild.isDeveloperMode() ? PrometheusBuild.APP_VERSION_WITH_BUILD_NUMBER : PrometheusBuild.APP_VERSION));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Every controller receives every result and filters by its own request code.
        for (AbstractSettingsController controller : mSettingsControllers) {
            controller.handleOnActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onSettingsChanged(int settingId) {
        // Only ids 1 and 2 reload all controllers from the stored profile; any other id is
        // ignored.
        switch (settingId) {
            case 1:
            case 2:
                updatePreferences(mSettingsControllers);
                break;
        }
    }
}

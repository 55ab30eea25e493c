/*
 * Routes an app launch to the first screen that fits the stored user state, then always finishes
 * so it is not left on the back stack. A QQ launch request is recorded first and, if the current
 * profile already has a server id, goes straight to the app gallery redirect. Otherwise the checks
 * run in order: no current user leads to the intro, a profile without a server id leads to
 * user-info setup, and device status 0 with no device ever linked leads to adding a device. Any
 * other state goes through the router with a quiet-sync flag.
 */
package com.obladex.prometheus.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.app.Router;
import com.obladex.prometheus.common.utils.QQIntegrationHelper;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.PedometerService;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.onboarding.SetupWizardActivity;
import com.obladex.prometheus.ui.signinsignup.IntroActivity;

public class LauncherActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any routing so that screens opened from here can make API calls.
        PrometheusApi.getInstance().ensureV0Token();
        handleIntent(getIntent());
    }

    private void handleIntent(Intent intent) {
        QQIntegrationHelper qqIntegrationHelper = QQIntegrationHelper.getInstance();
        if (QQIntegrationHelper.isQQLaunchRequst(intent)) {
            qqIntegrationHelper.setHasQQLaunchRequest(true);
            qqIntegrationHelper.getAuthInformation(intent);
            // The redirect needs a profile that is already registered on the server, and this path
            // returns early to skip the normal routing.
            if (!TextUtils.isEmpty(ProfileService.getInstance().getCurrentProfile().getServerId())) {
                qqIntegrationHelper.redirectToAppGallery(intent, this);
                finish();
                return;
            }
        }
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        User user = User.getCurrentUser();
        if (user == null) {
            navigateToIntroScreen();
        } else if (TextUtils.isEmpty(profile.getServerId())) {
            navigateToSetupUserInfoScreen();
        } else if (profile.getDeviceStatus() == 0
                && PedometerService.getInstance().hasNeverLinkDevice()) {
            navigateToAddDeviceScreen();
        } else {
            Bundle extra = new Bundle();
            // Asks the next screen for a quiet sync; Router decides whether the splash screen is
            // shown first.
            extra.putBoolean("prometheus.intent.extra.NEED_QUIET_SYNC", true);
            Router.considerGoToSplash(this, intent, extra);
        }
        finish();
    }

    private void navigateToIntroScreen() {
        Intent intent = IntroActivity.getIntroIntent(this);
        startActivity(intent);
    }

    private void navigateToSetupUserInfoScreen() {
        Intent intent = SetupWizardActivity.createSetupUserInfoIntent(this);
        startActivity(intent);
    }

    private void navigateToAddDeviceScreen() {
        Intent intent = SetupWizardActivity.createAddDeviceIntent(this, true);
        startActivity(intent);
    }
}

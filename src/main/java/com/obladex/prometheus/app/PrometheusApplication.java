/*
 * Application entry point that keeps process-wide static state for the rest of the app: the
 * singleton, screen density, the last resumed activity, a visibility flag, the home activity and a
 * configuration snapshot. onCreate sets the instance first, then sets up the API token, display
 * metrics, push, user events, devices, social, crash reporting, the background service, skins and
 * the default font. The lifecycle callbacks it registers on itself keep the activity fields
 * current. onConfigurationChanged reloads language data when the locale changes.
 */
package com.obladex.prometheus.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.multidex.MultiDexApplication;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.crashlytics.android.Crashlytics;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.core.PrometheusApi;
import com.obladex.prometheus.common.pushnotification.PushNotificationService;
import com.obladex.prometheus.common.social.SocialSdkManager;
import com.obladex.prometheus.common.userevent.UserEventManager;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.ShakeFeedbackService;
import com.obladex.prometheus.skin.SkinManager;
import com.obladex.prometheus.ui.HomeStoryActivity;

import io.fabric.sdk.android.Fabric;

import java.util.Locale;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class PrometheusApplication extends MultiDexApplication implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "PrometheusApplication";

    private static PrometheusApplication sInstance;

    public static float density;

    private static Activity sHomeStoryActivity;
    /**
     * Set on every resume and never cleared, so after a pause or destroy it still points at the
     * last resumed activity; it is null only before the first resume.
     */
    private static Activity sActiveActivity;

    public static Activity getActiveActivity() {
        return sActiveActivity;
    }

    /**
     * Written both by the lifecycle callbacks and by the static activityResumed and activityPaused
     * methods, so whichever ran last decides the value.
     */
    private static boolean sIsActivityVisible;

    /**
     * Copy of the configuration at startup or at the last change, kept so the old locale can be
     * compared with the new one.
     */
    private static Configuration sConfiguration;

    public static PrometheusApplication getInstance() {
        return sInstance;
    }

    public static Context getContext() {
        // Throws NullPointerException if called before onCreate has set sInstance.
        return sInstance.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so getInstance and getContext return it for the rest of onCreate.
        sInstance = this;

        MLog.i(TAG, "onCreate");

        // Copied so that later changes to the live resources configuration do not alter this
        // snapshot.
        sConfiguration = new Configuration(getResources().getConfiguration());

        // Registered during onCreate, before any activity is resumed, so the first
        // onActivityResumed already fills sActiveActivity.
        registerActivityLifecycleCallbacks(this);

        PrometheusApi.getInstance(this).ensureV0Token();

        // Get device size.
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        DisplayMetrics dm = new DisplayMetrics();
        display.getMetrics(dm);
        // Pixel size of the default display at startup; it is not refreshed later, since
        // onConfigurationChanged only handles the locale.
        Constants.sDeviceWidth = dm.widthPixels;
        Constants.sDeviceHeight = dm.heightPixels;

        density = dm.density;

        PushNotificationService.sharedService().initParsePushService(this);

        UserEventManager.sharedInstance().initialize(this);

        // DeviceManager must be initialized before PrometheusService starts.
        DeviceManager.getInstance().init(this);

        CommunicateManager.getInstance().registerPebbleSyncResultHandler();

        initSocialSdks();

        initFabric();

        initStickyService();

        SkinManager.getInstance(this).init();

        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath(getString(R.string.fontGothamRegular))
                .build());
    }

    public static boolean isActivityVisible() {
        return sIsActivityVisible;
    }

    public static boolean isHomeScreenAlive() {
        // True from HomeStoryActivity's onActivityCreated until its onActivityDestroyed, except
        // while it is finishing.
        return (sHomeStoryActivity != null && !sHomeStoryActivity.isFinishing());
    }

    public static void activityResumed() {
        sIsActivityVisible = true;
    }

    public static void activityPaused() {
        sIsActivityVisible = false;
    }

    private void initSocialSdks() {
        SocialSdkManager.sharedInstance().initialize(this);
    }

    private void initFabric() {
        Fabric.with(this, new Crashlytics());
        // Crash reports get the current user's email and id, and the profile name, only when those
        // objects exist; with no current user these identifiers stay unset.
        User cu = User.getCurrentUser();
        if (null != cu) {
            Crashlytics.setUserEmail(cu.getEmail());
            Crashlytics.setUserIdentifier(cu.getUserId());
        }

        Profile profile = ProfileService.getInstance().getCurrentProfile();
        if (null != profile) {
            Crashlytics.setUserName(profile.getName());
        }
    }

    private void initStickyService() {
        startService(PrometheusService.getNormalIntent(this));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        if (activity instanceof HomeStoryActivity) {
            MLog.i(TAG, "onActivityCreated: HomeStoryActivity");
            sHomeStoryActivity = activity;
        }
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        sActiveActivity = activity;
        sIsActivityVisible = true;
        // The shake feedback listener is bound to each resumed activity and stopped on pause, so
        // only the foreground activity has one.
        ShakeFeedbackService.getInstance().initShakeFeedbackService(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        sIsActivityVisible = false;
        ShakeFeedbackService.getInstance().stop();
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity instanceof HomeStoryActivity) {
            MLog.i(TAG, "onActivityDestroyed: HomeStoryActivity");
            sHomeStoryActivity = null;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The old locale is read before the snapshot is overwritten. For example, going from en_US
        // to fr_FR calls loadLanguage with fr_FR, while a change that keeps fr_FR skips the
        // reload.
        Locale oldLocale = sConfiguration.locale, newLocale = newConfig.locale;
        sConfiguration = new Configuration(newConfig);
        if (!oldLocale.equals(newLocale)) {
            MLog.i(TAG, "Locale changed from " + oldLocale + " to " + newLocale);
            PrometheusConfig.loadLanguage(newLocale);
        }
    }
}

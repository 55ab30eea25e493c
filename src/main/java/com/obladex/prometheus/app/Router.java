package com.obladex.prometheus.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obladex.prometheus.common.utils.CollectionUtils;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.MainActivity;

/**
 * Sends a signed-in user on to the home screen: straight there when the home data is loaded
 * already, through the splash screen, which loads it, otherwise.
 */
public class Router {

    public static void considerGoToSplash(Activity activity, Intent intent) {
        considerGoToSplash(activity, intent, null);
    }

    /**
     * The extras of the intent that reached the caller, with extra added over them, go along, so
     * the home screen still sees the tab, sync and notification requests.
     */
    public static void considerGoToSplash(Activity activity, Intent intent, Bundle extra) {
        Intent next;
        if (CollectionUtils.isEmpty(HomeDataLoader.getInstance().getProgessDates())) {
            next = MainActivity.getSplashIntent(activity);
        } else {
            next = new Intent(activity, HomeStoryActivity.class);
        }
        if (intent != null && intent.getExtras() != null) {
            next.putExtras(intent.getExtras());
        }
        if (extra != null) {
            next.putExtras(extra);
        }
        activity.startActivity(next);
    }
}

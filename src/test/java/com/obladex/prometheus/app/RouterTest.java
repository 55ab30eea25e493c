/*
 * Drives Router.considerGoToSplash twice against the shared HomeDataLoader singleton and reads
 * which activity was started. With no progress dates it opens the splash intent, and with one date
 * it opens HomeStoryActivity.
 */
package com.obladex.prometheus.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    @Test
    public void goesThroughTheSplashUntilHomeDataIsLoadedAndKeepsTheExtras() {
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        Bundle extra = new Bundle();
        extra.putBoolean(PrometheusIntent.EXTRA_NEED_QUIET_SYNC, true);
        Intent launch = new Intent().putExtra(PrometheusIntent.EXTRA_TAB, 3);

        // An empty date set selects the splash path, and clearing first keeps dates stored earlier
        // in this process from changing the outcome.
        HomeDataLoader.getInstance().getProgessDates().clear();
        Router.considerGoToSplash(activity, launch, extra);
        Intent splash = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.getSplashIntent(activity).getComponent(), splash.getComponent());
        // Tab 3 comes from the launch intent and the quiet-sync flag from the extra bundle, so the
        // splash intent has to carry both.
        assertEquals(3, splash.getIntExtra(PrometheusIntent.EXTRA_TAB, 0));
        assertTrue(splash.getBooleanExtra(PrometheusIntent.EXTRA_NEED_QUIET_SYNC, false));

        // One date is enough to skip the splash; this call uses the overload without an extra
        // bundle.
        HomeDataLoader.getInstance().getProgessDates().add("2024-03-01");
        Router.considerGoToSplash(activity, launch);
        assertEquals(HomeStoryActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        HomeDataLoader.getInstance().getProgessDates().clear();
    }
}

package com.obladex.prometheus.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.ui.signinsignup.IntroActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The app's start: PrometheusApplication from the manifest, then the launcher's routing.
 */
@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Before
    public void setUp() {
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
    }

    @Test
    public void aFreshLaunchOpensTheIntro() {
        launchUntil(IntroActivity.class);
    }

    @Test
    public void aSignedInUserWithALinkedDeviceGoesHome() {
        User.saveEmailAndAuthToken("a@b.c", "token");
        User.saveUserFromServer("u1", "a@b.c");
        Profile profile = new Profile();
        profile.setServerId("p1");
        ProfileService.getInstance().saveOrUpdate(profile);
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString("SH0AZ00001");
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();

        // Through the splash, which loads the home data (the API server is not up: its requests
        // fail) before it opens home.
        launchUntil(HomeStoryActivity.class);
    }

    /**
     * Starts the launcher and each screen it leads to, as Android would, until a screen of the
     * given class is up and returns it; fails when no screen is started within ten seconds.
     */
    static Activity launchUntil(Class<? extends Activity> screen) {
        Activity activity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        while (!screen.isInstance(activity)) {
            Intent next = null;
            for (long end = System.currentTimeMillis() + 10000; next == null; ) {
                assertTrue("no screen after " + activity.getClass().getName(), System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            try {
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return activity;
    }
}

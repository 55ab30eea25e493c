/*
 * Picks a tracker's theme in Settings and checks that the home screen's tabs take it.
 * pickTheThemeOf signs up, links a simulated tracker with the given serial, launches the app to
 * the profile tab, opens Settings, taps the theme that is not current and closes Settings. The
 * tests then read colours from backgrounds, tints and drawables, and check text contrast against
 * the theme's background. The OkSkin registry of activities is static, so setUp empties it along
 * with the database and the profile service.
 */
package com.obladex.prometheus.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.ColorUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvishew.okskin.OkSkin;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.ShineDevice;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.setting.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The theme a tracker offers, picked in Profile → Settings, reaches the tab screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesTest {
    /**
     * Stub cloud API for sign-up and linking, started and stopped around each test.
     */
    private final CloudApiServer mServer = new CloudApiServer();
    /**
     * Set by pickTheThemeOf and replaced after a relaunch; colours are read from it.
     */
    private HomeStoryActivity mHome;

    @Before
    public void setUp() throws Exception {
        // Activities of earlier tests were never destroyed.
        OkSkin.sActivities.clear();
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void theDarkThemeDarkensTheTabScreensAndKeepsTheirTextsReadable() throws Exception {
        // The settings screen is kept so its summary text can be checked against the dark window
        // colour.
        SettingsActivity settings = pickTheThemeOf("SH0BZ00001");

        int dark = ContextCompat.getColor(mHome, R.color.windowBackgroundColorDark);
        // The dark story background as a single colour, for comparison with the profile header and
        // the home background.
        int storyDark = colorOf(ContextCompat.getDrawable(mHome, R.drawable.story_background_dark));
        assertReadable(settings.findViewById(android.R.id.summary), dark);
        assertEquals(storyDark, colorOf(mHome.findViewById(R.id.iv_background).getBackground()));
        assertReadable(mHome.findViewById(R.id.tv_profile_name), storyDark);
        selectTab(1);
        assertEquals(ContextCompat.getColor(mHome, R.color.social_top_bar_dark),
                colorOf(mHome.findViewById(R.id.social_fragment_toolbar).getBackground()));
        // The tab's label in the tab bar is checked, not only the tab's content.
        assertReadable(mHome.getTabLayout().getTabAt(1).getCustomView().findViewById(android.R.id.text1), dark);
        assertReadable(mHome.findViewById(R.id.social_find_friends), dark);
        selectTab(2);
        assertEquals(ContextCompat.getColor(mHome, R.color.device_top_bar_dark),
                colorOf(mHome.findViewById(R.id.device_fragment_toolbar).getBackground()));

        // Back on tab 0, the home background starts as the story colour before the tap.
        selectTab(0);
        assertEquals(storyDark, colorOf(homeBackground()));
        View graph = mHome.findViewById(R.id.home_graph_pager);
        int[] at = new int[2];
        graph.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same instant in the middle of the graph pager, in window
        // coordinates, make one tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            mHome.getWindow().getDecorView().dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                    at[0] + graph.getWidth() / 2f, at[1] + graph.getHeight() / 2f, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
        // The tap on the graph turns the home background into the sleep colour.
        assertEquals(ContextCompat.getColor(mHome, R.color.color_sleep), colorOf(homeBackground()));
    }

    @Test
    public void theRedThemeColoursThePlusAndTheProfileHeaderAndStaysAfterARelaunch() throws Exception {
        pickTheThemeOf("SH0FZ00001");
        selectTab(0);

        int red = ContextCompat.getColor(mHome, R.color.colorAccent_skin_red);
        View plus = mHome.findViewById(R.id.fab_add);
        // The plus button's tint list carries the red accent as its default colour.
        assertEquals(red, plus.getBackgroundTintList().getDefaultColor());
        int[] plusAt = new int[2];
        int[] tabsAt = new int[2];
        plus.getLocationInWindow(plusAt);
        mHome.getTabLayout().getLocationInWindow(tabsAt);
        // The bottom edge of the plus button is at or above the top of the tab bar, so it does not
        // overlap the tabs.
        assertTrue(plusAt[1] + plus.getHeight() <= tabsAt[1]);
        // A second launch through the launcher, so the header colour checked next must come from
        // the saved theme choice.
        mHome = (HomeStoryActivity) LauncherActivityTest.launchUntil(HomeStoryActivity.class);
        selectTab(3);
        assertEquals(red, colorOf(mHome.findViewById(R.id.iv_background).getBackground()));
    }

    /**
     * A signed-in user whose tracker has this serial opens the app, then picks the tracker's own
     * theme from the profile tab's Settings and comes back to the tab.
     */
    private SettingsActivity pickTheThemeOf(String serial) throws Exception {
        TestAccount.signUpWithProfile();
        // Only the serial differs between the two tests.
        TestAccount.link(new ShineDevice(), new SimulatedTracker(serial, "Shine", "FW1.0"));
        mHome = (HomeStoryActivity) LauncherActivityTest.launchUntil(HomeStoryActivity.class);
        selectTab(3);
        mHome.findViewById(R.id.action_setting_item).performClick();
        Intent settings = shadowOf(mHome).getNextStartedActivity();
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class, settings).setup().get();
        ViewGroup skins = activity.findViewById(R.id.skins_container);
        // The current theme's circle is filled; the other one takes the tap.
        (skins.getChildAt(0).hasOnClickListeners() ? skins.getChildAt(0) : skins.getChildAt(1)).performClick();
        // Finishing Settings and idling returns to the tab, where the theme must already show.
        activity.finish();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void selectTab(int index) {
        mHome.getTabLayout().getTabAt(index).select();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int colorOf(Drawable drawable) {
        // Only colour and gradient drawables are handled; any other drawable fails the cast.
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor()
                : ((GradientDrawable) drawable).getColor().getDefaultColor();
    }

    private static void assertReadable(TextView text, int background) {
        // Contrast ratio of the text colour to the background; 3 or more passes, and the failure
        // message shows the text and the ratio.
        double contrast = ColorUtils.calculateContrast(text.getCurrentTextColor(), background);
        assertTrue(text.getText() + ": " + contrast, contrast >= 3);
    }

    private Drawable homeBackground() {
        return ((ImageView) mHome.findViewById(R.id.home_background_view)).getDrawable();
    }
}

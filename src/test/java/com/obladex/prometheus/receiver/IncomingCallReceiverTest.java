/*
 * Drives the app's phone-call path against a simulated tracker and a local stub of the cloud API
 * under Robolectric. Each test signs up an account and links a simulated tracker. It then either
 * broadcasts call states or flips the call-notification switch on the device tab, and reads the
 * tracker's own state to see what reached it. The app's singletons outlive each test, so setUp
 * empties the database and the profile service first. Waits advance the main looper in virtual
 * time and sleep briefly in real time, so background threads can make progress.
 */
package com.obladex.prometheus.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;

import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.SwarovskiShineDevice;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.HomeStoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;

/**
 * With a Swarovski Shine linked (calls on by default), the phone's call state reaches the tracker;
 * call notifications switched off on the device tab are switched off on the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {
    /**
     * One stub server per test instance, started in setUp and stopped in tearDown, so sign-up and
     * linking have an endpoint.
     */
    private final CloudApiServer mServer = new CloudApiServer();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aRingingCallShowsOnTheTrackerAndAnEndedOneDoesNot() throws Exception {
        TestAccount.signUp("ann@example.com");
        SimulatedTracker tracker = new SimulatedTracker("SC0AZ00001", "Swarovski Shine", "FW1.0");
        TestAccount.link(new SwarovskiShineDevice(), tracker);

        // The idle state comes first and should show nothing, so only the ringing broadcast may
        // count toward the single notification expected.
        callState(TelephonyManager.EXTRA_STATE_IDLE);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, tracker.getNotificationsShown());
    }

    @Test
    public void callNotificationsSwitchedOffOnTheDeviceTabAreDisabledOnTheTracker() throws Exception {
        TestAccount.signUpWithProfile();
        SimulatedTracker tracker = new SimulatedTracker("SC0AZ00001", "Swarovski Shine", "FW1.0");
        TestAccount.link(new SwarovskiShineDevice(), tracker);
        // Call notifications are on right after linking, so the null checked at the end can only
        // come from the switch.
        assertNotNull(ReflectionHelpers.getField(tracker, "mNotifications"));
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();

        // Tab index 2 opens the home screen on the device tab.
        HomeStoryActivity home = Robolectric.buildActivity(HomeStoryActivity.class,
                new Intent().putExtra("prometheus.intent.extra.TAB", 2)).setup().get();
        // Once the device tab shows its cards, it holds the tracker a moment for the button.
        ArrayList<View> found = new ArrayList<>();
        // Up to 200 rounds of 50 ms virtual time each. The loop stops once the row's text is on
        // screen and the tracker is no longer busy, so the click below is not sent while the
        // device tab still holds the tracker.
        for (int i = 0; i < 200 && (found.isEmpty() || CommunicateManager.getInstance().isDeviceBusy("SC0AZ00001")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
            home.getWindow().getDecorView().findViewsWithText(found,
                    home.getString(R.string.settings_card_call_notifications), View.FIND_VIEWS_WITH_TEXT);
        }
        View row = found.get(0);
        // The text view itself takes no click, so climbing its parents reaches the row that does.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick(); // the switch goes off
        home.getTabLayout().getTabAt(0).select(); // leaving the tab saves the change and syncs it
        // The same bounded wait, now for the tracker's notification field to clear and the device
        // to be free after the sync.
        for (int i = 0; i < 200 && (ReflectionHelpers.getField(tracker, "mNotifications") != null
                || CommunicateManager.getInstance().isDeviceBusy("SC0AZ00001")); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertNull("call notifications still on", ReflectionHelpers.getField(tracker, "mNotifications"));
    }

    /** The system's broadcast of a call state, then time for the tracker to show it. */
    private static void callState(String state) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        // 100 rounds give the receiver and the tracker five seconds of main-looper time to act on
        // the broadcast.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}

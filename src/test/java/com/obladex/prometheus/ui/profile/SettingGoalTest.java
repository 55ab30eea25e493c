/*
 * Drives the goal-setting screen under Robolectric and checks the results against a stub cloud
 * server and a simulated tracker. setUp starts the server, clears the database and profile state,
 * signs up an account, stores a profile with a weight, installs the simulated tracker and saves a
 * matching current pedometer. Each test moves the activity goal bar, then leaves the screen with
 * back so the goal is saved. idleUntil then pumps the main looper until the asynchronous work has
 * finished. One test runs a manual sync and reads the goal off the tracker; the other checks that
 * the stored weight goal is left alone.
 */
package com.obladex.prometheus.ui.profile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.widget.rangeBars.RangeBar;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.communite.ble.SyncCommunicator;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.service.SettingsService;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * A new activity goal is saved to the server and written to the linked tracker at its next sync.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingGoalTest {
    /**
     * A fresh stub server per test instance; setUp starts it and tearDown stops it, so no test
     * sees another's requests.
     */
    private final CloudApiServer mServer = new CloudApiServer();
    /**
     * The same serial is stored on the pedometer saved in setUp, so the app's device record and
     * the simulated tracker describe one device.
     */
    private final SimulatedTracker mTracker = new SimulatedTracker("SH0AZ00001", "Shine", "FW1.0");

    @Before
    public void setUp() throws Exception {
        mServer.start();
        // The database and the ProfileService singleton are both cleared, so no profile or device
        // from an earlier test is picked up.
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        TestAccount.signUp("ann@example.com");
        Profile profile = new Profile();
        profile.setWeight(150);
        ProfileService.getInstance().saveOrUpdate(profile);
        // Puts the simulated tracker behind this Bluetooth address, where the sync below finds it.
        SimulatedTrackerInstaller.install(mTracker, "00:11:22:33:44:55");
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString("SH0AZ00001");
        // Marking it current makes it the device that DeviceManager.getCurrentDevice hands to the
        // sync in the first test.
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void aNewActivityGoalReachesTheTrackerAtTheNextSync() {
        SettingGoalActivity screen = Robolectric.buildActivity(SettingGoalActivity.class).setup().get();
        // Runs whatever the activity posted while being set up, so the bar is in place before its
        // value is changed.
        shadowOf(Looper.getMainLooper()).idle();
        // Step 12 of a bar that starts at 1: 1200 points shown, 3000 as the tracker counts them.
        ((RangeBar) screen.findViewById(R.id.goalSettingCard_activity).findViewById(R.id.rangeSeekbar)).setCurrentValue(11);
        // Leaving with back is what stores the goal; waiting for isFinishing lets the save and its
        // server call complete first.
        screen.onBackPressed();
        idleUntil(screen::isFinishing);

        List<Integer> results = new ArrayList<>();
        // The callback receives an integer result code, which is collected so the test can wait
        // for it and then check it.
        CommunicateManager.getInstance().startSyncDevice(DeviceManager.getInstance().getCurrentDevice(),
                SyncCommunicator.SYNC_TYPE_MANUAL, results::add);
        idleUntil(() -> !results.isEmpty());
        // A result of 0 is taken as a successful sync.
        assertEquals(0, (int) results.get(0));
        assertEquals(3000, mTracker.getGoal());
    }

    @Test
    public void changingOnlyTheActivityGoalKeepsTheWeightGoal() {
        // The default weight goal, 140 lb, shows as 63.5 kg to a metric user.
        Profile profile = ProfileService.getInstance().getCurrentProfile();
        // Only the displayed unit changes; the weight goal itself is never touched by the test.
        profile.setDisplayedWeightUnit(Constants.UNIT_SYSTEM_METRIC);
        ProfileService.getInstance().saveOrUpdate(profile);
        SettingGoalActivity screen = Robolectric.buildActivity(SettingGoalActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((RangeBar) screen.findViewById(R.id.goalSettingCard_activity).findViewById(R.id.rangeSeekbar)).setCurrentValue(11);
        screen.onBackPressed();
        idleUntil(screen::isFinishing);

        // The goal is still exactly 140 lb (delta 0), so the 63.5 kg shown on screen was not
        // converted back and stored as a rounded value.
        assertEquals(140, SettingsService.getInstance().getLastSettings().getWeightGoal(), 0);
    }

    private static void idleUntil(BooleanSupplier done) {
        // The deadline is wall-clock time, 20 s from the first check; once it passes, assertTrue
        // fails the test instead of looping forever.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            // Each pass advances the main looper's clock by 50 ms, so delayed posts come due as
            // well as immediate ones.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

/*
 * Exercises the Shine Bluetooth LE profile against a SimulatedTracker that is installed fresh
 * before each test. The tests check three things: a scan finds the tracker, a configuration
 * written is read back, and a sync returns the recorded minutes once and then nothing. The
 * installer delivers advertisements, connection events and notifications as tasks posted to the
 * main looper, so each step that starts Bluetooth work is followed by idling that looper. mResults
 * collects callback outputs in arrival order, and the tests read them by index.
 */
package com.evlaria.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.evlaria.ble.shine.ShineAdapter;
import com.evlaria.ble.shine.ShineConfiguration;
import com.evlaria.ble.shine.ShineDevice;
import com.evlaria.ble.shine.ShineProfile;
import com.evlaria.ble.shine.ShineProperty;
import com.evlaria.ble.shine.controller.ConfigurationSession;
import com.evlaria.ble.shine.result.Activity;
import com.evlaria.ble.shine.result.SyncResult;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.evlaria.ble.util.MutableBoolean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ShineProfileTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own tracker with no
     * recorded minutes or configuration carried over.
     */
    private final SimulatedTracker mTracker = new SimulatedTracker("SH0AZ00001", "Shine", "FW1.0");
    private final List<Object> mResults = new ArrayList<>();

    @Before
    public void setUp() {
        SimulatedTrackerInstaller.install(mTracker, "00:11:22:33:44:55");
    }

    private ShineDevice scan() {
        final List<ShineDevice> found = new ArrayList<>();
        ShineAdapter adapter = ShineAdapter.getDefaultAdapter(RuntimeEnvironment.getApplication());
        // startScanning must accept the scan. The found list stays empty until the looper runs the
        // advertisement the installer posted.
        assertTrue(adapter.startScanning((device, rssi) -> found.add(device)));
        shadowOf(Looper.getMainLooper()).idle();
        // Throws if the idle delivered no advertisement, which fails the test at the scan.
        return found.get(0);
    }

    private ShineProfile connect() {
        ShineProfile profile = scan().connectProfile(RuntimeEnvironment.getApplication(), false, (p, state) -> { });
        // Runs the connection notification the installer posted, which is what makes isConnected
        // true on the next line.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(profile.isConnected());
        return profile;
    }

    /**
     * Appends the result and then the data, so each configuration call fills two slots. The set
     * call fills 0 and 1, and the get call fills 2 and 3.
     */
    private final ShineProfile.ConfigurationCallback mConfigCallback = (actionID, result, data) -> {
        mResults.add(result);
        mResults.add(data);
    };

    @Test
    public void scanFindsTheTrackerBySerialNumberAndModel() {
        ShineDevice device = scan();
        assertEquals("SH0AZ00001", device.getSerialNumber());
        assertEquals("Shine", device.getName());
    }

    @Test
    public void configurationWrittenIsReadBack() {
        ShineProfile profile = connect();
        ConfigurationSession session = new ConfigurationSession();
        session.mShineConfiguration = new ShineConfiguration();
        session.mShineConfiguration.mGoalValue = 2500;
        session.mShineConfiguration.mClockState = 1;
        session.mTimestamp = 1500000000L;
        session.mTimeZoneOffset = 120;
        profile.setDeviceConfiguration(session, mConfigCallback);
        shadowOf(Looper.getMainLooper()).idle();
        profile.getDeviceConfiguration(mConfigCallback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShineProfile.ActionResult.SUCCEEDED, mResults.get(0));
        assertEquals(ShineProfile.ActionResult.SUCCEEDED, mResults.get(2));
        // The data from the read is a Hashtable keyed by ShineProperty, and the whole session sits
        // under SHINE_CONFIGURATION_SESSION.
        ConfigurationSession read = (ConfigurationSession) ((Hashtable<?, ?>) mResults.get(3)).get(ShineProperty.SHINE_CONFIGURATION_SESSION);
        assertEquals(2500, read.mShineConfiguration.mGoalValue);
        assertEquals(1, read.mShineConfiguration.mClockState);
        assertEquals(120, read.mTimeZoneOffset);
        // This is a one-sided bound: the read-back time may be up to 4 seconds later than the time
        // written.
        assertTrue(read.mTimestamp - 1500000000L < 5);
    }

    @Test
    public void syncReturnsTheRecordedMinutesAndFreesThem() {
        long start = 1500000000L;
        // Records 70 minutes, one minute apart, starting at start. Minute i has i steps, so the
        // last one starts at start + 4140 with 69 steps.
        for (int i = 0; i < 70; i++) {
            mTracker.recordMinute(start + i * 60, i, 1, 9);
        }
        ShineProfile profile = connect();
        final List<SyncResult> synced = new ArrayList<>();
        ShineProfile.SyncCallback callback = new ShineProfile.SyncCallback() {
            @Override
            public void onSyncDataRead(Bundle progress, MutableBoolean stop) {
            }

            @Override
            public void onSyncDataReadCompleted(List<SyncResult> results, MutableBoolean stop) {
                synced.addAll(results);
            }

            @Override
            public void onHardwareLogRead(byte[] hardwareLog) {
            }

            @Override
            public void onSyncCompleted(ShineProfile.ActionResult result) {
                mResults.add(result);
            }
        };
        profile.sync(callback);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(ShineProfile.ActionResult.SUCCEEDED, mResults.get(0));
        List<Activity> minutes = new ArrayList<>();
        // The minutes can arrive split over several SyncResult entries, so they are flattened
        // before counting.
        for (SyncResult result : synced) {
            minutes.addAll(result.mActivities);
        }
        assertEquals(70, minutes.size());
        assertEquals(start + 69 * 60, minutes.get(69).mStartTimestamp);
        assertEquals(69, minutes.get(69).mSteps);

        synced.clear();
        // A second sync on the same connection completes at index 1 with nothing synced, which
        // shows the tracker no longer holds the minutes after the first sync.
        profile.sync(callback);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShineProfile.ActionResult.SUCCEEDED, mResults.get(1));
        assertTrue(synced.isEmpty());
    }
}

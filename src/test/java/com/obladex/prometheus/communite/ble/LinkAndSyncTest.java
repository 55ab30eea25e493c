package com.obladex.prometheus.communite.ble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlaria.ble.simulator.SimulatedTracker;
import com.evlaria.cloud.algorithm.NativeLibrary;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.Device;
import com.obladex.prometheus.device.ShineDevice;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A signed-up user links the simulated tracker as the app's setup does, then syncs it from home;
 * the minutes the tracker recorded end up as the day's activity.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkAndSyncTest {
    private final CloudApiServer mServer = new CloudApiServer();
    private final List<Object> mResults = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        NativeLibrary.load();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        mServer.start();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void linksTheTrackerThenSyncsItsMinutesIntoToday() throws Exception {
        TestAccount.signUp("ann@example.com");
        SimulatedTracker tracker = new SimulatedTracker("SH0AZ00001", "Shine", "FW1.0");
        TestAccount.link(new ShineDevice(), tracker);
        Device device = DeviceManager.getInstance().getCurrentDevice();
        assertEquals("SH0AZ00001", device.getSerialNumber());
        assertTrue(device.getPedometer().isCurrentAndExistsInServer());

        // Ten minutes walked since the link, which is set back by as much: a sync takes only
        // what the tracker recorded after the link.
        Pedometer pedometer = device.getPedometer();
        long end = pedometer.getLastSuccessfulSyncedTime();
        pedometer.setLastSuccessfulSyncedTime(end - 600);
        pedometer.saveOrUpdate();
        for (long t = end - 600; t < end; t += 60) {
            tracker.recordMinute(t, 100, 5, 120);
        }
        // The home screen's sync.
        CommunicateManager.getInstance().addSyncFlowListener(new CommunicateManager.SyncFlowListener() {
            @Override
            public void onSyncEnd(String serialNumber, int resultCode) {
                mResults.add(resultCode);
            }
        });
        assertTrue(CommunicateManager.getInstance().startManualSync());
        await(1);
        assertEquals(0, mResults.get(0));
        // Where the home screen reads the days (the minutes may straddle midnight).
        int steps = 0;
        int points = 0;
        for (ActivityDay day : ActivityDayQueryManager.getInstance().findActivityDay(
                DateUtil.getSpecificDayRange(end - 600).day, DateUtil.getSpecificDayRange(end).day)) {
            steps += day.getSteps();
            points += day.getPoints();
        }
        assertEquals(1000, steps);
        assertTrue(points > 0);
    }

    /** Runs the main looper, a little fake time at a step, until there are this many results. */
    private void await(int count) throws InterruptedException {
        for (int i = 0; i < 3000 && mResults.size() < count; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertEquals(count, mResults.size());
    }
}

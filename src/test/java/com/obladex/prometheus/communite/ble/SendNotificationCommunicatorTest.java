/*
 * Places a simulated tracker within reach and runs SendNotificationCommunicator against an
 * unlinked pedometer that carries the same serial number. It idles the main looper until the
 * communicator reports a failure code, then checks that the code is success and that the tracker
 * showed exactly one notification.
 */
package com.obladex.prometheus.communite.ble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.communite.FailureCode;
import com.obladex.prometheus.device.ShineDevice;
import com.obladex.prometheus.model.Pedometer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SendNotificationCommunicatorTest {

    @Test
    public void findsConnectsAndTellsTheTrackerOfACall() {
        SimulatedTracker tracker = new SimulatedTracker("SH0AZ00001", "Shine", "FW1.0");
        SimulatedTrackerInstaller.install(tracker, "00:11:22:33:44:55");
        Pedometer pedometer = Pedometer.createUnlinkedPedometer();
        // The serial number is what ties this pedometer to the installed tracker.
        pedometer.setSerialNumberString("SH0AZ00001");
        List<Integer> results = new ArrayList<>();

        SendNotificationCommunicator communicator = new SendNotificationCommunicator(RuntimeEnvironment.getApplication());
        communicator.start(results::add, new ShineDevice(pedometer), 0);
        // The loop runs at most 20 passes, and each idle runs whatever the previous step posted to
        // the main looper.
        for (int i = 0; i < 20 && results.isEmpty(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(FailureCode.SUCCESS, (int) results.get(0));
        assertEquals(1, tracker.getNotificationsShown());
    }
}

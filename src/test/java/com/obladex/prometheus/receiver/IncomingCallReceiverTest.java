package com.obladex.prometheus.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.SwarovskiShineDevice;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * With a Swarovski Shine linked (calls on by default), the phone's call state reaches the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class IncomingCallReceiverTest {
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

        callState(TelephonyManager.EXTRA_STATE_IDLE);
        callState(TelephonyManager.EXTRA_STATE_RINGING);
        assertEquals(1, tracker.getNotificationsShown());
    }

    /** The system's broadcast of a call state, then time for the tracker to show it. */
    private static void callState(String state) throws InterruptedException {
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_STATE, state));
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }
}

package com.obladex.prometheus.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * An alarm set on the alarm screens is saved to the server and written to the linked Shine 2.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {
    private final CloudApiServer mServer = new CloudApiServer();
    private final SimulatedTracker mTracker = new SimulatedTracker("S2RAZ00001", "Shine 2", "S21.1.10r");

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        TestAccount.signUp("ann@example.com");
        SimulatedTrackerInstaller.install(mTracker, "00:11:22:33:44:55");
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString("S2RAZ00001");
        pedometer.setFirmwareRevisionString("S21.1.10r");
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void anAlarmAddedFromTheListReachesTheTracker() {
        AlarmsListActivity list = Robolectric.buildActivity(AlarmsListActivity.class).setup().get();
        list.findViewById(R.id.alarms_add_rl).performClick();
        AlarmEditorActivity editor = Robolectric.buildActivity(AlarmEditorActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((ViewGroup) editor.findViewById(R.id.prefs_container)).getChildAt(0).performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(7, 30);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        idleUntil(editor::isFinishing);

        // Day 0x80, 07:30, one-time, on; LED 0, vibe 3, sound 1; a 30-minute window, 1 minute long.
        assertArrayEquals(new byte[] {(byte) 0x80, 7, 30, 1, 1, 0, 3, 1, 30, 1, 0}, mTracker.getAlarm());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.alarms)).getAdapter().getItemCount());
    }

    private static void idleUntil(BooleanSupplier done) {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

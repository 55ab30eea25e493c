/*
 * Checks end to end that an app notification set up through the list, app picker and editor
 * screens plays on a simulated tracker when that app posts a notification. Setup stores a
 * signed-in user and a current pedometer whose serial matches the tracker, installs the tracker at
 * a fixed address, and enables the app's listener in secure settings. Each screen is built by hand
 * from the intent the previous one started. The picker's result is passed back with receiveResult
 * before the editor is opened.
 */
package com.obladex.prometheus.ui.device;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.provider.Settings;
import android.service.notification.StatusBarNotification;
import android.view.ViewGroup;

import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.app.PrometheusNotificationListenerService;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.appnotifications.LedColor;
import com.obladex.prometheus.ui.device.appnotifications.SelectAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * The user adds WhatsApp in a colour and a sequence; a WhatsApp notification then plays on the
 * linked Ray.
 */
@RunWith(RobolectricTestRunner.class)
public class AppNotificationsListActivityTest {
    /**
     * Shared by the stored pedometer, the simulated tracker and the list's start intent, so all
     * three refer to the same device.
     */
    private static final String SERIAL = "B0RAZ00001";

    @Test
    public void anAddedAppsNotificationPlaysOnTheTrackerInItsColourAndSequence() {
        // The database is wiped first, so this pedometer is the only one stored and is marked
        // current.
        DatabaseHelper.getHelper().resetDatabase();
        User.saveEmailAndAuthToken("a@b.c", "token");
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString(SERIAL);
        pedometer.setFirmwareRevisionString("B00.0.40r");
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();
        SimulatedTracker tracker = new SimulatedTracker(SERIAL, "Ray", "B00.0.40r");
        SimulatedTrackerInstaller.install(tracker, "00:11:22:33:44:55");
        // Lists the app's listener service in the secure setting Android reads for notification
        // access.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                "enabled_notification_listeners", "com.obladex.prometheus/.app.PrometheusNotificationListenerService");

        AppNotificationsListActivity list = Robolectric.buildActivity(AppNotificationsListActivity.class,
                AppNotificationsListActivity.getStartIntent(RuntimeEnvironment.getApplication(), SERIAL)).setup().get();
        list.findViewById(R.id.add).performClick();
        Intent selectApp = shadowOf(list).getNextStartedActivity();
        SelectAppActivity select = Robolectric.buildActivity(SelectAppActivity.class, selectApp).setup().get();
        ViewGroup apps = (ViewGroup) select.findViewById(R.id.apps_container);
        apps.getChildAt(apps.getChildCount() - 4).performClick(); // WhatsApp, before its divider and Instagram's row
        // Hands the picker's result code and intent to the list, which then starts the editor for
        // the chosen app.
        shadowOf(list).receiveResult(selectApp, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
        EditAppNotificationActivity edit = Robolectric.buildActivity(EditAppNotificationActivity.class,
                shadowOf(list).getNextStartedActivity()).setup().get();
        ((ViewGroup) edit.findViewById(R.id.available_grid)).getChildAt(4).performClick(); // green
        // Moves from the colour grid to the sequence grid, which reuses the same view id; the
        // second next() completes the last page.
        edit.next();
        ((ViewGroup) edit.findViewById(R.id.available_grid)).getChildAt(2).performClick(); // three times
        edit.next();

        // Only create() is called; the test then calls onNotificationPosted directly instead of
        // going through a bound listener.
        PrometheusNotificationListenerService listener = Robolectric.buildService(
                PrometheusNotificationListenerService.class).create().get();
        // The posted package name has to be that of the app picked from the list for the saved
        // colour and sequence to be played.
        listener.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0,
                new Notification(), Process.myUserHandle(), null, 0));
        // Up to 20 steps of 500 ms fake time, 10 s in all, stopping as soon as the tracker has
        // received a notification.
        for (int i = 0; i < 20 && tracker.getLastNotification() == null; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
        byte[] played = tracker.getLastNotification();
        // Byte 1 must equal the green LED byte and byte 2 the three repeats chosen; byte 6 is also
        // expected to be 3.
        assertEquals(LedColor.getLedByte(LedColor.GREEN), played[1]);
        assertEquals(3, played[2]);
        assertEquals(3, played[6]);
    }
}

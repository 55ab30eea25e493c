/*
 * Sends push broadcasts the way the push service would, and checks that a readable JSON payload
 * becomes one system notification while an unparsable one adds none.
 */
package com.obladex.prometheus.receiver;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ParseBroadcastReceiverTest {

    /**
     * Wraps a JSON payload in the action and extra key the receiver reads.
     */
    private static Intent push(String json) {
        return new Intent("com.evlaria.swarovski.UPDATE_STATUS").putExtra("com.parse.Data", json);
    }

    @Test
    public void pushesBecomeNotificationsAndUnreadableOnesAreDropped() {
        Context context = RuntimeEnvironment.getApplication();
        // As the push service delivers them: broadcasts with the manifest's action.
        context.sendBroadcast(push("{\"alert\":\"50% off straps\",\"category\":3,\"url\":\"http://127.0.0.1/straps\"}"));
        context.sendBroadcast(push("not json"));
        // One idle delivers both broadcasts; the count of 1 below shows that the unparsable push
        // added nothing.
        shadowOf(Looper.getMainLooper()).idle();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("50% off straps", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification's tap intent carries the payload's url as its data.
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("http://127.0.0.1/straps", opened.getDataString());
    }
}

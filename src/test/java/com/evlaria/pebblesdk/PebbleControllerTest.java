/*
 * Checks a sync by app message between a PebbleController and a PebbleWatch that share one random
 * UUID. The two minutes queued on the watch must reach the ISyncHandler, and the sync must then
 * complete with code 0. Parsing runs on a worker thread while watch messages travel through the
 * main looper. So the test steps the looper one task at a time until the data arrives, then drains
 * it and waits for completion.
 */
package com.evlaria.pebblesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.getpebble.android.PebbleWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PebbleControllerTest {
    /**
     * Captured when the instance is built, before setUp changes the default, so tearDown can
     * restore it.
     */
    private final TimeZone mDefaultTimeZone = TimeZone.getDefault();

    /** The watch keeps local time; in UTC that is unix time itself. */
    @Before
    public void setUp() {
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(mDefaultTimeZone);
    }

    @Test
    public void appMessageSyncDeliversTheWatchMinutesThenCompletes() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A fresh UUID per run ties this watch and this controller to each other.
        UUID uuid = UUID.randomUUID();
        PebbleWatch watch = new PebbleWatch(app, uuid);
        // One batch starting at 1500000000. Going by the assertions below, each row is one minute
        // of steps, points and variances.
        watch.addBatch(1500000000L, new int[][]{{12, 300, 7}, {200, 65535, 0}});

        final List<Activity> minutes = new ArrayList<>();
        // Stays −1 if onSyncCompleted never runs, so the code assertion then fails.
        final int[] completion = {-1};
        final CountDownLatch received = new CountDownLatch(1);
        final CountDownLatch completed = new CountDownLatch(1);
        PebbleController controller = PebbleController.getInstance(app, PebbleController.SYNC_CONFIG_APP_MESSAGE, uuid);
        controller.registerSyncingReceiver(new ISyncHandler() {
            @Override
            public void onDataReceived(ArrayList<Activity> data, String debugMessage, String rawData) {
                minutes.addAll(data);
                received.countDown();
            }

            @Override
            public void onSyncCompleted(int code, String message) {
                completion[0] = code;
                completed.countDown();
            }
        });
        assertTrue(controller.startSync(10000));

        // Data is parsed on a worker thread: the watch's next message waits until it is handled.
        while (!received.await(10, TimeUnit.MILLISECONDS)) {
            // Runs at most one looper task per 10 ms wait, which gives the worker time to handle
            // each message before the next one is delivered.
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        // Drains the messages left after the data, including those that lead to completion. The
        // wait after it is capped at 5 seconds.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(completed.await(5, TimeUnit.SECONDS));

        assertEquals(0, completion[0]);
        assertEquals(2, minutes.size());
        assertEquals(1500000000L, minutes.get(0).getStartTimeStamp());
        assertEquals(12, minutes.get(0).getSteps());
        assertEquals(300, minutes.get(0).getPoints());
        assertEquals(7, minutes.get(0).getVariances());
        assertEquals(200, minutes.get(1).getSteps());
        // 65535, the largest unsigned 16-bit value, must come back as is.
        assertEquals(65535, minutes.get(1).getPoints());
        // The two minutes must be contiguous: the end of the first is the start of the second.
        assertEquals(minutes.get(0).getEndTimeStamp(), minutes.get(1).getStartTimeStamp());
    }
}

/*
 * Checks that PrometheusBus.main hands an event posted from another thread to its subscribers on
 * the main looper's thread, and only once that looper runs.
 */
package com.obladex.prometheus.common.event;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Application;
import android.os.Looper;

import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PrometheusBusTest {

    /**
     * The thread of each delivery to onNewDay, in order.
     */
    private final List<Thread> mDeliveredOn = new ArrayList<>();

    @Subscribe
    public void onNewDay(AddNewDayEvent event) {
        mDeliveredOn.add(Thread.currentThread());
    }

    @Test
    public void eventsPostedInTheBackgroundReachSubscribersOnTheMainThread() throws Exception {
        PrometheusBus.main.register(this);
        Thread poster = new Thread(new Runnable() {
            @Override
            public void run() {
                PrometheusBus.main.post(new AddNewDayEvent());
            }
        });
        poster.start();
        poster.join();
        // After join the post has already returned, yet nothing has been delivered: the event
        // waits on the main looper instead of running on the poster thread.
        assertEquals(0, mDeliveredOn.size());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mDeliveredOn.size());
        assertSame(Looper.getMainLooper().getThread(), mDeliveredOn.get(0));
        // Unregistering keeps the shared bus from calling this instance later.
        PrometheusBus.main.unregister(this);
    }
}

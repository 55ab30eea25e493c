/*
 * Calls the native algorithm through EvlariaAlgorithmInterface, after loading the library for the
 * sandbox. One test builds per-minute data by hand: eight quiet hours, then half an hour of
 * walking, then half an hour of light movement. It checks the activity session, the gap and the
 * sleep session derived from that data. The other test packs a raw tracker page, parses it with
 * parseBinary into per-minute data, and checks that the tag inside the page yields a tagged
 * session.
 */
package com.evlaria.cloud.algorithm.algos;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evlaria.cloud.algorithm.NativeLibrary;
import com.evlaria.cloud.algorithm.models.ActivityChangeTagShineVect;
import com.evlaria.cloud.algorithm.models.ActivitySessionShine;
import com.evlaria.cloud.algorithm.models.ActivitySessionShineVect;
import com.evlaria.cloud.algorithm.models.ActivityTypeShine;
import com.evlaria.cloud.algorithm.models.AutoSleepStatChangeShineVect;
import com.evlaria.cloud.algorithm.models.BinaryFileShine;
import com.evlaria.cloud.algorithm.models.BinaryFileShineVect;
import com.evlaria.cloud.algorithm.models.GapSessionShineVect;
import com.evlaria.cloud.algorithm.models.PerMinActShine;
import com.evlaria.cloud.algorithm.models.PerMinActShineVect;
import com.evlaria.cloud.algorithm.models.ProfileShine;
import com.evlaria.cloud.algorithm.models.SessionType;
import com.evlaria.cloud.algorithm.models.TimezoneChangeShineVect;
import com.evlaria.cloud.algorithm.models.UserSleepSessionShine;
import com.evlaria.cloud.algorithm.models.UserSleepSessionShineVect;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class EvlariaAlgorithmInterfaceTest {
    /**
     * A unix time in seconds, used as the first minute in both tests.
     */
    private static final int START = 1500000000;

    @Before
    public void setUp() {
        // Runs before each test. load returns at once when this sandbox's copy is already loaded.
        NativeLibrary.load();
    }

    @Test
    public void buildsActivityAndSleepSessionsFromMinutes() {
        PerMinActShine minutes = new PerMinActShine(START, 0);
        for (int i = 0; i < 480; i++) {
            // Adds 480 minutes whose second field is 3 for the first 240 and 12 for the next 240.
            // The sleep checks below count all 480 as sleep and 240 of them as deep.
            minutes.add(0, i < 240 ? 3 : 12, 0, 0, 0);
        }
        for (int i = 0; i < 30; i++) {
            // These 30 minutes start at minute 480, that is START + 28800. At 110 in the third
            // field they sum to the 30 × 110 = 3300 steps expected of the walk.
            minutes.add(20, 300, 110, 0, 0);
        }
        for (int i = 0; i < 30; i++) {
            // The last 30 minutes must form no session of their own, since exactly one session is
            // expected.
            minutes.add(2, 40, 5, 0, 0);
        }
        PerMinActShineVect perMin = new PerMinActShineVect();
        perMin.add(minutes);

        ActivitySessionShineVect sessions = new ActivitySessionShineVect();
        GapSessionShineVect gaps = new GapSessionShineVect();
        EvlariaAlgorithmInterface.buildUserActivitySessions(perMin, new ActivityChangeTagShineVect(),
                new TimezoneChangeShineVect(), new ProfileShine(), null, sessions, gaps);
        assertEquals(1, sessions.size());
        ActivitySessionShine walk = sessions.get(0);
        assertEquals(START + 480 * 60, walk.getStartTime());
        assertEquals(30 * 60, walk.getDuration());
        assertEquals(3300, walk.getStep());
        assertEquals(ActivityTypeShine.WALKING_TYPE, walk.getType());
        assertEquals(1.47, walk.getDistance(), 0.01);
        assertEquals(1, gaps.size());
        assertEquals(60, gaps.get(0).getPoint());

        UserSleepSessionShineVect sleeps = new UserSleepSessionShineVect();
        EvlariaAlgorithmInterface.buildUserSleepSessions(perMin, new ActivityChangeTagShineVect(),
                new TimezoneChangeShineVect(), new AutoSleepStatChangeShineVect(), sleeps);
        assertEquals(1, sleeps.size());
        UserSleepSessionShine sleep = sleeps.get(0);
        assertEquals(START, sleep.getStartTime());
        assertEquals(480, sleep.getSleepMinute());
        assertEquals(240, sleep.getDeepSleepMinute());
    }

    @Test
    public void parsesTrackerPageFromFirstTimestamp() {
        // A page of the simulated tracker: ten minutes of 100 steps and 20 points, a tag in at the
        // fourth minute and no tag out.
        ByteBuffer page = ByteBuffer.allocate(10 + 10 * 4 + 6).order(ByteOrder.LITTLE_ENDIAN);
        // Header of 2 + 4 + 2 bytes: a count of 1, the start time and a count of 10 minutes.
        page.putShort((short) 1).putInt(START).putShort((short) 10);
        for (int i = 0; i < 10; i++) {
            // Each minute is 4 bytes: 100 steps as a short, then the bytes 20 and 200.
            page.putShort((short) 100).put((byte) 20).put((byte) 200);
        }
        // The tag record time START + 180 falls on the fourth minute, since the minutes start at
        // +0, +60, +120 and +180.
        page.putShort((short) 1).putInt(START + 180).put((byte) 2).put((byte) 1);
        BinaryFileShineVect files = new BinaryFileShineVect();
        // ISO-8859-1 maps each byte to one char, so all 256 byte values pass into the String
        // unchanged.
        files.add(new BinaryFileShine(new String(page.array(), StandardCharsets.ISO_8859_1)));
        PerMinActShineVect perMin = new PerMinActShineVect();
        // The empty string is the expected return value when parsing the page from START + 120.
        assertEquals("", EvlariaAlgorithmInterface.parseBinary(files, null, START + 120, perMin));

        ActivitySessionShineVect sessions = new ActivitySessionShineVect();
        EvlariaAlgorithmInterface.buildUserActivitySessions(perMin, new ActivityChangeTagShineVect(),
                new TimezoneChangeShineVect(), new ProfileShine(), null, sessions, new GapSessionShineVect());
        assertEquals(1, sessions.size());
        assertEquals(START + 180, sessions.get(0).getStartTime());
        assertEquals(SessionType.SESSION_TYPE_TAG, sessions.get(0).getSType());
        // 700 = 7 minutes × 100 steps, the minutes from the tag at +180 to the end of the page at
        // +540.
        assertEquals(700, sessions.get(0).getStep());
    }
}

/*
 * Runs a whole night of phone-based sleep tracking. The setup screens start SleepTrackingService,
 * and the test feeds it accelerometer samples through Robolectric's sensor shadow while advancing
 * the main looper and the service's "SleepTracking" looper. Tracking is then stopped from the
 * timing screen. The test checks the SleepCalculating events received on the Otto bus, the sample
 * log file, and the SleepDay and session that were saved. Everything runs on Robolectric's clock,
 * which the test sets to just after midnight.
 */
package com.obladex.prometheus.ui.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;

import com.evlaria.cloud.algorithm.NativeLibrary;
import com.obladex.prometheus.R;
import com.obladex.prometheus.common.ShakeDetector;
import com.obladex.prometheus.common.event.PrometheusBus;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.service.HomeDataLoader;
import com.squareup.otto.Subscribe;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

// The service loads the algorithm library with System.loadLibrary, which Robolectric makes a no-op
// in the classes it instruments; NativeLibrary loads the built library instead.
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.obladex.prometheus.ui.sleep")
public class SleepTrackingServiceTest {
    /**
     * Filled by the bus subscription in arrival order; the test expects the flag to go true and
     * then false.
     */
    private final List<Boolean> mCalculating = new ArrayList<>();

    /**
     * Called through PrometheusBus.main once the test registers itself, which it does before
     * tracking starts.
     */
    @Subscribe
    public void onSleepCalculating(SleepCalculating event) {
        mCalculating.add(event.isCalculating());
    }

    @Before
    public void setUp() {
        // Loaded before any screen or the service runs, so the algorithm calls find the native
        // code.
        NativeLibrary.load();
        DatabaseHelper.getHelper().resetDatabase();
        // The home screen, where tracking is set up from, made the loader on the main thread.
        HomeDataLoader.getInstance().clearStartDates();
    }

    private static void click(AppCompatActivity activity, String fragmentTag, int id) {
        // The fragment is found by its tag in the support manager, and its button clicked; idling
        // afterwards runs what the click posted.
        activity.getSupportFragmentManager().findFragmentByTag(fragmentTag).getView().findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Lets the seconds pass on the main thread, then runs what came due on the tracking thread.
     */
    private static void idleFor(int seconds) {
        // Moves the shared Robolectric clock forward and runs main-looper work that comes due.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            // Only the tracking thread's looper is drained; after the clock moved, its delayed
            // polls become due too.
            if ("SleepTracking".equals(looper.getThread().getName())) {
                shadowOf(looper).idle();
            }
        }
    }

    @Test
    public void aNightTrackedByThePhoneIsLoggedAndSavedAsTheDaysSleep() throws Exception {
        // The service reads Robolectric's clock: tracking starts at 00:04:30 today, so its
        // five-minute polls of the samples end inside minutes.
        Calendar night = Calendar.getInstance();
        // The date is taken before the time of day is changed, and both refer to today, so it
        // names the day the session is saved under.
        String today = DateUtil.dateFormat(night);
        night.set(Calendar.HOUR_OF_DAY, 0);
        night.set(Calendar.MINUTE, 4);
        night.set(Calendar.SECOND, 30);
        night.set(Calendar.MILLISECOND, 0);
        // From here on, time in the service is Robolectric's clock, starting at 00:04:30.
        SystemClock.setCurrentTimeMillis(night.getTimeInMillis());
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without a registered accelerometer the service would have no sensor to listen to.
        shadowOf(sensorManager).addSensor(accelerometer);
        PrometheusBus.main.register(this);

        SleepTrackingSetupActivity setup = Robolectric.buildActivity(SleepTrackingSetupActivity.class,
                SleepTrackingSetupActivity.getAlarmSettingIntent(app)).setup().get();
        // Drops earlier started-service intents, so the next ones are those sent by the two
        // clicks.
        shadowOf(app).clearStartedServices();
        click(setup, "AlarmSettingFragment", R.id.action_btn);
        click(setup, "SleepConfirmFragment", R.id.action_btn);
        ServiceController<SleepTrackingService> service = Robolectric.buildService(SleepTrackingService.class,
                shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 2);
        idleFor(0);
        // 30 s later the clock reads 00:05:00, when the first sample is sent.
        idleFor(30);

        // From 00:05, twenty minutes of the phone on the bed, a sample every ten seconds: five
        // minutes of light sleep with slight moves, then still deep sleep.
        for (int i = 0; i < 120; i++) {
            // i from 0 to 29 covers the first 300 s, alternating 9.6 and 10; from i = 30 z stays
            // 9.8 for the remaining 15 minutes.
            float z = i >= 30 ? 9.8f : i % 2 == 0 ? 9.6f : 10f;
            shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{0, 0, z}).build());
            idleFor(10);
        }

        // The setup activity asked for the timing screen; Robolectric only records that intent, so
        // the screen is built from it here.
        Intent timing = shadowOf(setup).getNextStartedActivity();
        SleepTimingActivity timingActivity = Robolectric.buildActivity(SleepTimingActivity.class, timing).setup().get();
        click(timingActivity, "SleepObserverFragment", R.id.stop_tracking_btn);
        // The stop click queued a start intent of its own, which is delivered here.
        service.withIntent(shadowOf(app).getNextStartedService()).startCommand(0, 3);
        // Only the shake feedback of the resumed screens listens on.
        for (SensorEventListener listener : shadowOf(sensorManager).getListeners()) {
            // Any listener left that is not a ShakeDetector would mean the service still holds the
            // accelerometer.
            assertTrue(listener instanceof ShakeDetector);
        }
        // Waits up to about 5 s, 500 passes of 10 ms, for both events, since the calculation
        // completes outside the main looper's control.
        for (int i = 0; i < 500 && mCalculating.size() < 2; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Unregistered before the asserts, so a failure does not leave the test subscribed to the
        // bus.
        PrometheusBus.main.unregister(this);
        assertEquals("[true, false]", mCalculating.toString());
        // Runs what is still due on the tracking looper before the log directory is read.
        idleFor(0);
        File[] logs = new File(app.getFilesDir(), "sleep_logs").listFiles();
        // One line per sample: 120 samples sent, 120 lines.
        assertEquals(120, Files.readAllLines(logs[0].toPath()).size());

        SleepDay day = SleepDayQueryManager.getInstance().findSleepDayByDay(today, false);
        // 120 samples at 10 s each give 20 minutes of sleep, 15 of them deep, after the first
        // five.
        assertEquals(20 * 60, day.getSleepDuration());
        assertEquals(15 * 60, day.getDeepSleepDuration());
        SleepSession session = HomeDataLoader.getInstance().getSleepUIDataHashMap().get(today).getSleepSession();
        // Epoch seconds of 00:04:30 plus 30 s, the first sample at 00:05:00.
        long start = night.getTimeInMillis() / 1000 + 30;
        assertEquals(start, session.getRealStartTime());
        // Two state changes, one at the start and one 300 s later, matching where the sample
        // pattern changes.
        assertEquals("[[" + start + ",2],[" + (start + 5 * 60) + ",3]]", session.getSleepStateChangesJson());
    }
}

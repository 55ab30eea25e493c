/*
 * Exercises the home screen and the sleep use cases against a fresh database. UI tests cover the +
 * menu and the activities it starts, the debug entry unlocked from settings, and
 * shake-to-feedback. Others cover the week and month summaries, a drive card, and tagging, moving
 * and deleting a sleep. setUp and tearDown reset the start dates of HomeDataLoader, a shared
 * singleton, so days cached by one test do not reach the next. Sleep tests run use cases on an
 * Otto bus: run registers this class as a subscriber, executes and waits for exactly one posted
 * result. home() builds the activity and idles the main looper so work posted at startup has run.
 */
package com.obladex.prometheus.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.SleepDayQueryManager;
import com.obladex.prometheus.domain.UseCase;
import com.obladex.prometheus.domain.deletesession.DeleteSleepSessionUseCaseImpl;
import com.obladex.prometheus.domain.savesession.SaveSleepSessionUseCaseImpl;
import com.obladex.prometheus.domain.tagsession.TagSleepSessionUseCaseImpl;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.SleepDay;
import com.obladex.prometheus.model.SleepSession;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.AlgorithmUtil;
import com.obladex.prometheus.service.DriveSessionManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.debug.DebugActivity;
import com.obladex.prometheus.ui.home.tagging.SelectActivityTypeActivity;
import com.obladex.prometheus.ui.home.tagging.fingertiphr.HeartRateDetectionActivity;
import com.obladex.prometheus.ui.setting.SettingsActivity;
import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;
import com.squareup.otto.ThreadEnforcer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The h1000dp qualifier gives a 1000dp-tall screen, which decides how much of home is laid out and
 * shown at once.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeFragmentTest {
    /**
     * Date key for today, used both when tagging sleep and when looking up the stored day.
     */
    private static final String TODAY = DateUtil.dateFormat(Calendar.getInstance());
    /**
     * Today's 07:00 in epoch seconds: the start of the day range holding now, plus 7 × 3600.
     */
    private static final int SEVEN_AM = (int) DateUtil.getSpecificDayRange(
            DateUtil.getCurrentTimeInSeconds()).startTime + 7 * 3600;
    /**
     * ThreadEnforcer.ANY lets use cases post their results from a background thread without Otto
     * rejecting them.
     */
    private final Bus mBus = new Bus(ThreadEnforcer.ANY);
    /**
     * Filled by onResult and read by run, which clears it before each use case.
     */
    private final List<Object> mResults = new ArrayList<>();

    /**
     * Depth-first search that is true when any TextView with exactly this text is shown; a hidden
     * match returns false for that branch only, and the search goes on through its siblings.
     */
    private static boolean showsText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.isShown();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (showsText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * setup() takes the activity to resumed, and idling the main looper then runs what it posted
     * during startup.
     */
    private static HomeStoryActivity home() {
        HomeStoryActivity activity = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void setUp() {
        // The empty current day is built only after the reset and clearing, so home starts with an
        // empty today.
        DatabaseHelper.getHelper().resetDatabase();
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
    }

    @After
    public void tearDown() {
        HomeDataLoader.getInstance().clearStartDates();
    }

    @Test
    public void todaysStoryShowsAndTheAddButtonTagsAnActivity() {
        HomeStoryActivity activity = home();
        View root = activity.getWindow().getDecorView();
        assertTrue(showsText(root, activity.getString(R.string.todays_story)));

        // The + menu opens on +, closes when an entry is picked, and each entry starts its own
        // activity, read back from the recorded intents.
        View menu = activity.findViewById(R.id.fab_menu);
        activity.findViewById(R.id.fab_add).performClick();
        assertEquals(View.VISIBLE, menu.getVisibility());
        activity.findViewById(R.id.fab_tag_activity).performClick();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals(SelectActivityTypeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        activity.findViewById(R.id.fab_add).performClick();
        activity.findViewById(R.id.fab_measure_pulse).performClick();
        assertEquals(HeartRateDetectionActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sevenTapsOnTheVersionInSettingsBringTheDebugScreenToTheToolbar() {
        // A first home is built only to show the debug entry hidden before the unlock.
        assertFalse(home().findViewById(R.id.action_debug_input_view).isShown());
        User.saveEmailAndAuthToken("a@b.c", "token");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Seven taps, each followed by idling so every handler posted by a tap runs before the
        // next.
        for (int i = 0; i < 7; i++) {
            settings.findViewById(R.id.tv_version).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

        // A new home is built after the unlock, because the first one was created before it.
        HomeStoryActivity activity = home();
        View debug = activity.findViewById(R.id.action_debug_input_view);
        assertTrue(debug.isShown());
        debug.performClick();
        assertEquals(DebugActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aShakeAsksToSendFeedback() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is added before home is built, so home can find it when it registers
        // for sensor events.
        shadowOf(sensors).addSensor(accelerometer);
        HomeStoryActivity activity = home();
        // Half a second of strong shaking, a sample each 50 ms.
        for (int i = 0; i <= 10; i++) {
            // x swings between +20 and −20 on each sample while y holds 9.8; timestamps are
            // nanoseconds, so 50000000 ns is 50 ms and the 11 samples span 0 to 500 ms.
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 20f : -20f, 9.8f, 0f}).setTimestamp(i * 50000000L).build());
        }
        // The latest dialog must be showing and carry the feedback title.
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.alert_feedback_title),
                ((TextView) alert.findViewById(R.id.dialog_title_tv)).getText().toString());
    }

    @Test
    public void weekAndMonthShowTheSummariesOfTheStoredDays() throws Exception {
        // One stored day for today with 1000 points and 4321 steps, saved before home loads.
        ActivityDay today = ActivityDay.createEmptyInstance();
        today.setDate(DateUtil.dateFormat(Calendar.getInstance()));
        today.setPoints(1000);
        today.setSteps(4321);
        DatabaseHelper.getHelper().save(today);
        HomeStoryActivity activity = home();
        Spinner choice = (Spinner) activity.findViewById(R.id.action_choose_graph_type_spinner);
        View root = activity.getWindow().getDecorView();

        // Index 1 shows the week summary, 2 the month and 0 today's story again, as the awaited
        // titles show.
        choice.setSelection(1);
        awaitText(root, activity.getString(R.string.home_summary_week));
        TextView summary = (TextView) activity.findViewById(R.id.home_summary_text);
        assertTrue(summary.getText().toString().contains("4321 steps"));
        // Points are expected in display form, converted by AlgorithmUtil from the stored 1000.
        assertTrue(summary.getText().toString().startsWith(
                AlgorithmUtil.convertRealPointToDisplayPoint(1000) + " points"));
        // The story pager is hidden while a summary is shown.
        assertEquals(View.GONE, activity.findViewById(R.id.home_story_pager).getVisibility());

        choice.setSelection(2);
        awaitText(root, activity.getString(R.string.home_summary_month));
        assertTrue(summary.getText().toString().contains("4321 steps"));

        choice.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(root, activity.getString(R.string.todays_story)));
    }

    @Test
    public void aDriveRecordedWithHomeOpenShowsItsCard() {
        // The tracker's quadra tap starts a drive; the phone's accelerometer records it.
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        HomeStoryActivity activity = home();
        // Between start and stop the phone's accelerometer sends one sample of 1.5 g on the z
        // axis.
        DriveSessionManager drive = DriveSessionManager.getInstance(app);
        drive.startDriveSession();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(0).setValues(new float[]{0, 0, 1.5f * SensorManager.GRAVITY_EARTH}).build());
        drive.stopDriveSession(false);
        // Idling delivers what the stop posted, so home can show a card with the g-force label.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.g_force)));
    }

    @Test
    public void aTaggedSleepMovedLaterOrEarlierKeepsItsFiguresInItsSpan() throws Exception {
        // An 8-hour sleep from 23:00 the night before to 07:00.
        SleepSession session = tagSleep(SEVEN_AM - 8 * 3600, SEVEN_AM);
        // Woke up half an hour later: as much more light sleep, no awake time.
        run(new SaveSleepSessionUseCaseImpl(mBus, session, editing(session, SEVEN_AM + 1800)));
        HomeStoryActivity activity = home();
        // The card shows 8:31 for the span moved to 07:30; awake time reads 0m and light sleep 8h
        // 31m.
        assertEquals("8:31", ((TextView) activity.findViewById(R.id.story_card_right_top_main_tv)).getText().toString());
        assertEquals("0m", ((TextView) activity.findViewById(R.id.story_number1_value)).getText().toString());
        assertEquals("8h 31m", ((TextView) activity.findViewById(R.id.story_number2_value)).getText().toString());

        // Half an hour earlier than first tagged.
        run(new SaveSleepSessionUseCaseImpl(mBus, session, editing(session, SEVEN_AM - 1800)));
        // Moving the end to 06:30 spans 7 h 30 min from 23:00, yet 451 min, 7 h 31 min, is
        // expected: one minute more, as with 8:31 above. All of it is light sleep, and the stored
        // day's total matches.
        assertEquals(451 * 60, session.getSleepDuration());
        assertEquals(451 * 60, session.getLightSleepDuration());
        assertEquals(0, session.getAwakeDuration());
        assertEquals(0, session.getDeepSleepSecs());
        assertEquals(451 * 60, SleepDayQueryManager.getInstance().findSleepDayByDay(TODAY, false).getSleepDuration());
    }

    @Test
    public void aDeletedSleepLeavesItsDay() throws Exception {
        SleepSession session = tagSleep(SEVEN_AM - 8 * 3600, SEVEN_AM);
        // Deleting goes through the same bus and run helper as tagging.
        run(new DeleteSleepSessionUseCaseImpl(mBus, session));
        SleepDay day = SleepDayQueryManager.getInstance().findSleepDayByDay(TODAY, false);
        // Both the stored day and the loader's cached progress for today drop to 0.
        assertEquals(0, day.getSleepDuration());
        assertEquals(0, day.getLightSleepDuration());
        assertEquals(0, HomeDataLoader.getInstance().getProgressDataHashMap().get(TODAY).getSleepSeconds());
    }

    /**
     * Receives any event posted on mBus while this test is registered.
     */
    @Subscribe
    public void onResult(Object event) {
        mResults.add(event);
    }

    /** Runs a use case as its screen does, and waits for its result. */
    private void run(UseCase useCase) throws InterruptedException {
        // Registered before execute so a quickly posted result is not missed; the wait is up to
        // 500 × 10 ms, 5 s of real time, ending at the first result, and exactly one result must
        // have arrived.
        mBus.register(this);
        mResults.clear();
        useCase.execute();
        for (int i = 0; i < 500 && mResults.isEmpty(); i++) {
            Thread.sleep(10);
        }
        mBus.unregister(this);
        assertEquals(1, mResults.size());
    }

    /** A sleep added with home's +, as stored. */
    private SleepSession tagSleep(int start, int end) throws InterruptedException {
        // Returns the day's first session after tagging; with a fresh database it is the only one.
        run(new TagSleepSessionUseCaseImpl(mBus, TODAY, PrometheusUtils.CURRENT_TIMEZONE_OFFSET, start, end));
        return SleepDayQueryManager.getInstance().findSleepDayByDay(TODAY, false).getSessions().get(0);
    }

    /** The copy the sleep editor saves: the same start, woken up at end. */
    private static SleepSession editing(SleepSession session, int end) {
        SleepSession editing = new SleepSession();
        editing.setEditingStartTime(session.getEditingStartTime());
        editing.setEditingEndTime(end);
        return editing;
    }

    /** The summary is worked out in the background; the main looper delivers it. */
    private static void awaitText(View root, String text) throws InterruptedException {
        // Up to 200 passes of idle plus a 10 ms real sleep, about 2 s, then asserts that the text
        // is shown.
        for (int i = 0; i < 200 && !showsText(root, text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(showsText(root, text));
    }
}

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
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.AlgorithmUtil;
import com.obladex.prometheus.service.DriveSessionManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.debug.DebugActivity;
import com.obladex.prometheus.ui.home.tagging.SelectActivityTypeActivity;
import com.obladex.prometheus.ui.home.tagging.fingertiphr.HeartRateDetectionActivity;
import com.obladex.prometheus.ui.setting.SettingsActivity;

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

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class HomeFragmentTest {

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

    private static HomeStoryActivity home() {
        HomeStoryActivity activity = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Before
    public void setUp() {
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
        assertFalse(home().findViewById(R.id.action_debug_input_view).isShown());
        User.saveEmailAndAuthToken("a@b.c", "token");
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        for (int i = 0; i < 7; i++) {
            settings.findViewById(R.id.tv_version).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }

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
        shadowOf(sensors).addSensor(accelerometer);
        HomeStoryActivity activity = home();
        // Half a second of strong shaking, a sample each 50 ms.
        for (int i = 0; i <= 10; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                    .setValues(new float[] {i % 2 == 0 ? 20f : -20f, 9.8f, 0f}).setTimestamp(i * 50000000L).build());
        }
        Dialog alert = ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        assertEquals(activity.getString(R.string.alert_feedback_title),
                ((TextView) alert.findViewById(R.id.dialog_title_tv)).getText().toString());
    }

    @Test
    public void weekAndMonthShowTheSummariesOfTheStoredDays() throws Exception {
        ActivityDay today = ActivityDay.createEmptyInstance();
        today.setDate(DateUtil.dateFormat(Calendar.getInstance()));
        today.setPoints(1000);
        today.setSteps(4321);
        DatabaseHelper.getHelper().save(today);
        HomeStoryActivity activity = home();
        Spinner choice = (Spinner) activity.findViewById(R.id.action_choose_graph_type_spinner);
        View root = activity.getWindow().getDecorView();

        choice.setSelection(1);
        awaitText(root, activity.getString(R.string.home_summary_week));
        TextView summary = (TextView) activity.findViewById(R.id.home_summary_text);
        assertTrue(summary.getText().toString().contains("4321 steps"));
        assertTrue(summary.getText().toString().startsWith(
                AlgorithmUtil.convertRealPointToDisplayPoint(1000) + " points"));
        assertEquals(View.GONE, activity.findViewById(R.id.home_story_pager).getVisibility());

        choice.setSelection(2);
        awaitText(root, activity.getString(R.string.home_summary_month));
        assertTrue(summary.getText().toString().contains("4321 steps"));

        choice.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(root, activity.getString(R.string.todays_story)));
    }

    @Test
    public void aRecordedDriveShowsItsCard() {
        // The tracker's quadra tap starts a drive; the phone's accelerometer records it.
        Application app = RuntimeEnvironment.getApplication();
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        DriveSessionManager drive = DriveSessionManager.getInstance(app);
        drive.startDriveSession();
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
                .setTimestamp(0).setValues(new float[]{0, 0, 1.5f * SensorManager.GRAVITY_EARTH}).build());
        drive.stopDriveSession(false);
        HomeDataLoader.getInstance().refreshFromLocal();

        HomeStoryActivity activity = home();
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.g_force)));
    }

    /** The summary is worked out in the background; the main looper delivers it. */
    private static void awaitText(View root, String text) throws InterruptedException {
        for (int i = 0; i < 200 && !showsText(root, text); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(showsText(root, text));
    }
}

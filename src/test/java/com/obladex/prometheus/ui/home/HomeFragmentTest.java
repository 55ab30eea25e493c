package com.obladex.prometheus.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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
import com.obladex.prometheus.service.AlgorithmUtil;
import com.obladex.prometheus.service.DriveSessionManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.home.tagging.SelectActivityTypeActivity;
import com.obladex.prometheus.ui.home.tagging.fingertiphr.HeartRateDetectionActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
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

    @Test
    public void todaysStoryShowsAndTheAddButtonTagsAnActivity() {
        DatabaseHelper.getHelper().resetDatabase();
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
        HomeStoryActivity activity = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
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
        HomeDataLoader.getInstance().clearStartDates();
    }

    @Test
    public void weekAndMonthShowTheSummariesOfTheStoredDays() throws Exception {
        DatabaseHelper.getHelper().resetDatabase();
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
        ActivityDay today = ActivityDay.createEmptyInstance();
        today.setDate(DateUtil.dateFormat(Calendar.getInstance()));
        today.setPoints(1000);
        today.setSteps(4321);
        DatabaseHelper.getHelper().save(today);
        HomeStoryActivity activity = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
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
        HomeDataLoader.getInstance().clearStartDates();
    }

    @Test
    public void aRecordedDriveShowsItsCard() {
        DatabaseHelper.getHelper().resetDatabase();
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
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

        HomeStoryActivity activity = Robolectric.buildActivity(HomeStoryActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(showsText(activity.getWindow().getDecorView(), activity.getString(R.string.g_force)));
        HomeDataLoader.getInstance().clearStartDates();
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

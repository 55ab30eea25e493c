/*
 * Opens the session details editor for a weight tag through the intent the tagging flow builds,
 * presses its right-hand button and checks what lands in the local database. The openEditor helper
 * wipes the database, creates the HomeDataLoader singleton and takes the activity through its full
 * lifecycle. It hands back the Robolectric controller so a test can recreate the screen. Each save
 * is awaited by alternating short real sleeps with draining the main looper until the activity
 * finishes.
 */
package com.obladex.prometheus.ui.home.tagging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.LinearLayout;

import com.obladex.prometheus.R;
import com.obladex.prometheus.app.Constants;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.utils.PrometheusUtils;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.WeightDayQueryManager;
import com.obladex.prometheus.model.Weight;
import com.obladex.prometheus.model.WeightDay;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.home.HomeSyncFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class TagWeightDetailsEditorTest {

    @Test
    public void aWeightAddedOnTodayIsStoredOnItsDay() throws InterruptedException {
        // Seconds since the epoch, one minute back; the stored timestamp is compared with this
        // value cast to int, so the editor keeps seconds, not milliseconds.
        long time = System.currentTimeMillis() / 1000 - 60;
        SessionDetailsEditorActivity activity = openEditor(time).get();
        // Date and time share the first row, the weight has the second.
        LinearLayout fields = (LinearLayout) activity.findViewById(R.id.editable_fields_container);
        assertEquals(2, fields.getChildCount());
        assertEquals(2, ((LinearLayout) fields.getChildAt(0)).getChildCount());

        // The right-hand button saves; the loop then polls up to 100 times 20 ms, about two
        // seconds, sleeping so background work can advance and idling the main looper so its
        // posted callbacks, the finish among them, run.
        activity.findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        ShadowActivity shadow = shadowOf(activity);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The session is looked up under today's formatted date, so the day holding the time given
        // to openEditor has to be today.
        WeightDay day = WeightDayQueryManager.getInstance().findWeightDayByDate(DateUtil.dateFormat(Calendar.getInstance()));
        // 150.5 is the weight openEditor put in the intent, read back within 0.001.
        assertEquals(150.5, day.getSessions().get(0).getWeight(), 0.001);
        assertEquals((int) time, day.getSessions().get(0).getTimestamp());
    }

    @Test
    public void aPickerOpenWhenTheScreenTurnsIsClosedAndTheWeightStillSaves() throws InterruptedException {
        ActivityController<SessionDetailsEditorActivity> editor = openEditor(System.currentTimeMillis() / 1000 - 60);
        HomeSyncFlow.clickField(editor.get().getWindow().getDecorView(), editor.get().getString(R.string.weight));
        // The picker appears through a fragment transaction that only takes effect once pending
        // transactions run, so the tag lookup would miss it without this call.
        editor.get().getFragmentManager().executePendingTransactions();
        assertTrue(editor.get().getFragmentManager().findFragmentByTag("weight_picker") != null);

        // Its listener belonged to the editor before the turn, so an OK there went nowhere.
        editor.recreate();
        SessionDetailsEditorActivity activity = editor.get();
        activity.getFragmentManager().executePendingTransactions();
        // After the recreation no picker is left under its tag, and saving from the new instance
        // still ends with RESULT_OK.
        assertNull(activity.getFragmentManager().findFragmentByTag("weight_picker"));
        activity.findViewById(R.id.btn_right).performClick();
        for (int i = 0; i < 100 && !activity.isFinishing(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    private ActivityController<SessionDetailsEditorActivity> openEditor(long time) {
        // Each test starts from an empty database, so the lookup by today's date can only find the
        // session this editor saves.
        DatabaseHelper.getHelper().resetDatabase();
        // Made on the main thread, as the app does, before the use case needs it.
        HomeDataLoader.getInstance();
        // The intent carries the start of the day holding time, time itself, the current timezone
        // offset and a 150.5 weight in US units; setup() runs create, start and resume.
        long date = DateUtil.getSpecificDayRange(time).startTime;
        return Robolectric.buildActivity(SessionDetailsEditorActivity.class,
                EditionIntentCreator.createTagWeightIntent(RuntimeEnvironment.getApplication(),
                        PrometheusUtils.CURRENT_TIMEZONE_OFFSET, date, time,
                        new Weight(150.5, Constants.UNIT_SYSTEM_US))).setup();
    }
}

package com.obladex.prometheus.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.GridView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.widget.ShineTimePicker;
import com.obladex.prometheus.database.ActivityDayQueryManager;
import com.obladex.prometheus.model.ActivityDay;
import com.obladex.prometheus.model.ActivitySession;
import com.obladex.prometheus.ui.profile.TimeDialogFragment;

import org.junit.Test;

import java.util.Calendar;

/**
 * After a sync, a weight added with home's + and a sleep whose wake-up the user moved show on home
 * with their new figures, and reach the cloud: a fresh install gets them back. So does a swim
 * tagged with +, with no pool length yet, in meters.
 */
public class HomeEditUploadTest extends HomeSyncFlow {

    @Test
    public void anAddedWeightAndAnEditedSleepReachTheCloud() throws Exception {
        // The sleep card's edit button, wake-up ten minutes earlier.
        TextView hours = (TextView) card("Sleep").findViewById(R.id.story_card_right_top_main_tv);
        assertEquals(String.format("0:%02d", SLEEP_MINUTES), hours.getText().toString());
        card("Sleep").findViewById(R.id.misfitx_story_card_action_edit).performClick();
        Activity editor = open(shadowOf(mHome).getNextStartedActivity());
        clickField(editor.getWindow().getDecorView(), editor.getString(R.string.sleep_end));
        editor.getFragmentManager().executePendingTransactions();
        TimeDialogFragment picker = (TimeDialogFragment) editor.getFragmentManager().findFragmentByTag("time_picker");
        Calendar wakeUp = Calendar.getInstance();
        wakeUp.setTimeInMillis(mSleepEnd * 1000L - 10 * 60 * 1000L);
        ShineTimePicker timePicker = findPicker(picker.getDialog().getWindow().getDecorView());
        timePicker.setHour(wakeUp.get(Calendar.HOUR_OF_DAY));
        timePicker.setMinute(wakeUp.get(Calendar.MINUTE));
        picker.onClick(null, 1, 0);
        editor.findViewById(R.id.btn_right).performClick();
        awaitFinish(editor);
        String shortened = String.format("0:%02d", SLEEP_MINUTES - 10);
        assertEquals(shortened, ((TextView) card("Sleep").findViewById(R.id.story_card_right_top_main_tv)).getText().toString());

        // + → Add weight, saved as offered.
        mHome.findViewById(R.id.fab_add).performClick();
        mHome.findViewById(R.id.fab_add_weight).performClick();
        editor = open(shadowOf(mHome).getNextStartedActivity());
        editor.findViewById(R.id.btn_right).performClick();
        awaitFinish(editor);
        assertTrue(showsText(mHome, "Weight"));

        // + → Tag activity → Swimming, tagged as offered.
        mHome.findViewById(R.id.fab_add).performClick();
        mHome.findViewById(R.id.fab_tag_activity).performClick();
        Activity types = open(shadowOf(mHome).getNextStartedActivity());
        GridView grid = (GridView) types.findViewById(R.id.grid);
        grid.performItemClick(grid.getChildAt(3), 3, 3);
        types.findViewById(R.id.btn_right).performClick();
        editor = open(shadowOf(types).getNextStartedActivity());
        editor.findViewById(R.id.btn_right).performClick();
        awaitFinish(editor);

        signInOnAFreshInstall();
        assertTrue(showsText(mHome, "Weight"));
        assertEquals(shortened, ((TextView) card("Sleep").findViewById(R.id.story_card_right_top_main_tv)).getText().toString());
        // The swim comes back with no pool length yet, in meters (unit 1).
        ActivityDay today = ActivityDayQueryManager.getInstance().findActivityDayByDay(DateUtil.dateFormat(Calendar.getInstance()));
        today.buildObj();
        ActivitySession swim = null;
        for (ActivitySession session : today.getSessions()) {
            swim = session.getActivityType() == 3 ? session : swim;
        }
        assertNotNull(swim);
        assertEquals(0, swim.getPoolLength());
        assertEquals(1, swim.getPoolLengthUnit());
    }
}

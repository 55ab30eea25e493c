/*
 * Opens a TimeDialogFragment through TimeEditor for an epoch-seconds value, sets its picker to
 * 01:00 and confirms it. The test then checks which day the callback places the picked time on,
 * given a 07:00 milestone.
 */
package com.obladex.prometheus.ui.profile;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.FragmentManager;

import com.obladex.prometheus.common.widget.ShineTimePicker;
import com.obladex.prometheus.ui.home.tagging.TimeEditor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TimeDialogFragmentTest {
    /**
     * Seconds in a day, since TimeEditor works in epoch seconds here.
     */
    private static final long DAY = 24 * 3600;

    @Test
    public void startBeforeTheMilestoneFallsOnTheMilestonesDay() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FragmentManager fragmentManager = activity.getFragmentManager();
        // A one-element array lets the anonymous callback hand its value back to the test.
        final long[] picked = new long[1];
        // A sleep ending at 07:00 (the milestone) that started at 23:00 the day before, in UTC.
        long endDay = 100 * DAY;
        new TimeEditor(fragmentManager, 0).editValue(endDay - 3600, new TimeEditor.TimeEditCallback() {
            @Override
            public int getMilestoneMinutes() {
                return 7 * 60;
            }

            @Override
            public void onValueEdit(Long value) {
                picked[0] = value;
            }
        }, null);
        // Runs the pending transaction so the dialog is added and can be found by its tag.
        fragmentManager.executePendingTransactions();
        TimeDialogFragment dialog = (TimeDialogFragment) fragmentManager.findFragmentByTag("time_picker");

        ShineTimePicker picker = (ShineTimePicker) dialog.customView;
        picker.setHour(1);
        picker.setMinute(0);
        dialog.onClick(null, 1, 0);

        // 01:00 lies before the 07:00 milestone, so it lands on the milestone's day: endDay +
        // 3600, not endDay - DAY + 3600.
        assertEquals(endDay + 3600, picked[0]);
    }
}

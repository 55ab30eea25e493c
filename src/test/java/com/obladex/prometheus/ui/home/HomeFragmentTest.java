package com.obladex.prometheus.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.home.tagging.SelectActivityTypeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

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
        HomeDataLoader.getInstance().clearStartDates();
    }
}

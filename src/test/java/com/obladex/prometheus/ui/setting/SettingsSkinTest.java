/*
 * Seeds a signed-in user, a profile and a current pedometer, then opens SettingsActivity and reads
 * the tint of a checkbox. The test taps the theme circle that is not current and checks that the
 * same open screen now tints with the red accent. checkedTint gives the colour a checkbox shows
 * when enabled and checked, so it reflects which skin is applied.
 */
package com.obladex.prometheus.ui.setting;

import static org.junit.Assert.assertEquals;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.CompoundButtonCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;

import com.elvishew.okskin.OkSkin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.model.Profile;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.ProfileService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Picking another theme in the settings re-skins the settings screen itself.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsSkinTest {

    private static int checkedTint(SettingsActivity activity) {
        // findViewById returns the first view with the platform checkbox id in the layout.
        CompoundButton worldFeed = activity.findViewById(android.R.id.checkbox);
        // The state set is enabled plus checked; 0 comes back if the tint list has no colour for
        // that state.
        return CompoundButtonCompat.getButtonTintList(worldFeed).getColorForState(new int[]{android.R.attr.state_enabled, android.R.attr.state_checked}, 0);
    }

    @Test
    public void pickingTheRedThemeRecoloursTheOpenScreen() {
        // Activities of earlier tests were never destroyed.
        OkSkin.sActivities.clear();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        // Both an auth token and a server user id are stored, so the screen sees a signed-in user.
        User.saveEmailAndAuthToken("a@b.c", "token");
        User.saveUserFromServer("u1", "a@b.c");
        Profile profile = new Profile();
        profile.setServerId("p1");
        ProfileService.getInstance().saveOrUpdate(profile);
        // An 'F' Shine offers the red theme besides the default one.
        Pedometer pedometer = new Pedometer();
        pedometer.setSerialNumberString("SH0FZ00001");
        pedometer.setServerId("d1");
        pedometer.setCurrent(true);
        pedometer.saveOrUpdate();

        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        // Before any tap the screen uses the default accent colour.
        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent), checkedTint(activity));
        ViewGroup skins = activity.findViewById(R.id.skins_container);
        // Two circles, one for the default theme and one for the red theme this serial offers.
        assertEquals(2, skins.getChildCount());
        // The current theme's circle is filled; the other one takes the tap.
        View red = skins.getChildAt(0).hasOnClickListeners() ? skins.getChildAt(0) : skins.getChildAt(1);
        red.performClick();

        assertEquals(ContextCompat.getColor(activity, R.color.colorAccent_skin_red), checkedTint(activity));
        // The container is looked up again after re-skinning and still holds two circles, not an
        // added second set.
        assertEquals(2, ((ViewGroup) activity.findViewById(R.id.skins_container)).getChildCount());
    }
}

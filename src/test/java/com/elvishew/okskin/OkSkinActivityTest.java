/*
 * Checks that a view inflated inside an OkSkinActivity follows a skin change. The panel is first
 * drawn with the default skin's accent color. After OkSkin.setSkin switches to the red LightSkin,
 * the same view object, with no new inflation, carries the red variant of that color.
 */
package com.elvishew.okskin;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.elvishew.okskin.skin.DefaultSkin;
import com.obladex.prometheus.R;
import com.obladex.prometheus.skin.LightSkin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class OkSkinActivityTest {

    /**
     * A bare activity whose only work is to inflate the test panel through onCreateWithSkin, so
     * the panel goes through the skin-aware path.
     */
    public static class PanelActivity extends OkSkinActivity {
        @Override
        protected void onCreateWithSkin(Bundle savedInstanceState) {
            setContentView(R.layout.okskin_test_panel);
        }
    }

    @Test
    public void inflatedViewTakesTheNewSkinsColor() {
        Application app = RuntimeEnvironment.getApplication();
        // The default skin is set before the activity is built, so the first assertion sees its
        // color on the freshly inflated panel.
        OkSkin.init(app, new DefaultSkin(app));
        ActivityController<PanelActivity> controller = Robolectric.buildActivity(PanelActivity.class).setup();
        View panel = controller.get().findViewById(R.id.okskin_test_panel);
        assertEquals(ContextCompat.getColor(app, R.color.colorAccent), ((ColorDrawable) panel.getBackground()).getColor());

        // Nothing is recreated or inflated between this call and the next assertion, so the new
        // color has to reach the view that already exists.
        OkSkin.setSkin(new LightSkin(app, "red"));

        assertEquals(ContextCompat.getColor(app, R.color.colorAccent_skin_red),
                ((ColorDrawable) panel.getBackground()).getColor());
        controller.destroy();
    }
}

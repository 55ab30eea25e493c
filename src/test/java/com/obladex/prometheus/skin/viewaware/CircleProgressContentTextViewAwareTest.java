/*
 * Checks that the skin-aware wrapper for the circular progress text view recolours it: once a dark
 * skin named black is applied, text set afterwards is drawn in that skin's accent colour.
 */
package com.obladex.prometheus.skin.viewaware;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.support.v4.content.ContextCompat;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.CircleProgressContentTextView;
import com.obladex.prometheus.skin.DarkSkin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CircleProgressContentTextViewAwareTest {

    @Test
    public void activityTextTakesTheSkinsAccent() {
        Application app = RuntimeEnvironment.getApplication();
        CircleProgressContentTextView view = new CircleProgressContentTextView(app);
        CircleProgressContentTextViewAware aware = new CircleProgressContentTextViewAware();
        // Null attributes, since the view is built in code and has no layout attributes to read.
        aware.obtainAttributes(app, view, null);

        aware.onSkinChanged(new DarkSkin(app, "black"));
        // The text is set after the skin change, so the check covers text arriving later and still
        // taking the skin's colour.
        view.setText("12", 0);

        assertEquals(ContextCompat.getColor(app, R.color.colorAccent_skin_black), view.getCurrentTextColor());
    }
}

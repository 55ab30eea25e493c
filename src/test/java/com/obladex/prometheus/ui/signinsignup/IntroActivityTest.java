package com.obladex.prometheus.ui.signinsignup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.obladex.prometheus.R;
import com.obladex.prometheus.ui.onboarding.SetupWizardActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IntroActivityTest {

    @Test
    public void aNewUserJoinsOrSignsInThroughTheWizard() {
        IntroActivity activity = Robolectric.buildActivity(IntroActivity.class,
                IntroActivity.getIntroIntent(RuntimeEnvironment.getApplication())).setup().get();

        activity.findViewById(R.id.btn_sign_up).performClick();
        Intent wizard = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetupWizardActivity.class.getName(), wizard.getComponent().getClassName());
        assertEquals(1, wizard.getIntExtra(SetupWizardActivity.EXTRA_INIT_SCREEN, -1));

        activity.findViewById(R.id.btn_sign_in).performClick();
        assertEquals(0, shadowOf(activity).getNextStartedActivity()
                .getIntExtra(SetupWizardActivity.EXTRA_INIT_SCREEN, -1));
    }
}

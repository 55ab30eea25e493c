/*
 * Exercises the sign-up and sign-in forms of the setup wizard against a local CloudApiServer,
 * started and stopped around each test with the local database and profile wiped first. The
 * helpers open the wizard from the intro screen, fill its email, password and name fields and
 * press the action bar's next button; waitFor then holds for a fragment tag and alertShown reads
 * the message of the dialog shown. Wiping the local state mid-test acts as a fresh install, so a
 * later sign-in must bring the account back from the server. One test swaps the locale to zh-rCN,
 * which changes the set and order of social buttons.
 */
package com.obladex.prometheus.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evlaria.swarovski.debug.wxapi.WXEntryActivity;
import com.obladex.prometheus.R;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.User;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.signinsignup.IntroActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A new user joins and a returning one signs in through the wizard's forms, against the stand-in
 * server.
 */
@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {
    /**
     * A new server object per test, since JUnit builds a fresh test instance for each method.
     */
    private final CloudApiServer mServer = new CloudApiServer();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void joinsThenSignsInAndShowsTheServersRefusals() {
        SetupWizardActivity wizard = submit(R.id.btn_sign_up, "ann@example.com", "secret12", "Ann Lee");
        waitFor(wizard, "UserInfoFragment");
        // Right after sign-up the address and name are already stored locally.
        assertEquals("ann@example.com", User.getCurrentUser().getEmail());
        assertEquals("Ann Lee", ProfileService.getInstance().getCurrentProfile().getName());
        wizard.getSupportActionBar().getCustomView().performClick();
        waitFor(wizard, "InitializeGoalFragment");
        // Checked only after leaving the user info step: by then the profile must carry an id from
        // the server.
        assertNotNull(ProfileService.getInstance().getCurrentProfile().getServerId());

        // The same address with a different case must be refused as already used; the empty name
        // is still typed in, unlike null.
        submit(R.id.btn_sign_up, "ANN@example.com", "other123", "");
        assertEquals(wizard.getString(R.string.alert_someone_else_has_used_account), alertShown());

        // A null name leaves the name field untouched; the wrong password must bring the invalid
        // email or password alert.
        submit(R.id.btn_sign_in, "ann@example.com", "wrong123", null);
        assertEquals(wizard.getString(R.string.alert_invalid_email_password), alertShown());

        // After the wipe the sign-in must restore the name from the server, and a returning user
        // lands on the device step rather than the user info step.
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        wizard = submit(R.id.btn_sign_in, "ann@example.com", "secret12", null);
        waitFor(wizard, "SelectDeviceTypeFragment");
        assertEquals("Ann Lee", ProfileService.getInstance().getCurrentProfile().getName());
    }

    @Test
    public void joinsWithLineThenSignsInAgainAfterAFreshInstall() {
        SetupWizardActivity wizard = open(R.id.btn_sign_in);
        // With the default locale the sign-in screen offers a single social button.
        assertEquals(Arrays.asList("Sign in with LINE"), socialButtons(wizard));
        tapSocialButton(wizard, 0);
        waitFor(wizard, "UserInfoFragment");
        // Kept to show that signing in again after the wipe reaches the same account.
        String userId = User.getCurrentUserID();
        wizard.getSupportActionBar().getCustomView().performClick();
        waitFor(wizard, "InitializeGoalFragment");

        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        wizard = open(R.id.btn_sign_in);
        tapSocialButton(wizard, 0);
        waitFor(wizard, "SelectDeviceTypeFragment");
        assertEquals(userId, User.getCurrentUserID());
    }

    @Test
    @Config(qualifiers = "zh-rCN")
    public void joinsWithWechatThroughItsEntryScreen() {
        SetupWizardActivity wizard = open(R.id.btn_sign_up);
        // Under zh-rCN the sign-up screen shows two social buttons, and the first is the one
        // tapped.
        assertEquals(Arrays.asList("Sign up with WeChat", "Sign up with LINE"), socialButtons(wizard));
        tapSocialButton(wizard, 0);
        // Tapping hands off to another activity; building it from the started intent lets the
        // sign-up finish and the wizard reach the user info step.
        Robolectric.buildActivity(WXEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        waitFor(wizard, "UserInfoFragment");
    }

    /** Taps the intro's button and opens the wizard it starts. */
    private static SetupWizardActivity open(int introButton) {
        // The intro is built anew on every call and the wizard from the intent its button started,
        // so each call gives a new wizard instance.
        Robolectric.buildActivity(IntroActivity.class).setup().get().findViewById(introButton).performClick();
        SetupWizardActivity wizard = Robolectric.buildActivity(SetupWizardActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Runs the tasks already posted to the main looper before the caller reads the wizard's
        // views.
        shadowOf(Looper.getMainLooper()).idle();
        return wizard;
    }

    private static List<String> socialButtons(SetupWizardActivity wizard) {
        // The texts come back in child order, which is why the tests compare ordered lists.
        ViewGroup buttons = (ViewGroup) wizard.findViewById(R.id.social_login_container);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < buttons.getChildCount(); i++) {
            texts.add(((TextView) buttons.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static void tapSocialButton(SetupWizardActivity wizard, int index) {
        ((ViewGroup) wizard.findViewById(R.id.social_login_container)).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the wizard from the intro's button, then fills in its form and taps next. */
    private static SetupWizardActivity submit(int introButton, String email, String password, String name) {
        SetupWizardActivity wizard = open(introButton);
        ((EditText) wizard.findViewById(R.id.edit_email)).setText(email);
        ((EditText) wizard.findViewById(R.id.edit_password)).setText(password);
        // null skips the name field, as the sign-in calls pass; an empty string is typed like any
        // other.
        if (name != null) {
            ((EditText) wizard.findViewById(R.id.edit_full_name)).setText(name);
        }
        // Pressing next submits the form; its outcome appears only once waitFor or alertShown runs
        // the looper.
        wizard.getSupportActionBar().getCustomView().performClick();
        return wizard;
    }

    private static void waitFor(SetupWizardActivity wizard, String screen) {
        // Polls for at most 10 s of real time, advancing the fake clock 50 ms per pass with no
        // sleep; on timeout the error carries any alert text, which can take up to another 10 s to
        // gather.
        for (long end = System.currentTimeMillis() + 10000; wizard.getFragmentManager().findFragmentByTag(screen) == null; ) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("no " + screen + "; alert: " + alertShown());
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }

    private static String alertShown() {
        // Returns the message of the latest dialog as soon as it is showing with a message view,
        // or null once 10 s pass with none.
        for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Dialog dialog = ShadowDialog.getLatestDialog();
            TextView message = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_message_tv);
            if (message != null && dialog.isShowing()) {
                return message.getText().toString();
            }
        }
        return null;
    }
}

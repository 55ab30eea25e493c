/*
 * Drives the troubleshooting flow against a stub cloud server. After sign-up, the test answers no
 * to "Did that help?", fills in the problem form and sends it. It then polls until the "message
 * sent" dialog shows, and checks the single ticket the stub server recorded. setUp and tearDown
 * give each test a running server and a cleared database and profile state.
 */
package com.obladex.prometheus.ui.troubleshooting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/**
 * From the troubleshooting screens, "Describe the problem" sends a support ticket that the desk
 * takes.
 */
@RunWith(RobolectricTestRunner.class)
public class SupportTicketTest {
    private final CloudApiServer mServer = new CloudApiServer();

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        // Clears the cached profile state so the signed-up account's data is the one used.
        ProfileService.getInstance().cleanUp();
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void theDescribedProblemIsSentAsATicket() throws Exception {
        TestAccount.signUp("ann@example.com");
        TroubleShootingActivity activity = Robolectric.buildActivity(TroubleShootingActivity.class,
                TroubleShootingActivity.getShootTroubleIntent(RuntimeEnvironment.getApplication())).setup().get();
        // Runs what the screen posted while being set up, so the "no" button is in place.
        shadowOf(Looper.getMainLooper()).idle();
        // "Did that help?" No: the form, with the user's e-mail on file.
        activity.findViewById(R.id.bottom_no).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) activity.findViewById(R.id.et_tsg_email_title)).setText("No steps");
        ((EditText) activity.findViewById(R.id.et_tsg_email_content)).setText("The tracker counts nothing since Monday.");
        // The send goes to the stub server, and its answer is posted back to the main looper.
        activity.findViewById(R.id.tsg_send_button).performClick();

        // Stops once the newest dialog is showing the "message sent" title; each pass sleeps 5 ms
        // of wall time and advances the looper clock by 50 ms, for at most 20 s.
        for (long end = System.currentTimeMillis() + 20000; !shows(ShadowDialog.getLatestDialog(),
                activity.getString(R.string.message_sent)); Thread.sleep(5)) {
            assertTrue("no answer", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
        // Exactly one ticket, so the send did not also submit a duplicate.
        assertEquals(1, mServer.getTickets().size());
        Map<String, String> ticket = mServer.getTickets().get(0);
        // The e-mail comes from the signed-up account, not from anything typed in the form.
        assertEquals("ann@example.com", ticket.get("email"));
        assertEquals("Error code name:Troubleshooting", ticket.get("subject"));
        // The description wraps the typed text with a fixed prefix, so only containment is
        // checked.
        assertTrue(ticket.get("description").contains("User filled problem description: The tracker counts nothing since Monday."));
    }

    private static boolean shows(Dialog dialog, String title) {
        // With no dialog shown yet, or a dialog without this title view, the check returns false
        // and the polling goes on.
        TextView view = dialog == null ? null : (TextView) dialog.findViewById(R.id.dialog_title_tv);
        return view != null && dialog.isShowing() && title.contentEquals(view.getText());
    }
}

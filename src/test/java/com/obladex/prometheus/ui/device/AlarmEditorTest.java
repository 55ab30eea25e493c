/*
 * Drives the alarm list and editor screens against a stub cloud server and a simulated tracker. In
 * each step the test opens the editor from the list, changes the alarm and saves it. It then
 * checks the bytes the tracker holds and the row the list shows. setUp wipes the database and
 * profile, then signs up and links, so each test begins with a linked device and no alarms. add
 * and open build the editor from the intent the list fired, setTime and done save and wait, and
 * tapIn clicks a view by its label. The list in mList is shared by every helper, so it must be
 * built first.
 */
package com.obladex.prometheus.ui.device;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.Shine2Device;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Alarms set on the alarm screens of a linked Shine 2 are saved to the server and written to the
 * tracker, and stay listed after the app reloads the devices from the server.
 */
@RunWith(RobolectricTestRunner.class)
public class AlarmEditorTest {
    /**
     * Started in setUp before any account call and stopped in tearDown after each test.
     */
    private final CloudApiServer mServer = new CloudApiServer();
    /**
     * Linked in setUp; getAlarm() returns the alarm bytes last written to it, read here by index:
     * byte 1 holds the hour and byte 8 the window length.
     */
    private final SimulatedTracker mTracker = new SimulatedTracker("S2RAZ00001", "Shine 2", "S21.1.10r");
    /**
     * Must be set before add, open or assertListed run, since all three read the list from it.
     */
    private AlarmsListActivity mList;

    @Before
    public void setUp() throws Exception {
        // The server is up before signUp and link run, and the database and profile are wiped
        // first, so no earlier test's account or alarms remain.
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        TestAccount.signUp("ann@example.com");
        TestAccount.link(new Shine2Device(), mTracker);
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void alarmsSavedInTurnStayListedAndAreEditedAndDeletedFromTheList() throws Exception {
        // setup() takes the list through create to resume, so it is drawn and empty before the
        // first add.
        mList = Robolectric.buildActivity(AlarmsListActivity.class).setup().get();
        setTime(add(), 7, 30);
        // Day 0x80, 07:30, one-time, on; LED 0, vibe 3, sound 1; a 30-minute window, 1 minute long.
        assertArrayEquals(new byte[] {(byte) 0x80, 7, 30, 1, 1, 0, 3, 1, 30, 1, 0}, mTracker.getAlarm());
        // Exactly one row remains after the reload that done waits for, and it shows 07:30.
        assertListed(7, 30);

        // open() edits the single existing row, so this changes the alarm rather than adding one;
        // byte 1 of the tracker's alarm becomes 6.
        setTime(open(), 6, 45);
        assertEquals(6, mTracker.getAlarm()[1]);
        assertListed(6, 45);

        // The third row (rows and dividers alternate) turns the wake window off.
        AlarmEditorActivity windowEditor = open();
        ((ViewGroup) windowEditor.findViewById(R.id.prefs_container)).getChildAt(4).performClick();
        // Saving without touching the time sends only the toggled window.
        shadowOf(windowEditor).clickMenuItem(R.id.menu_save);
        done(windowEditor);
        // Byte 8, which held the 30-minute window, is 0 once the window is off.
        assertEquals(0, mTracker.getAlarm()[8]);

        AlarmEditorActivity editor = open();
        // Deleting asks for confirmation; tap finds the yes button by its label inside the
        // dialog's view tree.
        editor.findViewById(R.id.delete_alarm).performClick();
        tap(ShadowDialog.getLatestDialog(), editor.getString(R.string.alert_yes));
        done(editor);
        // No rows remain after the reload, so the deleted alarm does not come back from the
        // server.
        assertEquals(0, mList.<RecyclerView>findViewById(R.id.alarms).getAdapter().getItemCount());

        // Adding again after a delete still leaves a single listed alarm, at 21:00.
        setTime(add(), 21, 0);
        assertListed(21, 0);
    }

    /**
     * Clicks the list's add control, then builds the editor from the intent the list started,
     * since Robolectric records that intent without launching the activity.
     */
    private AlarmEditorActivity add() {
        mList.findViewById(R.id.alarms_add_rl).performClick();
        return Robolectric.buildActivity(AlarmEditorActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
    }

    /**
     * Opens the editor for the first row; with one alarm listed, that is the only one.
     */
    private AlarmEditorActivity open() {
        RecyclerView alarms = mList.findViewById(R.id.alarms);
        alarms.getChildAt(0).performClick();
        return Robolectric.buildActivity(AlarmEditorActivity.class, shadowOf(mList).getNextStartedActivity()).setup().get();
    }

    /** Picks the time in the editor and saves. */
    private void setTime(AlarmEditorActivity editor, int hour, int minute) throws InterruptedException {
        ((ViewGroup) editor.findViewById(R.id.prefs_container)).getChildAt(0).performClick();
        // The row click shows a time picker; the latest dialog is taken to be that picker.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Confirming hands the chosen time back to the editor; idling the main looper delivers it
        // before save is pressed.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(editor).clickMenuItem(R.id.menu_save);
        done(editor);
    }

    /**
     * Waits for the editor to close once the tracker took the change, then for the devices and
     * their alarms that the app reloads from the server a few seconds after.
     */
    private static void done(AlarmEditorActivity editor) throws InterruptedException {
        // First waits up to 20 s of real time for the editor to finish; idleUntil asserts if it
        // never does.
        idleUntil(editor::isFinishing);
        // Then runs 200 steps of 50 ms fake time, 10 s in all, each with a 5 ms real sleep so
        // other threads can answer, which covers the delayed reload from the server.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /**
     * Expects exactly one row, and builds the expected text with DateUtil.formatTime rather than a
     * fixed string.
     */
    private void assertListed(int hour, int minute) {
        RecyclerView alarms = mList.findViewById(R.id.alarms);
        assertEquals(1, alarms.getAdapter().getItemCount());
        assertEquals(DateUtil.formatTime(hour, minute),
                ((TextView) alarms.getChildAt(0).findViewById(R.id.alarm_time)).getText().toString());
    }

    /**
     * Clicks the first view under the dialog's decor view whose text equals text.
     */
    private static void tap(Dialog dialog, String text) {
        tapIn(dialog.getWindow().getDecorView(), text);
    }

    /**
     * Depth-first search: a matching TextView is clicked and its performClick result returned,
     * otherwise each child is tried in order and the first true ends the walk; false when nothing
     * matches.
     */
    private static boolean tapIn(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view.performClick();
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (tapIn(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    private static void idleUntil(BooleanSupplier done) {
        // The deadline is real time, 20000 ms from the call; each pass advances the main looper by
        // 50 ms of fake time, and the assert fails the test once the deadline passes with done
        // still false.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); ) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        }
    }
}

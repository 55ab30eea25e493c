/*
 * Shared setup for home screen tests. Each test starts after a signed-up user with a linked
 * simulated tracker has synced 40 minutes of sleep then 10 of walking, with home open and showing
 * the sleep. setUp loads the native algorithm library and wipes the database, profile and loader
 * start dates. It then starts the stub server before the sync. Subclasses get helpers that open
 * the activity an intent names, wait for an editor to finish and bring home back, and find a card
 * or field by its label. Another helper reloads days from the server as on a fresh install. Each
 * wait goes through await, which advances the main looper in fake time between short real sleeps.
 */
package com.obladex.prometheus.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evlaria.ble.simulator.SimulatedTracker;
import com.evlaria.cloud.algorithm.NativeLibrary;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.TestAccount;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.common.widget.AbstractStoryCardView;
import com.obladex.prometheus.common.widget.EditableValueView;
import com.obladex.prometheus.common.widget.ShineTimePicker;
import com.obladex.prometheus.communite.CommunicateManager;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.device.ShineDevice;
import com.obladex.prometheus.domain.GetListener;
import com.obladex.prometheus.model.DataRequestModel;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.HomeStoryActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start of the home tests: a user who walked and slept with the tracker syncs it from home.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public abstract class HomeSyncFlow {
    /**
     * Package-private so subclasses can derive the expected sleep text, 0:40, and 0:30 after
     * moving the wake-up ten minutes earlier.
     */
    static final int SLEEP_MINUTES = 40;
    private static final int WALK_MINUTES = 10;

    private final CloudApiServer mServer = new CloudApiServer();
    /**
     * Result codes from onSyncEnd; the sync counts as done once this holds one.
     */
    private final List<Object> mResults = new ArrayList<>();
    /**
     * Kept so awaitFinish can pause and resume home; replaced when signInOnAFreshInstall reopens
     * home.
     */
    private ActivityController<HomeStoryActivity> mHomeController;
    /**
     * Replaced in signInOnAFreshInstall, so subclasses should read it after that call rather than
     * hold an earlier reference.
     */
    HomeStoryActivity mHome;

    @Before
    public void setUp() throws Exception {
        NativeLibrary.load();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        HomeDataLoader.getInstance().clearStartDates();
        mServer.start();
        syncAWalkAndANightFromHome();
    }

    @After
    public void tearDown() {
        mServer.stop();
        HomeDataLoader.getInstance().clearStartDates();
    }

    /**
     * Epoch seconds of the last sleeping minute, set while building the synced data.
     */
    long mSleepEnd;

    /**
     * Signs up, links the simulated tracker, opens home and syncs a night's sleep followed by a
     * walk, which end now.
     */
    private void syncAWalkAndANightFromHome() throws Exception {
        TestAccount.signUp("ann@example.com");
        SimulatedTracker tracker = new SimulatedTracker("SH0AZ00001", "Shine", "FW1.0");
        TestAccount.link(new ShineDevice(), tracker);
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
        mHomeController = Robolectric.buildActivity(HomeStoryActivity.class).setup();
        mHome = mHomeController.get();

        // Still minutes, deep and light in turn, then walking ones; the sync takes what the
        // tracker recorded after the last sync, set back by as much.
        Pedometer pedometer = DeviceManager.getInstance().getCurrentDevice().getPedometer();
        // The last sync time in seconds, floored to a whole minute: 1000 s becomes 960 s.
        long end = pedometer.getLastSuccessfulSyncedTime() / 60 * 60;
        // start is 50 minutes earlier, and the last sync time is moved back to it so the sync
        // covers exactly these minutes.
        long start = end - (SLEEP_MINUTES + WALK_MINUTES) * 60;
        pedometer.setLastSuccessfulSyncedTime(start);
        pedometer.saveOrUpdate();
        // The 40th minute from start; minutes 0 to 39 are sleep because the loop tests t <=
        // mSleepEnd, and the last 10 are walking.
        mSleepEnd = start + (SLEEP_MINUTES - 1) * 60;
        for (long t = start; t < end; t += 60) {
            boolean asleep = t <= mSleepEnd;
            // Asleep minutes record 0 for the first two values and alternate 3 and 12 for the
            // third by even and odd minute; walking minutes record 110, 60 and 120.
            tracker.recordMinute(t, asleep ? 0 : 110, asleep ? 0 : 60, asleep ? (t / 60 % 2 == 0 ? 3 : 12) : 120);
        }
        // Registered before the manual sync starts, so its end is not missed.
        CommunicateManager.getInstance().addSyncFlowListener(new CommunicateManager.SyncFlowListener() {
            @Override
            public void onSyncEnd(String serialNumber, int resultCode) {
                mResults.add(resultCode);
            }
        });
        // The sync must be accepted; the wait then needs both a single result and a shown Sleep
        // text, and the result must be 0.
        assertTrue(CommunicateManager.getInstance().startManualSync());
        await(new Callable<Boolean>() {
            public Boolean call() {
                return mResults.size() == 1 && showsText(mHome, "Sleep");
            }
        });
        assertEquals(0, mResults.get(0));
    }

    /**
     * Once the upload queue is empty, the phone forgets everything and loads the days from the
     * server, as after a sign-in on a new phone, then opens home again.
     */
    void signInOnAFreshInstall() throws Exception {
        // Waits until no DataRequestModel rows remain, so everything queued has been sent before
        // the local data is dropped.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return DatabaseHelper.getHelper().getDao(DataRequestModel.class).countOf() == 0;
            }
        });
        // Home is finished before the wipe; the database, the loader's start dates and its local
        // data are all cleared.
        mHome.finish();
        DatabaseHelper.getHelper().resetDatabase();
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().clearLocal();
        final List<Object> loaded = new ArrayList<>();
        // Either callback adds to loaded, so a failure also ends the wait and is not asserted
        // here.
        HomeDataLoader.getInstance().loadDataFromToday(true, new GetListener<HomeDataLoader.HomeData>() {
            @Override
            public void onSuccess(HomeDataLoader.HomeData data) {
                loaded.add(data);
            }

            @Override
            public void onFailed(String errStr) {
                loaded.add(errStr);
            }
        });
        await(new Callable<Boolean>() {
            public Boolean call() {
                return !loaded.isEmpty();
            }
        });
        // A new controller and activity replace the old ones, and idling lets them show the
        // reloaded days.
        mHomeController = Robolectric.buildActivity(HomeStoryActivity.class).setup();
        mHome = mHomeController.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Today's activity graph, as the graph button shows it, has a bar above zero.
     */
    boolean graphHasActivity() {
        // Clicks the graph button and idles, then reads today's graph points from the loader
        // rather than from views: true at the first unscaled point above 0, false if there are
        // none.
        mHome.findViewById(R.id.action_right_imageview).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        for (Float point : HomeDataLoader.getInstance().getActivityGraphDataHashMap()
                .get(DateUtil.dateFormat(Calendar.getInstance())).getUnscaledPoints()) {
            if (point > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Builds whichever activity class the intent names; asserts first that an intent exists, since
     * getNextStartedActivity gives null when nothing was started.
     */
    Activity open(Intent intent) throws Exception {
        assertNotNull(intent);
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
    }

    void awaitFinish(final Activity activity) throws Exception {
        await(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
        // Home comes back to the front.
        mHomeController.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shown story card with this title. */
    View card(String title) {
        // Climbs from the shown title to the enclosing AbstractStoryCardView; findText returns
        // only shown views, so the title must be on screen.
        View view = findText(mHome.getWindow().getDecorView(), title);
        while (!(view instanceof AbstractStoryCardView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Taps the value of the field with this label. */
    public static void clickField(View root, String label) {
        // Climbs from the label to its EditableValueView, then clicks every direct child that has
        // a click listener.
        View view = findText(root, label);
        while (!(view instanceof EditableValueView)) {
            view = (View) view.getParent();
        }
        for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
            if (((ViewGroup) view).getChildAt(i).hasOnClickListeners()) {
                ((ViewGroup) view).getChildAt(i).performClick();
            }
        }
    }

    static ShineTimePicker findPicker(View view) {
        // Depth-first: returns the first ShineTimePicker in the tree, the view itself if it is
        // one, or null when there is none.
        for (int i = 0; view instanceof ViewGroup && !(view instanceof ShineTimePicker)
                && i < ((ViewGroup) view).getChildCount(); i++) {
            ShineTimePicker found = findPicker(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return view instanceof ShineTimePicker ? (ShineTimePicker) view : null;
    }

    /**
     * True when a shown TextView with exactly this text exists anywhere in the activity's window.
     */
    static boolean showsText(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text) != null;
    }

    private static View findText(View view, String text) {
        // A match must also be shown; a hidden match is skipped and the search goes on through the
        // rest of the tree.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()) && view.isShown()) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Runs the main looper, a little fake time at a step, while the server and the tracker answer. */
    private static void await(Callable<Boolean> condition) throws Exception {
        // Up to 3000 steps of 50 ms fake time, 150 s of looper time, each with a 5 ms real sleep
        // so server and tracker threads can run; the final assert fails if the condition still
        // does not hold.
        for (int i = 0; i < 3000 && !condition.call(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
        assertTrue(condition.call());
    }
}

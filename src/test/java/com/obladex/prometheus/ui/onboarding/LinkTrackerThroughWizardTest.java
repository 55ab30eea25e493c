/*
 * Runs the whole onboarding path under Robolectric against a local CloudApiServer and a simulated
 * tracker installed in setUp, driving each screen by clicks. The helper run pumps the main looper
 * in both fake and real time and builds every activity started meanwhile, so mActivity follows the
 * newest screen. waitFor and waitForScreen poll through run until a fragment tag or activity class
 * appears, failing after 20 s. The single test joins, steps through the wizard and links the
 * tracker, then relaunches to change a device setting, checks it on the server through
 * serverClockState and finally removes the device.
 */
package com.obladex.prometheus.ui.onboarding;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.evlaria.ble.SimulatedTrackerInstaller;
import com.evlaria.ble.simulator.SimulatedTracker;
import com.obladex.prometheus.R;
import com.obladex.prometheus.api.APIClient;
import com.obladex.prometheus.api.core.RequestListener;
import com.obladex.prometheus.api.request.device.DevicesRequest;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.model.Pedometer;
import com.obladex.prometheus.service.DeviceManager;
import com.obladex.prometheus.service.ProfileService;
import com.obladex.prometheus.stub.CloudApiServer;
import com.obladex.prometheus.ui.HomeStoryActivity;
import com.obladex.prometheus.ui.LauncherActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A new user joins, walks the wizard to Select a device, links the simulated Swarovski Shine from
 * the scan list and reaches home; a relaunch goes home again, the time display switched off on the
 * device tab is off on the server once the tab is left, and Remove there unlinks the tracker.
 */
@RunWith(RobolectricTestRunner.class)
public class LinkTrackerThroughWizardTest {
    /**
     * Started in setUp and stopped in tearDown; JUnit builds a new test instance, and so a new
     * server object, for each test method.
     */
    private final CloudApiServer mServer = new CloudApiServer();
    /**
     * The screen the test currently acts on; launch and run reassign it, so views are looked up
     * again after either.
     */
    private Activity mActivity;

    @Before
    public void setUp() throws Exception {
        mServer.start();
        DatabaseHelper.getHelper().resetDatabase();
        ProfileService.getInstance().cleanUp();
        // Installs one simulated tracker with serial SC0AZ00001, which the scan list must show and
        // the linked device must carry.
        SimulatedTrackerInstaller.install(new SimulatedTracker("SC0AZ00001", "Shine", "FW1.0"), "F0:00:00:00:00:01");
    }

    @After
    public void tearDown() {
        mServer.stop();
    }

    @Test
    public void joinsLinksTheTrackerGoesHomeAndRemovesIt() {
        launch();
        mActivity.findViewById(R.id.btn_sign_up).performClick();
        // run rather than a plain idle, since the click starts the wizard activity and only run
        // builds it into mActivity.
        run(500);
        ((EditText) mActivity.findViewById(R.id.edit_email)).setText("ann@example.com");
        ((EditText) mActivity.findViewById(R.id.edit_password)).setText("secret12");
        ((EditText) mActivity.findViewById(R.id.edit_full_name)).setText("Ann Lee");
        // Each next() leaves the current step and waitFor holds until the named fragment is
        // present, so the steps must be listed in the wizard's order.
        for (String step : new String[]{"UserInfoFragment", "InitializeGoalFragment", "SelectDeviceTypeFragment"}) {
            next();
            waitFor(step);
        }
        assertTrue(mActivity.findViewById(R.id.standalone_fab).isShown());
        ((ViewGroup) mActivity.findViewById(R.id.select_device_grid_view)).getChildAt(0).performClick();
        waitFor("ScannedDevicesListFragment");
        View item = mActivity.findViewById(R.id.serial_number);
        assertEquals("SC0AZ00001", ((TextView) item).getText().toString());
        // The serial text view sits inside its list row; the click goes to the row, the direct
        // child of the RecyclerView, so the loop climbs parents until it reaches it.
        while (!(item.getParent() instanceof android.support.v7.widget.RecyclerView)) {
            item = (View) item.getParent();
        }
        item.performClick();
        // The tutorial's pages while the link runs, then the finish step.
        for (long end = System.currentTimeMillis() + 60000; ; next()) {
            assertTrue("no finish step", System.currentTimeMillis() < end);
            run(1000);
            View finish = mActivity.findViewById(R.id.btn_success);
            if (finish != null && finish.isShown()) {
                break;
            }
        }
        mActivity.findViewById(R.id.btn_success).performClick();
        waitForScreen(HomeStoryActivity.class);
        // The linked device must be the one installed in setUp.
        assertEquals("SC0AZ00001", DeviceManager.getInstance().getCurrentDevice().getSerialNumber());

        // A second launch, with the account and device still stored, must go straight to home.
        launch();
        waitForScreen(HomeStoryActivity.class);
        ((TabLayout) mActivity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        run(1000);
        // "Show the time" switched off, then another tab: the server has the clock off.
        assertEquals(1, DeviceManager.getInstance().getCurrentDevice().getClockState());
        ((ViewGroup) mActivity.findViewById(R.id.prefs_container)).getChildAt(0).performClick();
        ((TabLayout) mActivity.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // The server is asked again after every 500 ms of run until it reports 0, for at most 20
        // s.
        for (long end = System.currentTimeMillis() + 20000; serverClockState() != 0; ) {
            assertTrue("the server keeps the clock on", System.currentTimeMillis() < end);
            run(500);
        }
        ((TabLayout) mActivity.findViewById(R.id.tabLayout)).getTabAt(2).select();
        run(1000);
        // Remove gets three seconds of run, after which no device may be current.
        mActivity.findViewById(R.id.remove_device).performClick();
        run(3000);
        assertNull(DeviceManager.getInstance().getCurrentDevice());
    }

    /** The clock state of the account's tracker, as the server answers the app's device list. */
    private int serverClockState() {
        // Filled by the listener on the main looper, so the poll below has to keep running the
        // looper for the answer to arrive.
        final List<Pedometer> devices = new ArrayList<>();
        APIClient.DeviceApi.listAllDevices(new RequestListener<DevicesRequest>() {
            @Override
            public void onResponse(DevicesRequest response) {
                devices.addAll(response.devices);
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed request throws from inside the looper's callback, which ends the run
                // that drove it and with it the test.
                throw new AssertionError(error);
            }
        });
        for (long end = System.currentTimeMillis() + 20000; devices.isEmpty(); ) {
            assertTrue("no devices", System.currentTimeMillis() < end);
            run(100);
        }
        // Only the first device in the answer is read.
        return devices.get(0).getClockState();
    }

    private void launch() {
        // setup() runs create, start and resume; run(500) then opens whatever screen the launcher
        // starts.
        mActivity = Robolectric.buildActivity(LauncherActivity.class).setup().get();
        run(500);
    }

    /**
     * The wizard's next button is the action bar's custom view, so the current activity has to be
     * an AppCompatActivity that has one.
     */
    private void next() {
        ((AppCompatActivity) mActivity).getSupportActionBar().getCustomView().performClick();
    }

    /** Runs the main looper in fake and real time, and opens each screen started meanwhile. */
    private void run(long millis) {
        // Each pass moves the fake clock 50 ms but takes only about 5 ms of real time plus its
        // work, so run(1000) can advance the looper by up to about 10 s of fake time in 200
        // passes.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                // The real sleep gives background threads time to make progress between looper
                // passes.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            Intent next;
            // Every intent started since the last pass is taken from the application's queue and
            // built into a resumed activity of the named class, the last becoming mActivity; an
            // intent the test wants to read itself must be taken before run drains it.
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                try {
                    mActivity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                            .asSubclass(Activity.class), next).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new AssertionError(e);
                }
            }
        }
    }

    private void waitFor(String step) {
        // Looks only at mActivity, which run can replace mid-wait, so a step counts as reached
        // only on the newest screen.
        for (long end = System.currentTimeMillis() + 20000; mActivity.getFragmentManager().findFragmentByTag(step) == null; ) {
            assertTrue("no " + step, System.currentTimeMillis() < end);
            run(100);
        }
    }

    private void waitForScreen(Class<? extends Activity> screen) {
        // isInstance lets a subclass of the expected screen count as well.
        for (long end = System.currentTimeMillis() + 20000; !screen.isInstance(mActivity); ) {
            assertTrue("no " + screen.getSimpleName(), System.currentTimeMillis() < end);
            run(100);
        }
    }
}

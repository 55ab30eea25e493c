/*
 * Drives the fingertip heart-rate screen under Robolectric by feeding synthetic camera preview
 * frames whose brightness rises and falls at 1.2 Hz, then follows the result screen it starts
 * through to saving. ShadowOpenedCamera replaces Camera.open so the test can hold the camera the
 * activity opened and push frames into its preview callback. The frame loop runs in real time, and
 * it latches whether the live analysis was shown before a result screen was started. Once saved,
 * the rate must be in today's heart-rate day and an item must appear in today's home story list.
 */
package com.obladex.prometheus.ui.home.tagging.fingertiphr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.os.Looper;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.DateUtil;
import com.obladex.prometheus.database.DatabaseHelper;
import com.obladex.prometheus.database.HeartRateDayQueryManager;
import com.obladex.prometheus.model.HeartRateDay;
import com.obladex.prometheus.service.HomeDataLoader;
import com.obladex.prometheus.ui.home.uidata.StoryItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

/**
 * A fingertip pulsing at 72 beats a minute over the camera: the rate is found, shown and saved.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeartRateDetectionActivityTest.ShadowOpenedCamera.class)
public class HeartRateDetectionActivityTest {

    @Implements(Camera.class)
    public static class ShadowOpenedCamera extends ShadowCamera {
        /**
         * Static so the test can reach the camera the activity opened; it holds the last camera
         * opened through this shadow.
         */
        static Camera sCamera;

        @Implementation
        protected static Camera open() {
            // Delegates to Robolectric's own camera shadow and records what it returns.
            return sCamera = ShadowCamera.open();
        }
    }

    /**
     * Advances the main looper's fake clock by ms and runs every task due by then; idle(0) runs
     * only what is already due.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void pulsingFramesGiveARateThatIsSavedForTheDay() throws Exception {
        // The database and the loader's day state are cleared and an empty current day is built,
        // so the day found afterwards can only come from this run.
        DatabaseHelper.getHelper().resetDatabase();
        HomeDataLoader.getInstance().clearStartDates();
        HomeDataLoader.getInstance().buildCurrentEmptyDay();
        ActivityController<HeartRateDetectionActivity> controller = Robolectric.buildActivity(HeartRateDetectionActivity.class).setup();
        Activity activity = controller.get();
        // The first-open warning, then the notice.
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        ShadowDialog.getLatestDialog().dismiss();
        idle(0);
        TextureView texture = activity.findViewById(R.id.camera_view);
        // The texture listener is called by hand with a 1 by 1 surface to report the preview
        // surface as ready; by the next line the activity must have opened the camera, since
        // sCamera is read there.
        texture.getSurfaceTextureListener().onSurfaceTextureAvailable(new SurfaceTexture(0), 1, 1);
        Camera.Size size = ShadowOpenedCamera.sCamera.getParameters().getPreviewSize();

        // Red frames whose brightness beats at 1.2 Hz, about 30 a second (the detection times them
        // by the wall clock), until a result opens; meanwhile the analysis shows the live pulse.
        Intent result = null;
        boolean analyzing = false;
        // t is the real milliseconds since the loop began; each pass sends one frame, and the loop
        // ends only when the activity starts another screen or 40 s pass.
        for (long start = System.currentTimeMillis(), t = 0; result == null; t = System.currentTimeMillis() - start) {
            assertTrue("no result", t < 40000);
            // An NV21 frame is a luma plane of width times height bytes followed by half as many
            // interleaved chroma bytes; a 640 by 480 preview gives 307200 plus 153600, 460800
            // bytes.
            byte[] nv21 = new byte[size.width * size.height * 3 / 2];
            // Each luma byte is 120 plus 3 times the sine of a 1.2 Hz wave at t; near t of 208 ms
            // the sine peaks and the value rounds to 123, and 1.2 beats a second is the 72 a
            // minute checked later.
            Arrays.fill(nv21, 0, size.width * size.height, (byte) Math.round(120 + 3 * Math.sin(2 * Math.PI * 1.2 * t / 1000)));
            // The chroma half gets the same pair of bytes throughout, so only brightness changes
            // from frame to frame.
            for (int i = size.width * size.height; i < nv21.length; i += 2) {
                nv21[i] = (byte) 208;
                nv21[i + 1] = (byte) 108;
            }
            shadowOf(ShadowOpenedCamera.sCamera).invokePreviewCallback(nv21);
            // The real sleep moves the wall clock on about 30 ms per frame, and idle(30) lets the
            // looper's timers keep pace.
            Thread.sleep(30);
            idle(30);
            // Taking the next started activity removes it from the shadow's queue, so the intent
            // is kept here to open the result screen later.
            result = shadowOf(activity).getNextStartedActivity();
            TextView action = activity.findViewById(R.id.tv_action);
            TextView pulse = activity.findViewById(R.id.tv_heart_rate);
            // OR-ed in so one sighting is enough: the action text must read the analyzing string
            // while the bpm label and a non-empty pulse value are both visible.
            analyzing |= action != null && activity.getString(R.string.analyzing_pulse).contentEquals(action.getText())
                    && activity.findViewById(R.id.tv_bpm).getVisibility() == View.VISIBLE
                    && pulse.getVisibility() == View.VISIBLE && pulse.length() > 0;
        }
        assertTrue("no analysis shown", analyzing);
        assertTrue(activity.isFinishing());
        // Leaving the screen stops the detection timer and the camera.
        controller.pause().stop().destroy();

        // The result screen is built from the intent the detection screen started, so it shows
        // whatever rate that intent carries.
        Activity resultActivity = Robolectric.buildActivity(HeartRateResultActivity.class, result).setup().get();
        int shown = Integer.parseInt(((TextView) resultActivity.findViewById(R.id.tv_heart_rate)).getText().toString());
        // The displayed rate may be off by up to 2 from 72.
        assertEquals(72, shown, 2);
        resultActivity.findViewById(R.id.btn_save).performClick();
        // Saving is awaited for up to 500 passes of 10 ms, about five seconds.
        for (int i = 0; i < 500 && !resultActivity.isFinishing(); i++) {
            Thread.sleep(10);
            idle(0);
        }
        assertTrue(resultActivity.isFinishing());

        String today = DateUtil.dateFormat(Calendar.getInstance());
        HeartRateDay day = HeartRateDayQueryManager.getInstance().findDay(today);
        assertNotNull(day);
        // The first session of today's stored day must hold exactly the value the screen showed.
        assertEquals(shown, (int) day.getSessions().get(0).getHeartRate());
        boolean onHome = false;
        // Today's story list in the home loader must contain an item of type 11.
        for (StoryItem item : HomeDataLoader.getInstance().getStoryDataHashMap().get(today)) {
            onHome |= item.getItemType() == 11;
        }
        assertTrue(onHome);
        // Cleared again so the start dates this run left in the shared singleton do not reach
        // later tests.
        HomeDataLoader.getInstance().clearStartDates();
    }
}

/*
 * Drives PulsarDetection with synthetic NV21 camera frames of a red fingertip. A brightness pulse
 * at 1.2 Hz must come out as about 72 beats a minute with status 10. Frames with no pulse must
 * give status -20.
 */
package com.evlaria.algorithm.heartrate;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.evlaria.algorithm.heartrate.camera.RgbaFrame;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PulsarDetectionTest {

    /** Feeds 21 s of 30 fps frames of a red fingertip whose brightness beats at the given amplitude. */
    private static PulsarDetection measure(double amplitude) {
        PulsarDetection detection = new PulsarDetection();
        detection.init();
        // k runs from 0 through 630, which is 631 frames. Time is in milliseconds, so k = 30 gives
        // 1000 ms.
        for (int k = 0; k <= 21 * 30; k++) {
            long time = k * 1000L / 30;
            byte[] nv21 = new byte[16 * 16 * 3 / 2];
            // A sine at 1.2 Hz is 1.2 × 60 = 72 beats a minute. Luma swings between 120 −
            // amplitude and 120 + amplitude, so amplitude 0 gives a flat 120.
            byte luma = (byte) Math.round(120 + amplitude * Math.sin(2 * Math.PI * 1.2 * time / 1000));
            for (int i = 0; i < 16 * 16; i++) {
                nv21[i] = luma;
            }
            // After the 16 × 16 = 256 luma bytes come 128 bytes of interleaved chroma pairs, the
            // same pair for every pixel. That pair is what makes isRedFrame accept each frame
            // below.
            for (int i = 16 * 16; i < nv21.length; i += 2) {
                nv21[i] = (byte) 208;
                nv21[i + 1] = (byte) 108;
            }
            Sample sample = new Sample(new RgbaFrame(nv21, 16, 16), time);
            assertEquals(true, detection.isRedFrame(sample.getMean()));
            detection.process(sample);
            // Detection runs on every eighth frame, which at 30 fps is about four times a second.
            if (k % 8 == 0) {
                detection.doDetection();
            }
        }
        return detection;
    }

    @Test
    public void findsRateOfPulsingFrames() {
        PulsarDetection detection = measure(3);
        assertEquals(10, detection.getStatusCode());
        assertEquals(72, detection.getHeartRate(), 2);
    }

    @Test
    public void reportsWeakSignalOfSteadyFrames() {
        PulsarDetection detection = measure(0);
        assertEquals(-20, detection.getStatusCode());
    }
}

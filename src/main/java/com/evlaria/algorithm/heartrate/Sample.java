package com.evlaria.algorithm.heartrate;

import com.evlaria.algorithm.heartrate.camera.RgbaFrame;

/**
 * The mean colour of one camera frame and the time it was taken, in milliseconds.
 */
public class Sample {
    private final double[] mMean;
    private final long mTime;

    public Sample(RgbaFrame frame, long time) {
        mMean = frame.getMean();
        mTime = time;
    }

    /**
     * Mean red, green and blue, from 0 to 255.
     */
    public double[] getMean() {
        return mMean;
    }

    public double getRedMean() {
        return mMean[0];
    }

    long getTime() {
        return mTime;
    }
}

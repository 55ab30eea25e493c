package com.evlaria.algorithm.heartrate;

import com.evlaria.algorithm.heartrate.camera.RgbaFrame;

import java.util.ArrayList;
import java.util.List;

/**
 * Finds the pulse in the redness of camera frames taken through a fingertip lit by the torch:
 * each heartbeat fills the fingertip with blood and changes its red a little. process() collects
 * the frames; doDetection() looks for the rhythm in the last seconds of them and sets the status:
 * 0 while too little has been seen, 20 while the measurement runs with a rate, 10 when it is
 * done, and -20 (signal too weak), -30 (no steady rhythm) or -40 (too few frames) on failure.
 */
public class PulsarDetection {
    private static final int STATUS_DETECTING = 0;
    private static final int STATUS_FINISHED = 10;
    private static final int STATUS_ANALYZING = 20;
    private static final int STATUS_WEAK_SIGNAL = -20;
    private static final int STATUS_NO_RHYTHM = -30;
    private static final int STATUS_TOO_FEW_FRAMES = -40;

    private static final long MEASURE_MS = 20000;
    private static final long WINDOW_MS = 6000;
    private static final long MIN_SIGNAL_MS = 4000;
    private static final double MIN_FRAME_RATE = 10;
    /** Frames are resampled to this many per second before the rhythm is looked for. */
    private static final int RATE_HZ = 30;
    private static final int MIN_BPM = 40;
    private static final int MAX_BPM = 200;
    /** Smallest standard deviation of the red that still counts as a pulse. */
    private static final double MIN_AMPLITUDE = 0.05;
    private static final double MIN_CORRELATION = 0.5;
    private static final double PEAK_SHARE = 0.9;

    private final List<Sample> mSamples = new ArrayList<Sample>();
    private final List<Float> mRates = new ArrayList<Float>();
    private long mStartTime;
    private int mStatusCode;
    private float mHeartRate;
    private float mProgress;

    public synchronized void init() {
        mSamples.clear();
        mRates.clear();
        mStatusCode = STATUS_DETECTING;
        mHeartRate = 0;
        mProgress = 0;
    }

    /**
     * A fingertip over the lit lens gives a frame that is bright red with little green or blue.
     */
    public boolean isRedFrame(double[] mean) {
        return mean[0] >= 90 && mean[1] < mean[0] / 2 && mean[2] < mean[0] / 2;
    }

    public boolean isRedFrame(RgbaFrame frame) {
        return isRedFrame(frame.getMean());
    }

    public synchronized void process(Sample sample) {
        if (mSamples.isEmpty() && mRates.isEmpty()) {
            mStartTime = sample.getTime();
        }
        mSamples.add(sample);
        // Only the analysed window is kept.
        while (sample.getTime() - mSamples.get(0).getTime() > WINDOW_MS) {
            mSamples.remove(0);
        }
        mProgress = Math.min(1f, (float) (sample.getTime() - mStartTime) / MEASURE_MS);
    }

    public synchronized void doDetection() {
        if (mSamples.size() < 2 || mSamples.get(mSamples.size() - 1).getTime() - mStartTime < MIN_SIGNAL_MS) {
            mStatusCode = STATUS_DETECTING;
            return;
        }
        long first = mSamples.get(0).getTime();
        long span = mSamples.get(mSamples.size() - 1).getTime() - first;
        if ((mSamples.size() - 1) * 1000.0 / span < MIN_FRAME_RATE) {
            mStatusCode = STATUS_TOO_FEW_FRAMES;
            return;
        }
        double[] signal = detrend(resample(first, (int) (span * RATE_HZ / 1000) + 1));
        double energy = 0;
        for (double x : signal) {
            energy += x * x;
        }
        if (Math.sqrt(energy / signal.length) < MIN_AMPLITUDE) {
            mStatusCode = STATUS_WEAK_SIGNAL;
            return;
        }
        // The beat is the lag at which the signal best matches itself. Two or three beats match
        // almost as well, so the shortest lag that peaks near the best match wins.
        int minLag = 60 * RATE_HZ / MAX_BPM;
        int maxLag = Math.min(60 * RATE_HZ / MIN_BPM, signal.length / 2);
        double[] correlation = new double[maxLag + 2];
        double max = 0;
        for (int lag = minLag - 1; lag <= maxLag + 1; lag++) {
            correlation[lag] = correlation(signal, lag);
            if (lag >= minLag && lag <= maxLag) {
                max = Math.max(max, correlation[lag]);
            }
        }
        if (max < MIN_CORRELATION) {
            mStatusCode = STATUS_NO_RHYTHM;
            return;
        }
        int best = minLag;
        while (best < maxLag && (correlation[best] < PEAK_SHARE * max || correlation[best] < correlation[best - 1]
                || correlation[best] < correlation[best + 1])) {
            best++;
        }
        // A parabola through the peak and its neighbours places the beat between samples.
        double left = correlation[best - 1];
        double right = correlation[best + 1];
        double curve = left - 2 * correlation[best] + right;
        double lag = best + (curve < 0 ? 0.5 * (left - right) / curve : 0);
        mRates.add((float) (60.0 * RATE_HZ / lag));
        float sum = 0;
        for (float rate : mRates) {
            sum += rate;
        }
        mHeartRate = sum / mRates.size();
        mStatusCode = mProgress >= 1f ? STATUS_FINISHED : STATUS_ANALYZING;
    }

    public synchronized int getStatusCode() {
        return mStatusCode;
    }

    public synchronized float getHeartRate() {
        return mHeartRate;
    }

    /**
     * The share of the measurement time done, from 0 to 1.
     */
    public synchronized float getProgress() {
        return mProgress;
    }

    /**
     * The red of the samples at RATE_HZ steps from the first sample's time, linearly interpolated.
     */
    private double[] resample(long first, int count) {
        double[] red = new double[count];
        int i = 0;
        for (int k = 0; k < count; k++) {
            double time = first + k * 1000.0 / RATE_HZ;
            while (i + 2 < mSamples.size() && mSamples.get(i + 1).getTime() <= time) {
                i++;
            }
            Sample a = mSamples.get(i);
            Sample b = mSamples.get(i + 1);
            double t = b.getTime() == a.getTime() ? 0 : (time - a.getTime()) / (b.getTime() - a.getTime());
            red[k] = a.getRedMean() + Math.min(1, t) * (b.getRedMean() - a.getRedMean());
        }
        return red;
    }

    /**
     * Removes the slow drift of the red by subtracting its moving average over a second.
     */
    private static double[] detrend(double[] red) {
        double[] signal = new double[red.length];
        for (int k = 0; k < red.length; k++) {
            int from = Math.max(0, k - RATE_HZ / 2);
            int to = Math.min(red.length - 1, k + RATE_HZ / 2);
            double sum = 0;
            for (int j = from; j <= to; j++) {
                sum += red[j];
            }
            signal[k] = red[k] - sum / (to - from + 1);
        }
        return signal;
    }

    private static double correlation(double[] x, int lag) {
        double product = 0;
        double a = 0;
        double b = 0;
        for (int k = 0; k + lag < x.length; k++) {
            product += x[k] * x[k + lag];
            a += x[k] * x[k];
            b += x[k + lag] * x[k + lag];
        }
        return a == 0 || b == 0 ? 0 : product / Math.sqrt(a * b);
    }
}

package com.evlaria.algorithm.heartrate.camera;

/**
 * One camera preview frame, in the NV21 layout the camera delivers: a full-size luma plane, then
 * V and U interleaved at half the width and height.
 */
public class RgbaFrame {
    private final byte[] mData;
    private final int mWidth;
    private final int mHeight;

    public RgbaFrame(byte[] data, int width, int height) {
        mData = data;
        mWidth = width;
        mHeight = height;
    }

    /**
     * Mean red, green and blue of the frame, from 0 to 255. The colour conversion is linear, so the
     * mean colour is the conversion of the mean luma and chroma.
     */
    public double[] getMean() {
        int pixels = mWidth * mHeight;
        long luma = 0;
        for (int i = 0; i < pixels; i++) {
            luma += mData[i] & 0xff;
        }
        int chromaPairs = (mWidth / 2) * (mHeight / 2);
        long v = 0;
        long u = 0;
        for (int i = pixels; i < pixels + 2 * chromaPairs; i += 2) {
            v += mData[i] & 0xff;
            u += mData[i + 1] & 0xff;
        }
        double y = (double) luma / pixels;
        double cr = (double) v / chromaPairs - 128;
        double cb = (double) u / chromaPairs - 128;
        return new double[] {clamp(y + 1.402 * cr), clamp(y - 0.344136 * cb - 0.714136 * cr), clamp(y + 1.772 * cb)};
    }

    private static double clamp(double value) {
        return Math.max(0, Math.min(255, value));
    }
}

/*
 * Plays a looping sequence of image assets in an ImageView, each frame shown for its own duration.
 * start posts a NextFrameRunnable on a Handler. Each run advances the shared index through
 * getNext, starts a GetImageDrawableTask to decode that asset off the main thread, and reposts
 * itself after the frame's duration. stop only clears mShouldRun, resets the index and blanks the
 * view. The pending runnable sees the flag on its next run, clears mIsRunning and calls the
 * stopped listener. The view is held by a SoftReference, so losing it also ends the loop.
 */
package com.obladex.prometheus.common.view;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class FrameAnimationPlayer {

    public interface OnAnimationStoppedListener {
        public void onAnimationStopped();
    }

    public interface OnAnimationFrameChangedListener {
        public void onAnimationFrameChanged(int index);
    }

    /**
     * Pairs an asset path, opened through AssetManager, with the delay in milliseconds before the
     * following frame is scheduled.
     */
    private class AnimationFrame {
        private String mAssetName;
        private int mDuration;

        AnimationFrame(String assetName, int duration) {
            mAssetName = assetName;
            mDuration = duration;
        }

        public String getAssetName() {
            return mAssetName;
        }

        public int getDuration() {
            return mDuration;
        }
    }

    /**
     * A new task is started for every frame: it decodes on a background thread and applies the
     * result on the main thread.
     */
    private class GetImageDrawableTask extends AsyncTask<String, Void, Drawable> {

        private ImageView mImageView;
        private Resources mResources;

        public GetImageDrawableTask(ImageView imageView) {
            mImageView = imageView;
            mResources = imageView.getResources();
        }

        @Override
        protected Drawable doInBackground(String... params) {
            Drawable result = null;
            try {
                InputStream inputStream = mResources.getAssets().open(params[0]);
                Bitmap bitmap;
                try {
                    bitmap = BitmapFactory.decodeStream(inputStream);
                } finally {
                    inputStream.close();
                }
                // Tags the bitmap as xxhdpi so that BitmapDrawable scales it to the screen density
                // instead of drawing it at raw pixel size.
                bitmap.setDensity(DisplayMetrics.DENSITY_XXHIGH);
                result = new BitmapDrawable(mResources, bitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            super.onPostExecute(result);
            if (result != null && mImageView.isShown()) {
                mImageView.setImageDrawable(result);
            }
            if (mOnAnimationFrameChangedListener != null) {
                // Reports mIndex as it stands when the task finishes.
                mOnAnimationFrameChangedListener.onAnimationFrameChanged(mIndex);
            }
        }
    }

    private class NextFrameRunnable implements Runnable {
        @Override
        public void run() {
            ImageView imageView = mSoftReferenceImageView.get();
            // stop() only clears mShouldRun, so the loop ends here on the next scheduled run,
            // which also notifies the stopped listener.
            if (!mShouldRun || imageView == null) {
                mIsRunning = false;
                if (mOnAnimationStoppedListener != null) {
                    mOnAnimationStoppedListener.onAnimationStopped();
                }
                return;
            }

            mIsRunning = true;
            AnimationFrame frame = getNext();
            GetImageDrawableTask task = new GetImageDrawableTask(imageView);
            task.execute(frame.getAssetName());
            // The next frame is timed from now, not from when the decode ends. With 100 ms frames,
            // a frame change is requested every 100 ms.
            mHandler.postDelayed(this, frame.getDuration());
        }
    }

    private ArrayList<AnimationFrame> mAnimationFrames;
    private SoftReference<ImageView> mSoftReferenceImageView;
    private boolean mIsRunning;
    private boolean mShouldRun;
    private OnAnimationStoppedListener mOnAnimationStoppedListener;
    private OnAnimationFrameChangedListener mOnAnimationFrameChangedListener;
    private Handler mHandler;
    /**
     * Index of the frame last handed out. -1 means the next getNext returns frame 0.
     */
    private int mIndex;

    public FrameAnimationPlayer(ImageView imageView) {
        init(imageView);
    }

    public void init(ImageView imageView) {
        mAnimationFrames = new ArrayList<AnimationFrame>();
        mSoftReferenceImageView = new SoftReference<ImageView>(imageView);
        mHandler = new Handler();

        if (mIsRunning) {
            stop();
        }
        mShouldRun = false;
        mIsRunning = false;

        mIndex = -1;
    }

    /**
     * Later frames shift up by one. The index must lie in 0..size, or ArrayList throws
     * IndexOutOfBoundsException.
     */
    public void addFrame(int index, String assetName, int duration) {
        mAnimationFrames.add(index, new AnimationFrame(assetName, duration));
    }

    public void addFrame(String assetName, int duration) {
        mAnimationFrames.add(new AnimationFrame(assetName, duration));
    }

    public void addAllFrames(String[] assetNames, int duration) {
        for (String assetName : assetNames) {
            mAnimationFrames.add(new AnimationFrame(assetName, duration));
        }
    }

    public void removeFrame(int index) {
        mAnimationFrames.remove(index);
    }

    public void removeAllFrames() {
        mAnimationFrames.clear();
    }

    public void replaceFrame(int index, String assetName, int duration) {
        mAnimationFrames.set(index, new AnimationFrame(assetName, duration));
    }

    /**
     * Advances cyclically: with 3 frames, successive calls return 0, 1, 2, 0 and so on. At least
     * one frame must be present, because get(0) on an empty list throws.
     */
    private AnimationFrame getNext() {
        mIndex++;
        if (mIndex >= mAnimationFrames.size()) {
            mIndex = 0;
        }
        return mAnimationFrames.get(mIndex);
    }

    public void setOnAnimationStoppedListener(OnAnimationStoppedListener listener) {
        mOnAnimationStoppedListener = listener;
    }

    public void setOnAnimationFrameChangedListener(OnAnimationFrameChangedListener listener) {
        mOnAnimationFrameChangedListener = listener;
    }

    public void start() {
        startDelayed(0);
    }

    public void startDelayed(int millis) {
        mShouldRun = true;
        // Consider stop() called while a runnable is still pending, so mIsRunning is still true.
        // Setting mShouldRun again is enough to keep that loop going, and no second runnable is
        // posted.
        if (!mIsRunning) {
            mHandler.postDelayed(new NextFrameRunnable(), millis);
        }
    }

    /**
     * Resetting the index makes a later start begin at frame 0. The view is blanked immediately,
     * not when the loop ends.
     */
    public void stop() {
        mShouldRun = false;
        mIndex = -1;

        ImageView imageView = mSoftReferenceImageView.get();
        if (imageView != null) {
            imageView.setImageDrawable(null);
        }
    }
}

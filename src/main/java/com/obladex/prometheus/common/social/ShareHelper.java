/*
 * Builds a shareable picture of a progress screen and hands it to a send intent. shareProgress
 * renders a new bitmap from the given on-screen views. It picks PNG when the background is a plain
 * color and JPEG otherwise, then writes the file under a fixed name in the external cache
 * directory. If the write succeeds, it starts a send intent carrying the file and a text that
 * depends on whether the goal was hit. The singleton also holds one share-button listener that
 * other code sets and reads. The views must already be laid out, since their current sizes set the
 * picture's layout.
 */
package com.obladex.prometheus.common.social;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.v4.app.ShareCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.MLog;
import com.obladex.prometheus.skin.SkinManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ShareHelper {
    private static final String TAG = ShareHelper.class.getSimpleName();
    /**
     * volatile so the unsynchronized first check in getInstance sees a fully built instance.
     */
    private static volatile ShareHelper sInstance;
    /**
     * Every share overwrites the same file, share.png or share.jpg.
     */
    private static final String SHARE_FILE_NAME = "share";

    public static ShareHelper getInstance() {
        if (sInstance == null) {
            synchronized (ShareHelper.class) {
                if (sInstance == null) {
                    sInstance = new ShareHelper();
                }
            }
        }
        return sInstance;
    }

    private ShareHelper() {
    }

    /**
     * Reports whether the goal was hit, plus the two progress views that shareProgress also takes.
     */
    public interface OnShareButtonClickListener {
        void onShareButtonClick(boolean isHitGoal, View circleProgressView, View circleProgressValueView);
    }

    /**
     * Only stored and returned here; ShareHelper never calls it itself.
     */
    private OnShareButtonClickListener mOnShareButtonClickListener;

    public void setOnShareButtonClickListener(OnShareButtonClickListener onShareRequestListener) {
        mOnShareButtonClickListener = onShareRequestListener;
    }

    public OnShareButtonClickListener getOnShareButtonClickListener() {
        return mOnShareButtonClickListener;
    }


    public void shareProgress(Activity activity, boolean isHitGoal, ImageView background, View circleProgressView, View circleProgressValueView, View summaryView) {
        Bitmap bitmap = generateShareImage(activity, background, circleProgressView, circleProgressValueView, summaryView);
        Bitmap.CompressFormat format;
        String mimeType;
        String extension;
        // A plain-color background goes to lossless PNG; any other drawable goes to JPEG.
        if (background.getDrawable() instanceof ColorDrawable) {
            format = Bitmap.CompressFormat.PNG;
            mimeType = "image/png";
            extension = ".png";
        } else {
            format = Bitmap.CompressFormat.JPEG;
            mimeType = "image/jpeg";
            extension = ".jpg";
        }

        File cacheDir = activity.getExternalCacheDir();
        // getExternalCacheDir returns null when shared storage is unavailable. The share is then
        // dropped, after the bitmap has already been drawn.
        if (cacheDir == null) {
            MLog.e(TAG, "Cache dir not ready.");
            return;
        }
        File imageFile = new File(cacheDir, SHARE_FILE_NAME + extension);
        boolean saveSucceed = saveImage(bitmap, format, imageFile);
        // A failed save ends the share with no intent; only a stack trace is printed.
        if (saveSucceed) {
            shareImage(activity, isHitGoal, imageFile, mimeType);
        }
    }

    /**
     * Layout, top to bottom: padding, then the logo, then a band in which the ring and its value
     * view are each centered vertically, then the summary flush with the bottom edge. The width
     * equals the background view's width. The timestamps only feed the debug log below.
     */
    @NonNull
    private Bitmap generateShareImage(Activity activity, ImageView background, View circleProgressView, View circleProgressValueView, View summaryView) {
        long sTime = System.currentTimeMillis();
        long getPaddingTime;
        long getLogoDrawableTime;
        long createBitmapTime;
        long drawBackgroundTime;
        long drawLogoTime;
        long drawCircleProgressTime;
        long drawCircleProgressValueTime;
        long drawSummaryTime;
        long eTime;

        int padding = activity.getResources().getDimensionPixelSize(R.dimen.share_progress_padding);
        getPaddingTime = System.currentTimeMillis();
        Drawable shareLogoDrawable = ContextCompat.getDrawable(activity, R.drawable.intro_screen_logo_light);
        // Skin 1 tints the logo with that skin's accent color. SRC_IN keeps the logo's shape and
        // replaces its color.
        if (SkinManager.getInstance(activity).getCurrentSkin() == 1) {
            shareLogoDrawable.setColorFilter(activity.getResources().getColor(R.color.colorAccent_skin_swarovski), PorterDuff.Mode.SRC_IN);
        }
        getLogoDrawableTime = System.currentTimeMillis();
        // Example: logo 100, ring 300, summary 80 and padding 20 give 100 + 300 + 80 + 60 = 540
        // px.
        int height = shareLogoDrawable.getIntrinsicHeight() + circleProgressView.getHeight() + summaryView.getHeight() + padding * 3;
        Bitmap bitmap = Bitmap.createBitmap(background.getWidth(), height, Bitmap.Config.ARGB_8888);
        createBitmapTime = System.currentTimeMillis();
        Canvas canvas = new Canvas(bitmap);
        // The background view draws itself from the bitmap's origin at its own size.
        background.draw(canvas);
        drawBackgroundTime = System.currentTimeMillis();
        // Centers the logo horizontally, padding below the top. Example: width 720 and logo width
        // 200 give left 260 and right 460.
        shareLogoDrawable.setBounds(bitmap.getWidth() / 2 - shareLogoDrawable.getIntrinsicWidth() / 2, padding,
                bitmap.getWidth() / 2 - shareLogoDrawable.getIntrinsicWidth() / 2 + shareLogoDrawable.getIntrinsicWidth(),
                shareLogoDrawable.getIntrinsicHeight() + padding);
        shareLogoDrawable.draw(canvas);
        drawLogoTime = System.currentTimeMillis();
        //draw CircleProgress
        int progressHeaderHeight = padding + shareLogoDrawable.getIntrinsicHeight();
        int progressFooterHeight = summaryView.getHeight();
        int progressLeft = bitmap.getWidth() / 2 - circleProgressView.getWidth() / 2;
        // Centers the ring in the space between header and summary. With the numbers above: header
        // 120, free space 540 - 120 - 80 - 300 = 40, so top = 120 + 20 = 140.
        int progressTop = progressHeaderHeight + (bitmap.getHeight() - progressHeaderHeight - progressFooterHeight - circleProgressView.getHeight()) / 2;
        // Each save/restore pair undoes its translate, so the next view is positioned from the
        // bitmap origin again.
        canvas.save();
        canvas.translate(progressLeft, progressTop);
        circleProgressView.draw(canvas);
        canvas.restore();
        drawCircleProgressTime = System.currentTimeMillis();
        //draw CircleProgressValueTxt
        int progressValueLeft = bitmap.getWidth() / 2 - circleProgressValueView.getWidth() / 2;
        // Uses the same band as the ring, so both views share a vertical center.
        int progressValueTop = progressHeaderHeight + (bitmap.getHeight() - progressHeaderHeight - progressFooterHeight - circleProgressValueView.getHeight()) / 2;
        canvas.save();
        canvas.translate(progressValueLeft, progressValueTop);
        circleProgressValueView.draw(canvas);
        canvas.restore();
        drawCircleProgressValueTime = System.currentTimeMillis();
        //draw Summary
        canvas.save();
        // Bottom-aligned: top = bitmap height - summary height, e.g. 540 - 80 = 460.
        canvas.translate(bitmap.getWidth() / 2 - summaryView.getWidth() / 2, bitmap.getHeight() - summaryView.getHeight());
        summaryView.draw(canvas);
        canvas.restore();
        drawSummaryTime = System.currentTimeMillis();
        eTime = System.currentTimeMillis();
        if (MLog.DEBUG) {
            MLog.i(TAG, "get padding, time consume: " + (getPaddingTime - sTime) + "ms");
            MLog.i(TAG, "get logo drawable, time consume: " + (getLogoDrawableTime - getPaddingTime) + "ms");
            MLog.i(TAG, "create bitmap time consume: " + (createBitmapTime - getLogoDrawableTime) + "ms");
            MLog.i(TAG, "draw background, time consume: " + (drawBackgroundTime - createBitmapTime) + "ms");
            MLog.i(TAG, "draw logo, time consume: " + (drawLogoTime - drawBackgroundTime) + "ms");
            MLog.i(TAG, "draw circle progress, time consume: " + (drawCircleProgressTime - drawLogoTime) + "ms");
            MLog.i(TAG, "draw circle progress value txt, time consume: " + (drawCircleProgressValueTime - drawCircleProgressTime) + "ms");
            MLog.i(TAG, "draw summary time consume: " + (drawSummaryTime - drawCircleProgressValueTime) + "ms");
            MLog.i(TAG, "draw whole share picture, time consume: " + (eTime - sTime) + "ms");
        }
        return bitmap;
    }

    /**
     * Quality 90 affects only JPEG; PNG is lossless and ignores it. The method returns true only
     * when opening, compressing, flushing and closing all finish without an exception. The second
     * close in finally has no effect on a stream that is already closed.
     */
    private boolean saveImage(Bitmap bitmap, Bitmap.CompressFormat format, File bitmapFile) {
        long sTime = System.currentTimeMillis();
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(bitmapFile);
            bitmap.compress(format, 90, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        long eTime = System.currentTimeMillis();
        MLog.i(TAG, "save share picture, time consume: " + (eTime - sTime) + "ms");
        return true;
    }

    private void shareImage(Activity context, boolean isHitGoal, File imageFile, String mimeType) {
        String shareTxt;
        if (isHitGoal) {
            shareTxt = context.getString(R.string.share_progress_hit_goal);
        } else {
            shareTxt = context.getString(R.string.share_progress_not_hit_goal);
        }
        String topicTxt = context.getString(R.string.share_topic_txt);
        String shareLink = context.getString(R.string.share_link);
        shareTxt = shareTxt + " " + topicTxt + " " + shareLink;
        Intent shareIntent = ShareCompat.IntentBuilder.from(context)
                .setType(mimeType)
                .setStream(Uri.fromFile(imageFile))
                .setText(shareTxt)
                .getIntent();
        // The same text is attached again under this extra key, next to the standard text extra.
        shareIntent.putExtra("Kdescription", shareTxt);
        // getIntent returns the plain send intent rather than a chooser, so the system resolves it
        // directly.
        context.startActivity(shareIntent);
    }

}

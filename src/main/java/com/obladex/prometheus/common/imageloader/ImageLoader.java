/*
 * Loads avatar images through Picasso and crops them into circles. Callers get the one instance
 * from getInstance, which a holder class builds on first use from the application context.
 * loadAvatar hands the bitmap to a LoadCallback, while displayAvatar places it straight into an
 * ImageView with an optional placeholder. Both paths pass each downloaded bitmap through
 * CircleTransformation, which draws it into a fresh square bitmap masked to a circle.
 */
package com.obladex.prometheus.common.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.widget.ImageView;

import com.obladex.prometheus.app.PrometheusApplication;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Target;
import com.squareup.picasso.Transformation;

public abstract class ImageLoader {
    protected Context mContext;

    /**
     * Private, so only classes nested in ImageLoader can extend it.
     */
    private ImageLoader(Context context) {
        mContext = context;
    }

    public interface LoadCallback {
        void onLoaded(Bitmap bitmap);

        void onFailed();
    }

    /**
     * Load avatar image from url, and callback to handle the bitmap
     *
     * @param url          image url
     * @param size         image size
     * @param loadCallback the load callback
     */
    public abstract void loadAvatar(String url, int size, LoadCallback loadCallback);

    /**
     * Display the avatar to imageView
     *
     * @param url          image url
     * @param imageView    the target view
     * @param placeHolder  the placeholder and error resource, 0 means no placeholder
     * @param transformSize the avatar size which to be scale outputted
     */
    public abstract void displayAvatar(String url, ImageView imageView, @DrawableRes int placeHolder, int transformSize);

    static class PicassoImageLoader extends ImageLoader {
        private PicassoImageLoader(Context context) {
            super(context);
        }

        @Override
        public void loadAvatar(String url, final int size, final LoadCallback loadCallback) {
            // The result reaches the caller only through loadCallback, and onPrepareLoad is left
            // empty so no placeholder is reported.
            Picasso.with(mContext)
                    .load(url)
                    .transform(new CircleTransformation(size))
                    .into(new Target() {
                        @Override
                        public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                            loadCallback.onLoaded(bitmap);
                        }

                        @Override
                        public void onBitmapFailed(Drawable errorDrawable) {
                            loadCallback.onFailed();
                        }

                        @Override
                        public void onPrepareLoad(Drawable placeHolderDrawable) {
                        }
                    });
        }

        @Override
        public void displayAvatar(String url, ImageView imageView, @DrawableRes int placeHolder, int transformSize) {
            RequestCreator requestCreator = Picasso.with(mContext)
                    .load(url);

            // A value of 0 or less skips both the placeholder and the error image. Otherwise one
            // resource serves for both.
            if (placeHolder > 0) {
                requestCreator = requestCreator.placeholder(placeHolder)
                        .error(placeHolder);
            }

            requestCreator.transform(new CircleTransformation(transformSize))
                    .into(imageView);
        }

        private class CircleTransformation implements Transformation {
            private int mSize;

            private CircleTransformation(int size) {
                mSize = size;
            }

            @Override
            public Bitmap transform(Bitmap source) {
                // The output is always mSize square, whatever the source size.
                Bitmap result = Bitmap.createBitmap(mSize, mSize, Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(result);

                // Takes the largest top-left square of the source and scales it to fill the
                // output. For example, a 300x200 source gives a 200x200 crop drawn into mSize by
                // mSize.
                int size = Math.min(source.getWidth(), source.getHeight());
                Rect sourceRect = new Rect(0, 0, size, size);
                Rect targetRect = new Rect(0, 0, mSize, mSize);

                Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(0xff000000);
                // Draws an opaque disc first. With SRC_IN, the bitmap drawn next keeps only the
                // pixels over that disc, so the corners stay transparent.
                canvas.drawCircle(mSize / 2f, mSize / 2f, mSize / 2f, paint);

                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(source, sourceRect, targetRect, paint);

                // Picasso expects a transformation that returns a new bitmap to recycle its
                // source, and the source is unusable after this.
                source.recycle();

                return result;
            }

            @Override
            public String key() {
                // Picasso builds this key into its cache key, so transformations of equal size,
                // for example "96x96", are treated as interchangeable.
                return mSize + "x" + mSize;
            }
        }
    }

    /**
     * Holder-class idiom: instance is built when the JVM first initialises SingletonHolder on the
     * first getInstance call, and class initialisation runs that only once even with concurrent
     * callers.
     */
    private static class SingletonHolder {
        private static ImageLoader instance = new PicassoImageLoader(PrometheusApplication.getContext());
    }

    public static ImageLoader getInstance() {
        return SingletonHolder.instance;
    }

}

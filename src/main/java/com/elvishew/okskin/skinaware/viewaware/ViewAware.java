package com.elvishew.okskin.skinaware.viewaware;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.AnyRes;
import android.util.AttributeSet;
import android.view.View;

import com.elvishew.okskin.ColorUtils;
import com.elvishew.okskin.R;
import com.elvishew.okskin.ResourcesUtils;
import com.elvishew.okskin.Skin;
import com.elvishew.okskin.annotations.BindView;
import com.elvishew.okskin.skinaware.SkinAware;
import com.elvishew.xlog.XLog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * A helper for {@link View} to be aware of skin changes.
 */
@SuppressWarnings("unchecked")
@BindView(View.class)
public class ViewAware<V extends View> implements SkinAware {

    /**
     * Every lookup reuses this one array, so getAttrResId calls must not run at the same time.
     */
    private static final int[] TEMP_ATTR = new int[1];

    private List<Attr<V>> attrs = new ArrayList<>();
    private WeakReference<V> viewRef;

    public ViewAware() {
    }

    /**
     * Obtain attibutes from xml if any to be aware of skin changes.
     *
     * @param context      context needs to obtain resources
     * @param view         the view needs to be aware of skin changes
     * @param attributeSet the attr set
     */
    public void obtainAttributes(Context context, V view, AttributeSet attributeSet) {
        XLog.method(view);
        // Holds the view weakly so this helper does not keep it alive. After the view is
        // collected, getView returns null.
        viewRef = new WeakReference<>(view);

        if (attributeSet != null) {
            // A result of 0 means the attribute is absent, so no Attr is added for it.
            int backgroundResId = getAttrResId(context, attributeSet, R.attr.okskin_background);
            if (backgroundResId != 0) {
                addAttr(new BackgroundAttr(context, backgroundResId));
            }
            // Added after the background on purpose. Attrs are applied in the order they were
            // added, and the tint wraps whatever background is already set.
            int backgroundTintResId = getAttrResId(context, attributeSet, R.attr.okskin_backgroundTint);
            if (backgroundTintResId != 0) {
                addAttr(new BackgroundTintAttr(backgroundTintResId));
            }
        }
    }

    /**
     * Gets the resource id of aware attr if any.
     * @param context the context
     * @param attributeSet the attr set
     * @param attr the aware attr to be extracted
     * @return the attr resource id, return 0 if not exists
     */
    @AnyRes
    protected int getAttrResId(Context context, AttributeSet attributeSet, int attr) {
        TEMP_ATTR[0] = attr;
        TypedArray ta = context.obtainStyledAttributes(attributeSet, TEMP_ATTR);
        int attrResId = ta.getResourceId(0, 0);
        // Recycling returns the array to the pool, so ta must not be read after this line.
        ta.recycle();
        return attrResId;
    }

    /**
     * Add a attribute needs to be aware of skin changes.
     *
     * @param attr the attr
     */
    protected final void addAttr(Attr<V> attr) {
        XLog.method(attr);
        attrs.add(attr);
    }

    public boolean hasAttr() {
        return !attrs.isEmpty();
    }

    @Override
    public void onSkinChanged(Skin skin) {
        // obtainAttributes must run before this method. Until it does, viewRef is null.
        XLog.method(viewRef.get(), skin);
        for (Attr<V> attr : attrs) {
            attr.onSkinChanged(viewRef.get(), skin);
        }
    }

    protected V getView() {
        return viewRef.get();
    }

    /**
     * Set the background. This is the same as
     * {@link View#setBackgroundDrawable(Drawable)}, except that it handles the backward
     * compatibility.
     *
     * @param view       the view
     * @param background The background drawable
     */
    static void setBackgroundCompat(View view, Drawable background) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            view.setBackgroundDrawable(background);
        } else {
            view.setBackground(background);
        }
    }

    public class BackgroundAttr extends Attr<V> {

        boolean isColor;

        public BackgroundAttr(Context context, int attrResId) {
            super(attrResId);

            // The kind is fixed once, from the resource type name. A "color" resource goes to
            // setBackgroundColor, and every other type goes down the drawable path.
            isColor = "color".equals(context.getResources().getResourceTypeName(attrResId));
        }

        @Override
        public void applySkin(V view, Skin skin, int attrResId) {
            if (isColor) {
                int color = ResourcesUtils.getColor(view.getContext(), skin, attrResId);
                view.setBackgroundColor(color);
            } else {
                Drawable drawable = ResourcesUtils.getDrawable(view.getContext(), skin, attrResId);
                setBackgroundCompat(view, drawable);
            }
        }
    }

    public class BackgroundTintAttr extends Attr<V> {

        public BackgroundTintAttr(int attrResId) {
            super(attrResId);
        }

        @Override
        protected void applySkin(V view, Skin skin, int attrResId) {
            ColorStateList tint = ResourcesUtils.getColorStateList(view.getContext(), skin, attrResId);

            Drawable drawable = view.getBackground();
            // With no background there is nothing to tint, so the tint is skipped.
            if (drawable != null) {
                setBackgroundCompat(view, ColorUtils.getTintDrawable(drawable, tint));
            }
        }
    }

}

/*
 * Label-and-value pair whose value field has an underline-style background tinted with a colour
 * from the theme. init resolves that colour from the editableUnderlineColor attribute and falls
 * back to black. onFinishInflate binds the two child text views from the layout and applies the
 * tint. setEditable(false) greys both texts, disables the value field and swaps its background
 * before tinting it again. Colour filters are shared across instances through a small static LRU
 * cache keyed by colour and blend mode.
 */
package com.obladex.prometheus.common.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources.Theme;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.annotation.StringRes;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class EditableValueView extends LinearLayout {

    /**
     * SRC_IN keeps the drawable's alpha shape and replaces its colours with the tint colour.
     */
    private static final PorterDuff.Mode DEFAULT_MODE = PorterDuff.Mode.SRC_IN;
    /**
     * Static, so every instance shares it. It holds at most 6 filters and drops the least recently
     * used one beyond that.
     */
    private static final ColorFilterLruCache COLOR_FILTER_CACHE = new ColorFilterLruCache(6);

    private TextView mLabelField;
    private TextView mValueField;
    @ColorInt
    private int mUnderlineColor = Color.BLACK;

    //region Constructors
    //---------------------------------------------------------------------------------

    public EditableValueView(Context context) {
        super(context);
        init(context);
    }

    public EditableValueView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EditableValueView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EditableValueView(Context context, AttributeSet attrs, int defStyleAttr, int
            defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }


    private void init(Context context) {
        Theme theme = context.getTheme();
        TypedValue typedValue = new TypedValue();
        // resolveRefs is true, so references are followed toward a final value. A colour literal
        // is taken directly, and a value still typed as a reference is loaded through getColor by
        // its resource id. Any other type, or a missing attribute, leaves the colour black.
        if (theme.resolveAttribute(R.attr.editableUnderlineColor, typedValue, true)) {
            if (typedValue.type >= TypedValue.TYPE_FIRST_COLOR_INT &&
                    typedValue.type <= TypedValue.TYPE_LAST_COLOR_INT) {
                mUnderlineColor = typedValue.data;
            }
            if (typedValue.type == TypedValue.TYPE_REFERENCE) {
                mUnderlineColor = context.getResources().getColor(typedValue.resourceId);
            }
        }
    }
    //---------------------------------------------------------------------------------
    //endregion

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The inflated children must include label_field and value_field, because the setters
        // below use both fields without checks.
        mLabelField = (TextView) findViewById(R.id.label_field);
        mValueField = (TextView) findViewById(R.id.value_field);
        tintValueBackground();
    }

    private void tintValueBackground() {
        // Tints whatever drawable the value field currently holds. With no background, nothing is
        // tinted and null is set back.
        Drawable background = mValueField.getBackground();
        if (background != null) {
            setPorterDuffColorFilter(background, mUnderlineColor);
        }
        mValueField.setBackground(background);
    }

    private static void setPorterDuffColorFilter(Drawable d, @ColorInt int color) {
        // Looks up a filter for this colour and mode first, and creates and caches one only on a
        // miss. Views with the same underline colour therefore reuse one filter object.
        PorterDuffColorFilter colorFilter =
                COLOR_FILTER_CACHE.get(color, DEFAULT_MODE);
        if (colorFilter == null) {
            colorFilter =
                    new PorterDuffColorFilter(color, DEFAULT_MODE);
            COLOR_FILTER_CACHE.put(color, DEFAULT_MODE, colorFilter);
        }
        d.setColorFilter(colorFilter);
    }

    public void setLabel(@StringRes int labelId) {
        mLabelField.setText(labelId);
    }

    public void setLabel(String label) {
        mLabelField.setText(label);
    }

    public void setLabelColor(@ColorInt int color) {
        mLabelField.setTextColor(color);
    }


    public void setValue(String Value) {
        mValueField.setText(Value);
    }

    public void setValueColor(@ColorInt int color) {
        mValueField.setTextColor(color);
    }

    /**
     * Only false changes anything; passing true leaves the colours, enabled state and background
     * as they are.
     */
    public void setEditable(boolean editable) {
        if (!editable) {
            int uneditableColor = getResources().getColor(R.color
                    .editable_value_view_uneditable_color);
            setLabelColor(uneditableColor);
            mValueField.setEnabled(false);
            mValueField.setTextColor(uneditableColor);
            // The new background must be in place before tintValueBackground, which tints whatever
            // background the field holds at that moment.
            mValueField.setBackgroundResource(R.drawable.uneditable_value_field_background);
            tintValueBackground();
        }
    }

    /**
     * After setEditable(false) the value field is disabled, and Android does not deliver clicks to
     * a disabled view, so this listener stops firing.
     */
    public void setOnValueClickListener(View.OnClickListener listener) {
        mValueField.setOnClickListener(listener);
    }

    private static class ColorFilterLruCache extends LruCache<Integer, PorterDuffColorFilter> {

        public ColorFilterLruCache(int maxSize) {
            super(maxSize);
        }

        PorterDuffColorFilter get(@ColorInt int color, PorterDuff.Mode mode) {
            return get(generateCacheKey(color, mode));
        }

        PorterDuffColorFilter put(@ColorInt int color, PorterDuff.Mode mode,
                                  PorterDuffColorFilter filter) {
            return put(generateCacheKey(color, mode), filter);
        }

        /**
         * Combines colour and mode in a 31-based hash, with int overflow wrapping: key = 961 + 31
         * * color + mode.hashCode(). For example, colour 1 with a mode hash of 0 gives 961 + 31 =
         * 992.
         */
        private static int generateCacheKey(@ColorInt int color, PorterDuff.Mode mode) {
            int hashCode = 1;
            hashCode = 31 * hashCode + color;
            hashCode = 31 * hashCode + mode.hashCode();
            return hashCode;
        }
    }
}

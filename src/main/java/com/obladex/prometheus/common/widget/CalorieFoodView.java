/*
 * Inflates a fixed layout and fills its text and image with a randomly picked food that stands in
 * for a calorie amount. showCalorieFood scales the amount by the food's ratio, builds a pluralised
 * food name, and renders the result through HTML markup. Every size change reports the new height
 * to an optional listener.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.CalorieFoodUtils;

public class CalorieFoodView extends LinearLayout {
    private Context mContext;

    private TextView mCalorieDesc;
    private ImageView mCalorieImage;

    private OnHeightChangedListener mHeightChangedListener;

    public CalorieFoodView(Context context) {
        this(context, null);
    }

    public CalorieFoodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CalorieFoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        init(context);
    }

    private void init(Context context) {
        mContext = context;
        LayoutInflater.from(context).inflate(R.layout.calorie_food, this, true);

        mCalorieDesc = (TextView) findViewById(R.id.tv_calories_desc);
        mCalorieImage = (ImageView) findViewById(R.id.iv_food_plate);
    }

    public void showCalorieFood(int calories) {
        CalorieFoodUtils.Food food = CalorieFoodUtils.getFoodByRandom();
        // The count is calories times the food's ratio, so with 300 calories and a ratio of 0.01
        // this gives 3.0.
        float foodCount = calories * food.getRatio();
        // The plural form is chosen from the count cut down to an int, while the text shows one
        // decimal, so 2.7 selects the form for 2 and prints "2.7".
        final String foodName = getResources().getQuantityString(food.getNameResId(), (int) foodCount, String.format("%.1f", foodCount));
        // The formatted string goes through Html.fromHtml, so any markup in the resource is
        // rendered as styling.
        final Spanned calorieDesc = Html.fromHtml(mContext.getString(R.string.calories_food, calories, foodName));

        mCalorieDesc.setText(calorieDesc);
        mCalorieImage.setImageResource(food.getImageResId());
    }

    public interface OnHeightChangedListener {
        void onHeightChanged(int height);
    }

    public void setOnHeightChangedListener(OnHeightChangedListener listener) {
        mHeightChangedListener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The listener is optional; the new height h is reported on every size change, including
        // the first layout.
        if (mHeightChangedListener != null) {
            mHeightChangedListener.onHeightChanged(h);
        }
    }
}

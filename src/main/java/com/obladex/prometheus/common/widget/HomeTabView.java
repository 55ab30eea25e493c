/*
 * Tab item made of an icon and a label. init inflates the widget_home_tab layout into this view
 * and fills the name and icon from optional attributes. The three colour setters and
 * setSelectedTabType all store their value and then call refreshTabColor. That method picks the
 * colour for the selected type and tints both the icon and the label, so the calls can come in any
 * order.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;

public class HomeTabView extends LinearLayout {
    private ImageView mTabIcon;
    private TextView mTabName;
    /**
     * Tab types in refreshTabColor: 0 is activity, 1 is sleep and 2 is weight.
     */
    private int mSelectedTabType = 0;
    /**
     * Every colour is 0 until its setter runs. Selecting a type whose colour is unset tints the
     * tab fully transparent.
     */
    @ColorInt
    private int mHomeTabActivitySelectedColor;
    private int mHomeTabSleepSelectedColor;
    private int mHomeTabWeightSelectedColor;

    public HomeTabView(Context context) {
        super(context);
        init(context, null);
    }

    public HomeTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public HomeTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Attaching to this view lets the findViewById calls below find the inflated children.
        LayoutInflater.from(context).inflate(R.layout.widget_home_tab, this, true);
        mTabIcon = (ImageView) findViewById(R.id.home_tab_iv);
        mTabName = (TextView) findViewById(R.id.home_tab_tv);

        if (attrs != null) {
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HomeTabView);
            CharSequence tabName = ta.getText(R.styleable.HomeTabView_htTabName);
            Drawable tabIcon = ta.getDrawable(R.styleable.HomeTabView_htTabIconSrc);
            // With no htTabName attribute the text is set to null, which a TextView shows as
            // empty.
            mTabName.setText(tabName);
            // Replaces the icon only when the attribute is given, keeping the layout's own image
            // otherwise.
            if (tabIcon != null) {
                mTabIcon.setImageDrawable(tabIcon);
            }
            ta.recycle();
        }
    }

    public void setHomeTabActivitySelectedColor(@ColorInt int homeTabActivitySelectedColor) {
        mHomeTabActivitySelectedColor = homeTabActivitySelectedColor;
        refreshTabColor();
    }

    public void setHomeTabSleepSelectedColor(@ColorInt int homeTabSleepSelectedColor) {
        mHomeTabSleepSelectedColor = homeTabSleepSelectedColor;
        refreshTabColor();
    }

    public void setHomeTabWeightSelectedColor(@ColorInt int homeTabWeightSelectedColor) {
        mHomeTabWeightSelectedColor = homeTabWeightSelectedColor;
        refreshTabColor();
    }

    public void setSelectedTabType(int selectedTabType) {
        this.mSelectedTabType = selectedTabType;
        refreshTabColor();
    }

    private void refreshTabColor() {
        // Any type other than 0, 1 or 2 falls back to the activity colour.
        int color = mHomeTabActivitySelectedColor;
        switch (mSelectedTabType) {
            case 0:
                color = mHomeTabActivitySelectedColor;
                break;
            case 1:
                color = mHomeTabSleepSelectedColor;
                break;
            case 2:
                color = mHomeTabWeightSelectedColor;
                break;
        }
        // SRC_IN keeps the icon's alpha shape but replaces all its colours with the chosen one.
        mTabIcon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        mTabName.setTextColor(color);
    }

    public View getTabNameView() {
        return mTabName;
    }

    public View getTabIconView() {
        return mTabIcon;
    }
}

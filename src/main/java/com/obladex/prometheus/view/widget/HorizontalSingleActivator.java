/*
 * A horizontal pager of icon items in which the selected page is the "activated" one, shown with a
 * tinted icon and a visible title. Page selection drives everything: a tap on an icon or a call to
 * setActivatedItem only moves the pager. onPageSelected then records the old and new positions,
 * redraws both pages through the adapter and notifies the listener. The adapter caches one
 * LayoutItem view per position and rebinds it each time that page is instantiated. Styled
 * attributes give the item width, icon height, title gap and brand height, which size the pager
 * and LayoutItem's own measure and layout pass.
 */
package com.obladex.prometheus.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.support.annotation.ColorInt;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.utils.ThemeUtils;
import com.obladex.prometheus.common.utils.TypefaceUtils;
import com.obladex.prometheus.common.widget.MultiViewPager;

import java.util.ArrayList;
import java.util.List;

public class HorizontalSingleActivator extends RelativeLayout {

    private static final String TAG = "HoriSingleActiv";

    private MultiViewPager mPager;
    private TextView mTitle;

    /**
     * Shared with the adapter, which reads it for counts and binding; setActivatableItems replaces
     * it.
     */
    private List<? extends ActivatableItem> mItems = new ArrayList<>();
    @ColorInt
    private int mActivatedColor;
    /**
     * Position drawn as activated; onPageSelected moves it to mLastActivatedPosition before
     * updating it, so the previous page can be redrawn plain.
     */
    private int mActivatedPosition = 0;
    private int mLastActivatedPosition = 0;

    private int titleStyleResId = 0;
    /**
     * -1 means unset, and the measure pass then falls back to the size it is given; the
     * one-argument constructor skips obtainAttrs, so these stay -1, the title style stays 0 and
     * the activated color stays 0.
     */
    private int itemWidth = -1;
    private int iconHeight = -1;
    private int titleGap = -1;
    private int brandHeight = -1;

    private OnItemActivatedListener mOnItemActivatedListener;

    private LayoutItemAdapter mLayoutItemAdapter;

    public HorizontalSingleActivator(Context context) {
        super(context);
        init(context);
    }

    public HorizontalSingleActivator(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
        obtainAttrs(context, attrs);
    }

    public HorizontalSingleActivator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
        obtainAttrs(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public HorizontalSingleActivator(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
        obtainAttrs(context, attrs);
    }

    private void init(Context context) {
        LayoutInflater.from(getContext()).inflate(R.layout.widget_horizontal_single_activator, this);

        mPager = (MultiViewPager) findViewById(R.id.pager);
        mPager.addOnPageChangeListener(mOnPageChangedListener);
        mTitle = (TextView) findViewById(R.id.title);
        mLayoutItemAdapter = new LayoutItemAdapter();
        mPager.setAdapter(mLayoutItemAdapter);
    }

    private void obtainAttrs(Context context, AttributeSet attrs) {
        Resources res = context.getResources();
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HorizontalSingleActivator);

        // Attributes are read by index into the HorizontalSingleActivator styleable array, each
        // with a dimension or style resource as its default.
        itemWidth = ta.getDimensionPixelSize(0,
                res.getDimensionPixelSize(R.dimen.horizontal_single_activator_itemWidth));
        mPager.setPageWidth(itemWidth);

        iconHeight = ta.getDimensionPixelSize(1,
                res.getDimensionPixelSize(R.dimen.horizontal_single_activator_itemHeight));

        titleGap = ta.getDimensionPixelSize(2, res.getDimensionPixelSize(R.dimen
                .horizontal_single_activator_titleGap));

        brandHeight = ta.getDimensionPixelSize(4,
                res.getDimensionPixelSize(R.dimen.horizontal_single_activator_brandHeight));

        // The pager is tall enough for icon, gap and title stacked, e.g. 48 + 8 + 20 = 76 px.
        mPager.getLayoutParams().height = iconHeight + titleGap + brandHeight;

        titleStyleResId = ta.getResourceId(3, R.style.HorizontalSingleActivatorTitle);
        mActivatedColor = ta.getColor(5, ContextCompat.getColor(context,
                R.color.colorAccent));
        ta.recycle();
    }

    public void setActivatedItem(int position) {
        mPager.setCurrentItem(position);
    }

    /**
     * The list is used as given, with no copy; a null list fails at the size check.
     */
    public void setActivatableItems(List<? extends ActivatableItem> items) {
        mItems = items;
        // Keeps the activated position inside the new list, e.g. position 4 with a new 3-item list
        // becomes 2, and an empty list makes it -1.
        if (mActivatedPosition >= mItems.size()) {
            mActivatedPosition = mItems.size() - 1;
        }

        mPager.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages, and each cached LayoutItem
        // is rebound to the new items.
        mPager.setAdapter(mLayoutItemAdapter);
        // After a new adapter the pager starts at page 0, so it only needs moving for a later
        // position.
        if (mActivatedPosition > 0) {
            mPager.setCurrentItem(mActivatedPosition);
        }
    }

    public int getActivatableItemsCount() {
        return mLayoutItemAdapter.getCount();
    }

    public void enableSwipe(boolean enable) {
        mPager.enableSwipe(enable);
    }

    public void setOnItemActivatedListener(OnItemActivatedListener l) {
        mOnItemActivatedListener = l;
    }

    public void setActivatedColor(@ColorInt int activatedColor) {
        // Redraws the current item right away so the new tint shows without waiting for a page
        // change.
        mActivatedColor = activatedColor;
        if (mActivatedPosition >= 0 && mActivatedPosition < mLayoutItemAdapter.getCount()) {
            // amend activated mark
            mLayoutItemAdapter.renderActivatedItem(mActivatedPosition);
        }
    }

    /**
     * The tag is the page position stored in instantiateItem, so a tap selects that page through
     * the normal selection path.
     */
    private View.OnClickListener mOnIconClickedListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mPager.setCurrentItem((int) v.getTag());
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangedListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

        @Override
        public void onPageSelected(int position) {
            // Both old and new positions are kept so the adapter can un-tint the old page and tint
            // the new one.
            mLastActivatedPosition = mActivatedPosition;
            mActivatedPosition = position;
            mLayoutItemAdapter.notifyActivatedStateChanged(mLastActivatedPosition, mActivatedPosition);
            if (mOnItemActivatedListener != null) {
                mOnItemActivatedListener.onItemActivated(position, mItems.get(position));
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {}
    };

    class LayoutItemAdapter extends PagerAdapter {

        /**
         * One view per position, kept after destroyItem, so the same view is reused when its page
         * comes back.
         */
        private SparseArray<LayoutItem> mLayoutItems = new SparseArray<>();

        void notifyActivatedStateChanged(int lastActivatedPosition, int activatedPosition) {
            renderUnactivatedItem(lastActivatedPosition);
            renderActivatedItem(activatedPosition);
        }

        /**
         * Acts only on pages already instantiated and still inside the current list, e.g. a last
         * position left over from a longer list is skipped.
         */
        void renderUnactivatedItem(int position) {
            LayoutItem lastActivatedLayoutItem = mLayoutItems.get(position);
            if (lastActivatedLayoutItem != null && position < mItems.size()) {
                ActivatableItem lastActivateditem = mItems.get(position);
                lastActivatedLayoutItem.getIconView().setImageResource(lastActivateditem.icon);
                lastActivatedLayoutItem.getTitleView().setVisibility(View.GONE);
                lastActivatedLayoutItem.getTitleView().setText(lastActivateditem.title);
                TypefaceUtils.applyTextAppearance(lastActivatedLayoutItem.getTitleView(), titleStyleResId);
            }
        }

        /**
         * Only instantiated pages are redrawn here; other pages take their state from
         * mActivatedPosition when instantiateItem binds them.
         */
        void renderActivatedItem(int position) {
            LayoutItem activatedLayoutItem = mLayoutItems.get(position);
            if (activatedLayoutItem != null) {
                ActivatableItem activateditem = mItems.get(position);
                activatedLayoutItem.getIconView().setImageDrawable(ThemeUtils.getTintDrawable(getContext(),
                        activateditem.activatedIcon, mActivatedColor));
                activatedLayoutItem.getTitleView().setVisibility(View.VISIBLE);
                activatedLayoutItem.getTitleView().setText(activateditem.title);
                TypefaceUtils.applyTextAppearance(activatedLayoutItem.getTitleView(), titleStyleResId);
            }
        }

        @Override
        public int getCount() {
            return mItems != null ? mItems.size() : 0;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            LayoutItem layoutItem = mLayoutItems.get(position);
            if (layoutItem == null) {

                layoutItem = new LayoutItem(getContext());
                mLayoutItems.put(position, layoutItem);
            }

            ActivatableItem item = mItems.get(position);
            // The activated page shows the tinted activatedIcon and its title, and every other
            // page shows the plain icon with the title removed from layout.
            boolean isActivated = (mActivatedPosition == position);
            ImageView iconView = layoutItem.getIconView();
            iconView.setOnClickListener(mOnIconClickedListener);
            iconView.setTag(position);
            if (isActivated) {
                iconView.setImageDrawable(ThemeUtils.getTintDrawable(container.getContext(), item.activatedIcon, mActivatedColor));
                layoutItem.getTitleView().setVisibility(View.VISIBLE);
                layoutItem.getTitleView().setText(item.title);
            } else {
                iconView.setImageResource(item.icon);
                layoutItem.getTitleView().setVisibility(View.GONE);
            }

            container.addView(layoutItem);
            return layoutItem;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the view from the pager but keeps it in the cache for reuse.
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    private class LayoutItem extends RelativeLayout {

        private Context context;
        private ImageView mIconView;
        private TextView mTitleView;

        /**
         * The title style and gap are read when the view is built, so they must be set before the
         * first page is instantiated.
         */
        public LayoutItem(Context cxt) {
            super(cxt);
            context = cxt;
            LayoutInflater.from(context).inflate(R.layout.item_page_activity_tagging, this, true);

            mIconView = (ImageView) findViewById(R.id.icon_activity);
            mTitleView = (TextView) findViewById(R.id.title_activity);
            TypefaceUtils.applyTextAppearance(mTitleView, titleStyleResId);
            ((LayoutParams) mTitleView.getLayoutParams()).topMargin = titleGap;
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The item takes the full size it is offered, then caps its children: the width goes
            // to min(width, itemWidth), e.g. 200 offered and itemWidth 120 give at most 120, and
            // the icon and title heights are capped by iconHeight and brandHeight, falling back to
            // the full height when those are -1.
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            setMeasuredDimension(width, height);
            measureChildren(widthMeasureSpec, heightMeasureSpec);

            int capWidth = itemWidth >= 0 ? Math.min(width, itemWidth) : width;
            mIconView.measure(MeasureSpec.makeMeasureSpec(capWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(iconHeight >= 0 ? iconHeight : height, MeasureSpec.AT_MOST));
            mTitleView.measure(MeasureSpec.makeMeasureSpec(capWidth, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(brandHeight >= 0 ? brandHeight : height, MeasureSpec.AT_MOST));
        }

        @Override
        protected void onLayout(boolean changed, int l, int t, int r, int b) {
            // Visible children are stacked from the top and centered, e.g. width 200 with a
            // 48-wide icon puts it at left 76. The gap goes before any child after index 0, so
            // with an icon 48 high, a gap of 8 and a title 20 high, the icon spans 0–48 and the
            // title 56–76.
            int width = r - l;
            int usedHeight = 0;
            int count = getChildCount();
            if (count == 0) {
                return;
            }
            // stack visible children vertically, centered horizontally
            for (int i = 0; i < count; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == View.GONE) {
                    continue;
                }

                int cw = child.getMeasuredWidth();
                int ch = child.getMeasuredHeight();
                if (i > 0) {
                    usedHeight += titleGap;
                }
                child.layout((width - cw) / 2, usedHeight, (width - cw) / 2 + cw, usedHeight + ch);
                usedHeight += ch;
            }
        }

        public ImageView getIconView() {
            return mIconView;
        }

        public TextView getTitleView() {
            return mTitleView;
        }
    }

    /**
     * Called after both pages are redrawn, with the new position and its item.
     */
    public interface OnItemActivatedListener {

        void onItemActivated(int position, ActivatableItem item);
    }

    /**
     * Holds resource ids for the plain icon, the activated icon and the title; taggingType is
     * stored for callers and not read in this class.
     */
    public static class ActivatableItem {

        public int icon;
        public int activatedIcon;
        public int title;
        public int taggingType;

        public ActivatableItem(int iconId, int activatedIconId, int titleId, int taggingType) {
            icon = iconId;
            activatedIcon = activatedIconId;
            title = titleId;
            this.taggingType = taggingType;
        }
    }
}

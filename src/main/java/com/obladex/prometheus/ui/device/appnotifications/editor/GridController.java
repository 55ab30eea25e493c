package com.obladex.prometheus.ui.device.appnotifications.editor;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.CircleView;
import com.obladex.prometheus.common.widget.GridLayout;

import java.util.List;

/**
 * Fills a GridLayout with one circle per item. While selectable, tapping a circle selects its item,
 * rings it and tells the listener; at most one item is selected.
 */
abstract class GridController<T> {
    private static final int NUM_COLUMNS = 4;

    private GridLayout mGrid;
    private boolean mSelectable;
    private OnItemSelectedListener<T> mOnItemSelectedListener;
    private T mSelectedItem;

    GridController(GridLayout grid) {
        mGrid = grid;
        int gap = grid.getResources().getDimensionPixelSize(R.dimen.preference_circle_views_gap);
        mGrid.setup(NUM_COLUMNS, gap, gap);
    }

    public void setSelectable(boolean selectable) {
        mSelectable = selectable;
    }

    public void setOnItemSelectedListener(OnItemSelectedListener<T> listener) {
        mOnItemSelectedListener = listener;
    }

    /**
     * Replaces the circles. The grid may be shared with another controller, so its old children
     * are dropped whoever made them.
     */
    public void setItems(List<T> items) {
        mGrid.removeAllViews();
        int size = mGrid.getResources().getDimensionPixelSize(R.dimen.preference_circle_view_size);
        for (final T item : items) {
            CircleView itemView = new CircleView(mGrid.getContext());
            itemView.setTag(item);
            renderItemView(itemView, item);
            if (mSelectable) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        select(item);
                        if (mOnItemSelectedListener != null) {
                            mOnItemSelectedListener.onItemSelected(item);
                        }
                    }
                });
            }
            mGrid.addView(itemView, new ViewGroup.LayoutParams(size, size));
        }
    }

    /**
     * An item not in the grid clears the selection marks. The listener is not told.
     */
    public void select(T item) {
        mSelectedItem = item;
        int borderSize = mGrid.getResources().getDimensionPixelSize(R.dimen.preference_circle_view_border_size);
        for (int i = 0; i < mGrid.getChildCount(); i++) {
            CircleView itemView = (CircleView) mGrid.getChildAt(i);
            boolean selected = itemView.getTag().equals(mSelectedItem);
            itemView.setSelected(selected);
            itemView.setBorderColor(Color.BLACK);
            itemView.setBorderSize(selected ? borderSize : 0);
        }
    }

    protected abstract void renderItemView(CircleView itemView, T item);
}

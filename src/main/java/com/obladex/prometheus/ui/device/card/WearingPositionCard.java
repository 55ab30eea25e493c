/*
 * A settings card that shows a grid of wearing-position choices (wrist, chest, other) and keeps a
 * single selected item. When the card's settings view is inflated, it builds the item list and
 * inflates one child view per item into the grid. Each child view is tagged with its item, so one
 * shared click listener can recover which item was tapped. Selection goes through the private
 * setWearingPosition, which re-renders the old and new items so only the new one shows its circle.
 * It then reports the new item's localized label to the listener, and the public string setter
 * matches by that same label text.
 */
package com.obladex.prometheus.ui.device.card;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obladex.prometheus.R;
import com.obladex.prometheus.common.widget.GridLayout;

import java.util.ArrayList;
import java.util.List;

public class WearingPositionCard extends SettingsCard {
    /**
     * Assigned in onSettingsViewInflated, so setWearingPosition(String) must be called after
     * inflation; before that the lookup would dereference null.
     */
    private List<WearingPositionItem> mWearingPositionItems;

    private GridLayout mGridLayout;

    private OnWearingPositionSelectedListener mOnWearingPositionSelectedListener;

    /**
     * Null until the first successful selection; compared by reference, so each item is its own
     * identity regardless of its label.
     */
    private WearingPositionItem mSelectedWearingPosition;

    /**
     * Shared by every item view; it depends on createWearingPositionViews having stored the item
     * as the view's tag.
     */
    private View.OnClickListener mOnWearingPositionItemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            WearingPositionItem wearingPositionItem = (WearingPositionItem) v.getTag();
            onWearingPositionItemClick(wearingPositionItem);
        }
    };

    /**
     * Besides its resource ids, an item keeps its inflated view so a selection change can
     * re-render it in place without searching the grid.
     */
    private class WearingPositionItem {
        public int imageResId;
        public int textResId;
        public View view;

        public WearingPositionItem(int imageResId, int textResId) {
            this.imageResId = imageResId;
            this.textResId = textResId;
        }
    }

    public WearingPositionCard(Context context) {
        super(context);
    }

    public WearingPositionCard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WearingPositionCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View onCreateCustomSettingsView(ViewGroup container) {
        return LayoutInflater.from(getContext()).inflate(R.layout.card_wearing_position, container,
                false);
    }

    @Override
    protected void onSettingsViewInflated() {
        setTitle(R.string.wear_position);
        mGridLayout = (GridLayout) findViewById(R.id.wearing_position_grid_view);
        mWearingPositionItems = generateWearingPositionItems();
        createWearingPositionViews(mWearingPositionItems, mGridLayout);
    }

    /**
     * List order is the order the views are added to the grid.
     */
    private List<WearingPositionItem> generateWearingPositionItems() {
        List<WearingPositionItem> items = new ArrayList<WearingPositionCard.WearingPositionItem>();
        items.add(new WearingPositionItem(R.drawable.wearing_position_wrist_spa,
                R.string.wearing_position_wrist));
        items.add(new WearingPositionItem(R.drawable.wearing_position_chest_spa,
                R.string.wearing_position_chest));
        items.add(new WearingPositionItem(R.drawable.wearing_position_other,
                R.string.wearing_position_other));
        return items;
    }

    /**
     * Inflating with attachToRoot false and then calling addView lets the container's layout
     * params apply while still letting us tag and configure the view first.
     */
    private void createWearingPositionViews(List<WearingPositionItem> items, ViewGroup container) {
        for (WearingPositionItem item : items) {
            View view = LayoutInflater.from(getContext()).inflate(
                    R.layout.item_wearing_position, container, false);
            item.view = view;
            view.setTag(item);
            view.setOnClickListener(mOnWearingPositionItemClickListener);
            renderWearingPositionView(view, item);
            container.addView(view);
        }
    }

    private void renderWearingPositionView(View view, WearingPositionItem wearingPosition) {
        // round image
        ImageView imageField = (ImageView) view.findViewById(R.id.wearing_position_iv);
        imageField.setImageResource(wearingPosition.imageResId);
        
        // Mark the view as selected if it is the selected item.
        boolean selected = (wearingPosition == mSelectedWearingPosition);
        // The view's own selected state is kept in step with the circle, so selector drawables in
        // the item layout can follow it too.
        view.setSelected(selected);
        
        TextView textField = (TextView) view.findViewById(R.id.wearing_position_tv);
        ImageView selectedCircle = (ImageView) view.findViewById(R.id.wearing_position_circle_iv);
        // INVISIBLE rather than GONE keeps the circle's space reserved, so the item layout does
        // not shift when the selection moves.
        if (selected) {
            selectedCircle.setVisibility(View.VISIBLE);
        } else {
            selectedCircle.setVisibility(View.INVISIBLE);
        }
        textField.setText(wearingPosition.textResId);
    }

    private void onWearingPositionItemClick(WearingPositionItem wearingPositionItem) {
        // Tapping the item that is already selected does nothing, so the listener is not notified
        // twice for the same choice.
        if (wearingPositionItem != mSelectedWearingPosition) {
            setWearingPosition(wearingPositionItem);
        }
    }
    
    /**
     * A null item leaves the current selection untouched. The previous item is re-rendered after
     * the field changes so it sees itself as unselected, and only then is the new one drawn as
     * selected.
     */
    private void setWearingPosition(WearingPositionItem wearingPosition) {
        if (wearingPosition != null) {
            WearingPositionItem lastSelected = mSelectedWearingPosition;
            mSelectedWearingPosition = wearingPosition;
            if (lastSelected != null) {
                renderWearingPositionView(lastSelected.view, lastSelected);
            }
            renderWearingPositionView(mSelectedWearingPosition.view, mSelectedWearingPosition);
            if (mOnWearingPositionSelectedListener != null) {
                // The listener receives the localized label, not a resource id, which is the same
                // text setWearingPosition(String) later matches against.
                mOnWearingPositionSelectedListener.onWearingPositionSelected(getResources().getString(mSelectedWearingPosition.textResId));
            }
        }
    }
    
    /**
     * Compares the given text case-insensitively with each item's localized label and returns the
     * first match, or null when none matches.
     */
    private WearingPositionItem getSpecificWearingPosition(String wearingPosition) {
        int N = mWearingPositionItems.size();
        for (int i = 0; i < N; i++) {
            WearingPositionItem item = mWearingPositionItems.get(i);
            if (wearingPosition.equalsIgnoreCase(getResources().getString(item.textResId))) {
                return item;
            }
        }
        return null;
    }
    
    /**
     * An unmatched string yields null and keeps the old selection. A match notifies the listener
     * even when it is already selected, because this path skips the click handler's equality
     * check.
     */
    public void setWearingPosition(String wearingPosition) {
        if (wearingPosition != null) {
            WearingPositionItem wearingPositionItem = getSpecificWearingPosition(wearingPosition);
            setWearingPosition(wearingPositionItem);
        }
    }
    
    public void setPositionSelectedListener(OnWearingPositionSelectedListener listener) {
        this.mOnWearingPositionSelectedListener = listener;
    }
    
    public interface OnWearingPositionSelectedListener {
        void onWearingPositionSelected(String wearingPosition);
    }
}

/*
 * Wraps a subclass's list in a RecyclerView adapter that always shows one header at position 0 and
 * one footer at the last position. The final overrides translate adapter positions and view types.
 * They then route creation, binding and recycling to separate header, footer or list-item hooks,
 * passing list positions shifted down by one.
 */
package com.obladex.prometheus.common.widget;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public abstract class HeaderRecyclerViewAdapter<VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    protected Context mContext;
    protected static final int TYPE_HEADER = 100;
    protected static final int TYPE_FOOTER = 101;

    public HeaderRecyclerViewAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public final int getItemCount() {
        // With an empty list the count is 2, so the header and footer still show.
        return getListItemCount() + 1 + 1;// list items + header + footer
    }

    public abstract int getListItemCount();

    @Override
    public final int getItemViewType(int position) {

        if (position == 0) {
            return TYPE_HEADER;
        } else if (position == getItemCount() - 1) {
            return TYPE_FOOTER;
        }

        return getListItemViewType(position - 1);
    }

    /**
     * Receives the list position, which is the adapter position minus one. Returned types must not
     * equal TYPE_HEADER or TYPE_FOOTER, or creation and recycling would route those items to the
     * header or footer hooks.
     */
    protected abstract int getListItemViewType(int position);

    @Override
    public final long getItemId(int position) {
        // The id is just the adapter position, so an item's id changes whenever items before it
        // are inserted or removed.
        return position;
    }

    @Override
    public final VH onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return onCreateHeaderViewHolder(parent);
        } else if (viewType == TYPE_FOOTER) {
            return onCreateFooterViewHolder(parent);
        }

        return onCreateListItemViewHolder(parent, viewType);
    }

    protected abstract VH onCreateHeaderViewHolder(ViewGroup parent);

    protected abstract VH onCreateFooterViewHolder(ViewGroup parent);

    protected abstract VH onCreateListItemViewHolder(ViewGroup parent, int viewType);

    @Override
    public final void onBindViewHolder(VH holder, int position) {
        if (position == 0) {
            onBindHeaderViewHolder(holder);
        } else if (position == getItemCount() - 1) {
            onBindFooterViewHolder(holder);
        } else {
            // Adapter position 3 becomes list position 2, matching the shift in getItemViewType.
            onBindListItemViewHolder(holder, position - 1);
        }
    }

    protected abstract void onBindHeaderViewHolder(VH holder);

    protected abstract void onBindFooterViewHolder(VH holder);

    protected abstract void onBindListItemViewHolder(VH holder, int position);

    @Override
    public final void onViewRecycled(VH holder) {
        super.onViewRecycled(holder);
        if (holder.getItemViewType() == TYPE_HEADER) {
            onHeaderViewRecycled(holder);
        } else if (holder.getItemViewType() == TYPE_FOOTER) {
            onFooterViewRecycled(holder);
        } else {
            onListItemViewRecycled(holder, holder.getItemViewType());
        }
    }

    /**
     * These recycle hooks are empty; subclasses override only the ones they need.
     */
    protected void onHeaderViewRecycled(VH holder) {}

    protected void onFooterViewRecycled(VH holder) {}

    protected void onListItemViewRecycled(VH holder, int viewType) {}

}

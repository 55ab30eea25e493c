package com.obladex.prometheus.ui.debug;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

/**
 * One row per server calculation sample file name.
 */
public class SCTestDataListAdapter extends RecyclerView.Adapter<SCTestDataListAdapter.ViewHolder> {

    private final List<String> mFileNames;
    private final Context mContext;

    public SCTestDataListAdapter(List<String> fileNames, Context context) {
        mFileNames = fileNames;
        mContext = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder((TextView) LayoutInflater.from(mContext)
                .inflate(android.R.layout.simple_list_item_1, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.mNameView.setText(mFileNames.get(position));
    }

    @Override
    public int getItemCount() {
        return mFileNames.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView mNameView;

        ViewHolder(TextView itemView) {
            super(itemView);
            mNameView = itemView;
        }
    }
}

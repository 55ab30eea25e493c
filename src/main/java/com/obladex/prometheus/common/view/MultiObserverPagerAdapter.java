package com.obladex.prometheus.common.view;

import android.database.DataSetObserver;
import android.support.v4.view.PagerAdapter;

import java.util.ArrayList;

public abstract class MultiObserverPagerAdapter extends PagerAdapter {

    private ArrayList<DataSetObserver> mObservers = new ArrayList<DataSetObserver>();
    private boolean mInternalRegistered;
    /**
     * The single observer the base adapter calls; it passes each notification to every entry in
     * mObservers, in the order they were added.
     */
    private DataSetObserver mInternalObserver = new DataSetObserver() {

        @Override
        public void onChanged() {
            for (DataSetObserver observer : mObservers) {
                observer.onChanged();
            }
        }

        @Override
        public void onInvalidated() {
            for (DataSetObserver observer : mObservers) {
                observer.onInvalidated();
            }
        }

    };

    public MultiObserverPagerAdapter() {
        super.registerDataSetObserver(mInternalObserver);
        mInternalRegistered = true;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        if (!mInternalRegistered) {
            super.registerDataSetObserver(mInternalObserver);
            mInternalRegistered = true;
        }
        addDataSetObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        removeDataSetObserver(observer);
        // Once no observers remain, the fan-out observer is detached from the base adapter.
        if (mObservers.size() == 0) {
            super.unregisterDataSetObserver(mInternalObserver);
            mInternalRegistered = false;
        }
    }

    /**
     * Adds a {@link android.database.DataSetObserver DataSetObserver} to the internal list. This method is similar to
     * this of {@link android.support.v4.view.PagerAdapter#registerDataSetObserver registerDataSetObserver} expect that it
     * won't close external observer after invoking
     * {@link android.support.v4.view.PagerAdapter#unregisterDataSetObserver unregisterDataSetObserver},
     * and that it doesn't guard against duplicate observers.
     *
     * @param observer
     */
    public void addDataSetObserver(DataSetObserver observer) {
        // Duplicates are kept, so an observer added twice is notified twice and needs two
        // removals.
        mObservers.add(observer);
    }

    /**
     * Removes a {@link android.database.DataSetObserver DataSetObserver} from the internal list. This method is the
     * sibling of {@link android.support.v4.view.PagerAdapter#unregisterDataSetObserver unregisterDataSetObserver} and won't
     * close external observer after invoking this method.
     *
     * @param observer
     */
    public void removeDataSetObserver(DataSetObserver observer) {
        // Removes only the first matching entry. Unlike unregisterDataSetObserver, this never
        // detaches the fan-out observer, even when the list becomes empty.
        mObservers.remove(observer);
    }

}

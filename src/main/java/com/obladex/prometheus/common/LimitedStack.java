package com.obladex.prometheus.common;

import java.util.ArrayDeque;

/**
 * A stack holding at most maxSize items: pushing onto a full stack drops the oldest one.
 */
public class LimitedStack<T> {

    private final int mMaxSize;
    private final ArrayDeque<T> mItems = new ArrayDeque<T>();

    public LimitedStack(int maxSize) {
        mMaxSize = maxSize;
    }

    public void push(T item) {
        if (mItems.size() >= mMaxSize) {
            mItems.removeLast();
        }
        mItems.addFirst(item);
    }

    /**
     * The newest item, or null when the stack is empty.
     */
    public T pop() {
        return mItems.pollFirst();
    }

    public int size() {
        return mItems.size();
    }
}

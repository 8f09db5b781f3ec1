package com.ixnotia.admediation.common;

import java.util.ArrayList;

/**
 * A small stack, used for the token of the ad that a placement shows next.
 */
public class DGAdStack<T> {
    private final ArrayList<T> mItems = new ArrayList<>();

    /**
     * Returns null when empty.
     */
    public synchronized T top() {
        return mItems.isEmpty() ? null : mItems.get(mItems.size() - 1);
    }

    public synchronized void push(T item) {
        mItems.add(item);
    }

    /**
     * Replaces the whole stack with the one item; null leaves it empty.
     */
    public synchronized void set(T item) {
        mItems.clear();
        if (item != null) {
            mItems.add(item);
        }
    }

    public synchronized void clear() {
        mItems.clear();
    }
}

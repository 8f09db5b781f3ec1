package com.ixnotia.admediation.common;

import android.os.SystemClock;

import java.util.TreeSet;

/**
 * Hands each running request manager a slot index and spreads their ticks over one period, so
 * managers do not all send at the same moment: slot i starts i * SLOT_MS into the period.
 */
public class DGAdTimerGroup {
    public static final long PERIOD_MS = 1500;
    public static final long SLOT_MS = 150;

    private static DGAdTimerGroup sInstance = null;
    private final TreeSet<Integer> mIndexes = new TreeSet<>();
    private long mStartMs = 0;

    public static synchronized DGAdTimerGroup getInstance() {
        if (sInstance == null) {
            sInstance = new DGAdTimerGroup();
        }
        return sInstance;
    }

    /**
     * Takes the lowest free index. The period starts again when the first index is taken.
     */
    public synchronized int addIndex() {
        if (mIndexes.isEmpty()) {
            mStartMs = SystemClock.uptimeMillis();
        }
        int index = 0;
        while (mIndexes.contains(index)) {
            index++;
        }
        mIndexes.add(index);
        return index;
    }

    public synchronized void removeIndex(int index) {
        mIndexes.remove(index);
    }

    /**
     * Milliseconds until the slot of index comes round next; 0 when it is now.
     */
    public synchronized long delayMsFromNowByIndex(int index) {
        long offset = (index * SLOT_MS) % PERIOD_MS;
        long elapsed = (SystemClock.uptimeMillis() - mStartMs) % PERIOD_MS;
        return (offset - elapsed + PERIOD_MS) % PERIOD_MS;
    }
}

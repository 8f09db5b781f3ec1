/*
 * Maps numeric cache grades to named levels, and parse turns a stored long back into a grade,
 * falling back to Default for 0 or for any other value such as 3.
 */
package com.ixnotia.admediation.type;

public enum DGAdCacheGroupGrade {
    Default(0),
    High(1),
    Middle(2),
    Low(4);

    private final long mValue;
    private DGAdCacheGroupGrade(long v) {
        mValue = v;
    }
    public long getValue() {
        return mValue;
    }

    public static DGAdCacheGroupGrade parse(long v) {
        if (v == High.getValue()) {
            return High;
        } else if (v == Middle.getValue()) {
            return Middle;
        } else if (v == Low.getValue()) {
            return Low;
        }
        return Default;
    }
}

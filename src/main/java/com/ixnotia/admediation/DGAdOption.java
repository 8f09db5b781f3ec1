package com.ixnotia.admediation;

import org.json.JSONObject;

/**
 * A placement's "options". Times come in seconds and are kept in milliseconds, except the subs
 * window, which getSubsLimitSecs gives in seconds as its name says.
 */
public class DGAdOption {
    private static final long DEF_REFRESH_SECS = 30;
    private static final long DEF_SCHEDUAL_INTERVAL_MS = 1500;

    private long mRefreshInterval = DEF_REFRESH_SECS * 1000;
    private long mReplaceInterval = 0;
    private long mLaunchDelay = 0;
    private long mSchedualInterval = DEF_SCHEDUAL_INTERVAL_MS;
    private int mSubsMaxPresents = 0;
    private long mSubsLimitSecs = 0;

    /**
     * "refresh_time" (0 or less gives 30 s, as DGAdPlacement.getRefreshTimeInterval reads it),
     * "b_replace_time" (0 or less: no replace), "launch_delay" and "schedual_interval"; for subs
     * data also "tp_max_show" (presents allowed per window) and "tp_queue_time" (the window).
     */
    public static DGAdOption build(JSONObject json, boolean subs) {
        DGAdOption option = new DGAdOption();
        long refresh = json.optLong("refresh_time", 0);
        if (refresh > 0) {
            option.mRefreshInterval = refresh * 1000;
        }
        option.mReplaceInterval = Math.max(0, json.optLong("b_replace_time", 0)) * 1000;
        option.mLaunchDelay = (long) (json.optDouble("launch_delay", 0) * 1000);
        if (json.has("schedual_interval")) {
            option.mSchedualInterval = (long) (json.optDouble("schedual_interval", 1.5) * 1000);
        }
        if (subs) {
            option.mSubsMaxPresents = json.optInt("tp_max_show", 0);
            option.mSubsLimitSecs = json.optLong("tp_queue_time", 0);
        }
        return option;
    }

    public long getRefreshInterval() {
        return mRefreshInterval;
    }

    public long getReplaceInterval() {
        return mReplaceInterval;
    }

    public long getLaunchDelay() {
        return mLaunchDelay;
    }

    public long getSchedualInterval() {
        return mSchedualInterval;
    }

    public int getSubsMaxPresents() {
        return mSubsMaxPresents;
    }

    public long getSubsLimitSecs() {
        return mSubsLimitSecs;
    }
}

/*
 * Turns a JSON mediation config into timing, saturation, grade and slot-index settings for one ad
 * type. build reads each optional key, keeps the field default and logs an error when a key is
 * absent, and converts second-valued intervals to milliseconds. getIndexs picks the slot list for
 * the ad type, falling back to the shared "all" list. gradeHitTest and isInGrade compare grade bit
 * masks, with the Default grade matching everything.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdType;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DGAdStrategy {
    /**
     * These initial values survive whenever build finds the matching key absent; every interval
     * field below holds milliseconds.
     */
    private long mSaturation = 1;
    private long mStartInterval = 1000;
    private long mRequestInterval = 3000;
    private long mRoundInterval = 15000;
    /**
     * After build reads "delay" this is never below 1000.
     */
    private long mDelayMultiple = 1000;
    private DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Low;
    /**
     * Stays null when getIndexs finds no usable list, so callers of getGoupIndexs must handle
     * null.
     */
    private int mGoupIndexs[] = null;

    /**
     * Looks under "ad_ids" for a non-empty array keyed by adtype, then for a non-empty "all"
     * array; returns null if "ad_ids" is missing, both lists are missing or empty, or a value has
     * the wrong JSON type.
     */
    public static JSONArray getIndexs(JSONObject json, String adtype) {
        if (json.has("ad_ids")) {
            try {
                JSONObject ad_ids = json.getJSONObject("ad_ids");
                if (ad_ids.has(adtype)) {
                    JSONArray indexs = ad_ids.getJSONArray(adtype);
                    if (indexs != null && indexs.length() > 0) {
                        return indexs;
                    }
                }
                if (ad_ids.has("all")) {
                    JSONArray indexs = ad_ids.getJSONArray("all");
                    if (indexs != null && indexs.length() > 0) {
                        return indexs;
                    }
                }
            } catch (JSONException ex) {
                // A JSONException (for example "ad_ids" not being an object) is only logged, and
                // the method falls through to return null.
                DGAdLog.e(ex.toString());
            }
        }
        return null;
    }

    /**
     * Each key is optional and handled on its own, so a partial config still yields a strategy
     * with defaults for the missing fields.
     */
    public static DGAdStrategy build(JSONObject json, String adtype) {
        DGAdStrategy strategy = new DGAdStrategy();
        if (json.has("saturation")) {
            strategy.mSaturation = json.optLong("saturation", 1);
        } else {
            DGAdLog.e("saturation is not found!");
        }
        if (json.has("level")) {
            long level = json.optLong("level", DGAdCacheGroupGrade.Low.getValue());
            strategy.mGrade = DGAdCacheGroupGrade.parse(level);
        } else {
            DGAdLog.e("level is not found!");
        }

        if (json.has("loop_interval")) {
            double loop_interval = json.optDouble("loop_interval", 15.0f);
            // Seconds become milliseconds by truncation, e.g. 2.5 gives 2500 and 0.0004 gives 0.
            strategy.mRoundInterval = (long)(loop_interval * 1000);
        } else {
            DGAdLog.e("loop_interval is not found!");
        }
        if (json.has("start_interval")) {
            double start_interval = json.optDouble("start_interval", 1.0f);
            strategy.mStartInterval = (long) (start_interval * 1000);
        } else {
            DGAdLog.e("start_interval is not found!");
        }

        if (json.has("request_interval")) {
            double request_interval = json.optDouble("request_interval", 3.0f);
            strategy.mRequestInterval = (long) (request_interval * 1000);
        } else {
            DGAdLog.e("request_interval is not found!");
        }

        if (json.has("delay")) {
            double delay = json.optDouble("delay", 1.0f);
            strategy.mDelayMultiple = (long)(delay * 1000);
            // Values under one second are clamped, e.g. delay 0.5 gives 500, which is logged and
            // replaced by 1000.
            if(strategy.mDelayMultiple < 1000) {
                DGAdLog.e("invalid delay:%d!", strategy.mDelayMultiple);
                strategy.mDelayMultiple = 1000;
            }
        } else {
            DGAdLog.e("delay is not found!");
        }
        JSONArray indexs = getIndexs(json, adtype);
        if(indexs != null) {
            int[] is = new int[indexs.length()];
            for (int i = 0; i < is.length; i++) {
                // optInt yields 0 for an entry that is not a number.
                is[i] = indexs.optInt(i);
            }
            strategy.mGoupIndexs = is;
        } else {
            DGAdLog.e("ad_ids for %s is not found!", adtype);
        }
        return strategy;
    }

    /**
     * Default on either side matches outright; otherwise the grades match when their bit masks
     * share a bit, e.g. 3 & 2 = 2 matches while 1 & 2 = 0 does not.
     */
    public static boolean gradeHitTest(long grade1, long grade2) {
        if (DGAdCacheGroupGrade.Default.getValue() == grade1 || DGAdCacheGroupGrade.Default.getValue() == grade2) {
//Prior to use the default
            DGAdLog.e("gradeHitTest: Default");
            return true;
        }
        return (grade1 & grade2) != 0;
    }

    public boolean isInGrade(long grade) {
        return gradeHitTest(grade, this.mGrade.getValue());
    }

    public DGAdStrategy() {}

    /**
     * Only the start interval differs by type: rewarded video waits 15000 ms before its first
     * request, others 1000 ms.
     */
    public DGAdStrategy(DGAdType adtype) {
        if (DGAdType.RewardedVideo == adtype) {
            mStartInterval = 15000;
        }
    }

    public long getSaturation() {
        return mSaturation;
    }

    public void setSaturation(long saturation) {
        mSaturation = saturation;
    }

    public long getStartInterval() {
        return mStartInterval;
    }

    public long getRequestInterval() {
        return mRequestInterval;
    }

    public long getRoundInterval() {
        return mRoundInterval;
    }

    public long getDelayMultiple() {
        return mDelayMultiple;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    /**
     * Returns the stored array itself, or null when build found no indices.
     */
    public int[] getGoupIndexs() {
        return mGoupIndexs;
    }
}

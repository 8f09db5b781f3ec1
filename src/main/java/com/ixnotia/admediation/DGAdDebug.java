/*
 * Holds compile-time switches for test ads, local or test ECPM data, debug modes, and turning off
 * single ad types or platforms. Every value is false here.
 */
package com.ixnotia.admediation;

public class DGAdDebug {
    public static final boolean ON_TEST_AD_UNIT = false;         //测试admob广告 嗯！
    public static final boolean ON_ECPM_LOCAL = false;           //从assets取值！
    public static final boolean ON_ECPM_TEST_APP = false;        //使用测试APP 嗯！
    public static final boolean ON_TEST_AD_ADMOB_ADPATER = false;//测试admob广告 嗯！

    /**
     * Java inlines static final boolean constants into the code that reads them, so changing a
     * flag means recompiling that code.
     */
    public static final boolean ON_DEBUG = false;
    public static final boolean ON_NATIVE_LAYOUT_TEST = false;

    public static final boolean ON_DEBUG_SUBS_INTERSTITIAL = false;
    public static final boolean ON_DEBUG_SUBS_REWARDEDVIDEO = false;
    public static final boolean OFF_CHECK_IMP = false;

    public static final boolean OFF_MOBRAIN = false;//mobrain
    public static final boolean OFF_TOUTIAO = false;//toutiao
    public static final boolean OFF_BANNER = false;
    public static final boolean OFF_BBANNER = false;
    public static final boolean OFF_HBANNER = false;
    public static final boolean OFF_INTERSTITIAL = false;
    public static final boolean OFF_REWARDEDVIDEO = false;//!< rewardedvideo
    public static final boolean OFF_NATIVE = false;//!< native
}

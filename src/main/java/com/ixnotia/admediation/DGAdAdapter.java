/*
 * Base adapter that carries one ad's config map, type, platform, grade and placement id, plus
 * bookkeeping shared by every adapter through static fields. The static side records which
 * placement ids are in use and, for singleton adapters, which platform holds each banner,
 * interstitial or rewarded group. It also keeps a freeze deadline and a failure counter per
 * placement. onAdapterDidLoad and onAdapterDidFailWithError reset or advance that freeze state
 * depending on platform and error code, and getSdkFrozenMs then reports how long a placement must
 * still wait. Subclasses override loadAd and isExpired, and invalidate drops the info map so
 * isInvalidated turns true.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdErrorCode;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.HashMap;
import java.util.Map;

/**
 The base class of adapters of all kind of ad
 */
public class DGAdAdapter {
    /**
     * Absolute wall-clock deadline in milliseconds since the epoch, per placement id, until which
     * that placement stays frozen; the map is created on the first positive freeze.
     */
    private static Map<String, Long> sFrozenSdkMs = null;
    /**
     * Failure counter per placement id, raised by updateSdkFrozen and removed when a count of zero
     * or less is set.
     */
    private static Map<String, Long> sFrozenSdkNums = null;
    /**
     * Used as a set of in-use placement ids: the value always equals the key and only key presence
     * is read.
     */
    private static Map<String, String> sInUseSdkIds = null;
    /**
     * One slot per ad type group holds the platform of the singleton adapter now in use, or
     * Unknown when none; all three banner types share the banner slot.
     */
    private static DGAdPlatform sBannerPresentPlatform = DGAdPlatform.Unknown;
    private static DGAdPlatform sInterstitialPresentPlatform = DGAdPlatform.Unknown;
    private static DGAdPlatform sRewardedVideoPresentPlatform = DGAdPlatform.Unknown;

    /**
     Whether ad is in use，can used for forcing to delay similar adapters requesting

     @return yes if adapter is in use
     */
    public static boolean isInUse(DGAdAdapter adapter) {
        // The id check runs first, so any adapter, singleton or not, reports in use when its own
        // placement id is marked.
        if (isIdInUse(adapter.sdkPlacementId()) == true) {
            DGAdLog.d("temp: isIdInUse:%s", adapter.sdkPlacementId());
            return true;
        } else if (adapter.isSingleton() == true) {
            // For singletons the check widens to the whole platform within the ad type group, so
            // another placement of the same platform also blocks this one.
            return isPlatformInUse(adapter.getAdType(), adapter.getPlatform());
        }

        return false;
    }

    /**
     * Calls should be paired, true then false, for the same adapter, because clearing sets the
     * group slot back to Unknown without checking which platform holds it.
     */
    public static void setIsInUse(DGAdAdapter adapter, boolean isInUse) {
        setIdIsInUse(adapter.sdkPlacementId(), isInUse);

        if (adapter.isSingleton() == true) {
            setPlatformInUse(adapter.getAdType(), adapter.getPlatform(), isInUse);
        }
    }

    public static boolean isIdInUse(String sdkPlacementId) {
        return ((sInUseSdkIds != null) && (sInUseSdkIds.containsKey(sdkPlacementId) == true));
    }

    public static boolean isPlatformInUse(DGAdType adType, DGAdPlatform platform) {
        boolean isExist = false;

        // Any type outside the three groups, such as Native, leaves isExist false.
        if ((DGAdType.Banner == adType)
                || (DGAdType.Hbanner == adType)
                || (DGAdType.Bbanner == adType)) { //banners
            isExist = (sBannerPresentPlatform == platform) ? true : false;
        } else if (DGAdType.Interstitial == adType) {
            isExist = (sInterstitialPresentPlatform == platform) ? true : false;
        } else if (DGAdType.RewardedVideo == adType) {
            isExist = (sRewardedVideoPresentPlatform == platform) ? true : false;
        }

        return isExist;
    }

    private static void setIdIsInUse(String sdkPlacementId, boolean isInUse) {
        if (isInUse == true) {
            if (sInUseSdkIds == null) {
                sInUseSdkIds = new HashMap<>();
            }

            sInUseSdkIds.put(sdkPlacementId, sdkPlacementId);
        } else {
            if (sInUseSdkIds != null) {
                sInUseSdkIds.remove(sdkPlacementId);
            }
        }
    }

    private static void setPlatformInUse(DGAdType adType, DGAdPlatform platform, boolean isInUse) {
        if ((DGAdType.Banner == adType)
                || (DGAdType.Hbanner == adType)
                || (DGAdType.Bbanner == adType)) { //banners
            if (isInUse == true) {
                sBannerPresentPlatform = platform;
            } else {
                sBannerPresentPlatform = DGAdPlatform.Unknown;
            }
        } else if (DGAdType.Interstitial == adType) {
            if (isInUse == true) {
                sInterstitialPresentPlatform = platform;
            } else {
                sInterstitialPresentPlatform = DGAdPlatform.Unknown;
            }
        } else if (DGAdType.RewardedVideo == adType) {
            if (isInUse == true) {
                sRewardedVideoPresentPlatform = platform;
            } else {
                sRewardedVideoPresentPlatform = DGAdPlatform.Unknown;
            }
        }
    }

    /**
     * Returns the remaining wait. Example: a 30000 ms freeze read 10000 ms later gives 20000. Once
     * the deadline has passed, the entry is removed here and 0 is returned.
     */
    public static long getSdkFrozenMs(String sdkPlacementId) {
        if (sdkPlacementId != null) {
            if ((sFrozenSdkMs != null) && (sFrozenSdkMs.containsKey(sdkPlacementId) == true)) {
                Long frozenMs = sFrozenSdkMs.get(sdkPlacementId);
                if (frozenMs != null) {
                    long ms = System.currentTimeMillis();
                    if (frozenMs > ms) {
                        return (frozenMs - ms);
                    }
                    //frozen expires
                    sFrozenSdkMs.remove(sdkPlacementId);
                }
            }
        }

        return 0;
    }

    /**
     * Returns 0 for a null id, for no map, or for an id with no stored count.
     */
    public static long getSdkFrozenNums(String sdkPlacementId) {
        if (sdkPlacementId != null) {
            if (sFrozenSdkNums != null) {
                Long frozenNums = sFrozenSdkNums.get(sdkPlacementId);
                if (frozenNums != null) {
                    return frozenNums;
                }
            }
        }

        return 0;
    }

    /**
     * The deadline is measured from the moment of this call; a ms of zero or less clears any
     * freeze instead.
     */
    public static void setSdkFrozenMs(long ms, String sdkPlacementId) {
        if (sdkPlacementId == null) {
            DGAdLog.e("setSdkFrozenMs sdkPlacementId is null!");
            return;
        }

        if (ms > 0) {
            if (sFrozenSdkMs == null) {
                sFrozenSdkMs = new HashMap<>();
            }

            Long when = System.currentTimeMillis() + ms;
            sFrozenSdkMs.put(sdkPlacementId, when);
        } else {
            if (sFrozenSdkMs != null) {
                sFrozenSdkMs.remove(sdkPlacementId);
            }
        }
    }

    /**
     * A count of zero or less removes the entry, so getSdkFrozenNums then reads 0.
     */
    public static void setSdkFrozenNums(long nums, String sdkPlacementId) {
        if (sdkPlacementId == null) {
            DGAdLog.e("setSdkFrozenNums sdkPlacementId is null!");
            return;
        }

        if (nums > 0) {
            if (sFrozenSdkNums == null) {
                sFrozenSdkNums = new HashMap<>();
            }

            sFrozenSdkNums.put(sdkPlacementId, nums);
        } else {
            if (sFrozenSdkNums != null) {
                sFrozenSdkNums.remove(sdkPlacementId);
            }
        }
    }

    /**
     * A successful load lifts the time freeze for the first platform; for the second group it also
     * resets the failure counter. Other platforms keep their state.
     */
    public static void onAdapterDidLoad(DGAdAdapter adapter) {
        if (DGAdPlatform.Facebook == adapter.getPlatform()) {
            setSdkFrozenMs(0, adapter.sdkPlacementId());
        }
        else if ((DGAdPlatform.IronSource == adapter.getPlatform()) || (DGAdPlatform.IronSource2 == adapter.getPlatform())
                || (DGAdPlatform.Tapjoy == adapter.getPlatform())) {
            //a successful load clears the frozen state
            setSdkFrozenMs(0, adapter.sdkPlacementId());
            setSdkFrozenNums(0, adapter.sdkPlacementId());
        }
    }

    /**
     * The first platform freezes for a fixed 30 s on no-fill, server or internal errors and for 10
     * min on a load-too-frequently error; other codes change nothing. The second group counts
     * every error except no connection, and the third counts only no-fill.
     */
    public static void onAdapterDidFailWithError(DGAdAdapter adapter, DGAdErrorCode errorCode) {
        if (DGAdPlatform.Facebook == adapter.getPlatform()) {
            DGAdLog.d("Facebook errorCode:%s", errorCode);

            if ((DGAdErrorCode.NO_FILL == errorCode) || (DGAdErrorCode.SERVER_ERROR == errorCode) || (DGAdErrorCode.INTERNAL_ERROR == errorCode)) {
                setSdkFrozenMs(30*1000, adapter.sdkPlacementId());
            } else if (DGAdErrorCode.LOAD_TOO_FREQUENTLY_ERROR == errorCode) {
                setSdkFrozenMs(10*60*1000, adapter.sdkPlacementId());
            }
        } else if ((DGAdPlatform.IronSource == adapter.getPlatform()) || (DGAdPlatform.IronSource2 == adapter.getPlatform())) {
            DGAdLog.d("IronSource errorCode:%s", errorCode);

            if (DGAdErrorCode.NO_CONNECTION != errorCode) {
                updateSdkFrozen(adapter);
            }
        } else if (DGAdPlatform.Tapjoy == adapter.getPlatform()) {
            DGAdLog.d("Tapjoy errorCode:%s", errorCode);

            if (DGAdErrorCode.NO_FILL == errorCode) {
                updateSdkFrozen(adapter);
            }
        }
    }

    /**
     * Example: with a configured limit of 3 and 2 stored failures, nums becomes 3, and 3 >= 3
     * applies the configured freeze.
     */
    private static void updateSdkFrozen(DGAdAdapter adapter) {
        long maxFrozen = DGAdConfig.getInstance().getFrozenReqNums(adapter.getPlatform());

        long nums = getSdkFrozenNums(adapter.sdkPlacementId());
        nums = nums + 1;
        DGAdAdapter.setSdkFrozenNums(nums, adapter.sdkPlacementId());

        // The counter is not reset here, so each later failure past the limit raises it again and
        // renews the deadline from the current time.
        if (nums >= maxFrozen) {
            long frozenMs = DGAdConfig.getInstance().getFrozenMs(adapter.getPlatform());
            DGAdLog.d("platform (%s) getFrozenMs:%d", adapter.getPlatform(), frozenMs);

            // The guard matters because setSdkFrozenMs with zero or less would clear an existing
            // freeze rather than keep it.
            if (frozenMs > 0) {
                DGAdAdapter.setSdkFrozenMs(frozenMs, adapter.sdkPlacementId());
            }
        }
    }

    /**
     * Configuration map handed in at construction; invalidate sets it to null.
     */
    protected Map<String, Object> mInfo;
    protected DGAdType mAdType;
    protected String mPlatformId;
    protected DGAdPlatform mPlatform;
    protected DGAdCacheGroupGrade mGrade = DGAdCacheGroupGrade.Default;
    protected boolean mIsSubs = false;
    private boolean mInvalidated = false;

    protected Boolean mLoaded = false;

    protected boolean mIsSingleton = false; //whether only one ad of this platform may be in use per ad type
    protected String mSdkPlacementId = null; //sdk placement id, also used as the cache key

    protected DGAdAdapter()

    {
        //do nothing
    }

    /**
     * The info map must be non-null, and the platform is looked up from platformId through
     * DGAdConfig. The placement id and singleton flag stay at their defaults until set, and
     * pushCache rejects an adapter whose placement id is still null.
     */
    public DGAdAdapter(String platformId, Map<String, Object> info, DGAdType adType)

    {

        DGAdAssert.checkNotNull(info);
        mInfo = info;
        mAdType = adType;
        mPlatformId = platformId;
        mPlatform = DGAdConfig.getAdPlatform(platformId);
    }

    /**
     * Copies descriptive fields only: mLoaded and mInvalidated keep this object's values, and the
     * info map reference is shared with the source adapter.
     */
    public void assign(DGAdAdapter adapter) {
        mAdType = adapter.getAdType();
        mPlatform = adapter.getPlatform();
        mPlatformId = adapter.getPlatformId();
        mInfo = adapter.getInfo();

        mGrade = adapter.getGrade();
        mIsSubs = adapter.getIsSubs();

        mIsSingleton = adapter.isSingleton();
        mSdkPlacementId = adapter.sdkPlacementId();
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public String getPlatformId() {
        return mPlatformId;
    }

    public DGAdPlatform getPlatform() {
        return mPlatform;
    }

    public DGAdCacheGroupGrade getGrade() {
        return mGrade;
    }

    public void setGrade(DGAdCacheGroupGrade grade) {
        mGrade = grade;
    }

    public boolean getIsSubs() {
        return mIsSubs;
    }

    public void setIsSubs(boolean isSubs) {
        mIsSubs = isSubs;
    }

    /**
     * Also true when mInfo was never set, as happens with the protected no-argument constructor.
     */
    public boolean isInvalidated() {
        return (mInvalidated || (mInfo == null));
    }

    public void invalidate() {
        mInfo = null;
        mLoaded = false;
        mInvalidated = true;
    }

    /**
     * The base adapter never expires, so DGAdCacheDataBase.refresh removes only adapters whose
     * subclass overrides this.
     */
    public boolean isExpired() {
        return false;
    }

    public String sdkPlacementId() {
        return mSdkPlacementId;
    }

    public void setSdkPlacementId(String sdkPlacementId) {
        mSdkPlacementId = sdkPlacementId;
    }

    public boolean isSingleton() {
        return mIsSingleton;
    }

    public void setIsSingleton(boolean isSingleton) {
        mIsSingleton = isSingleton;
    }

    /**
     * Subclasses must override this; the base version passes false to DGAdAssert.checkState with
     * an override message.
     */
    public void loadAd() {
        DGAdAssert.checkState(false, "override me!");
    }
}

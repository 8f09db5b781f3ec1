/*
 * Builds and drives the ad-cache groups for one placement, and relays their events to a request
 * manager and an outside listener. The constructor keeps, from the placement's priority list, the
 * platforms that are configured and that support the placement's ad type. With no strategies
 * configured, those platforms go into one group under a default strategy; otherwise each strategy
 * becomes its own group, and the groups are sorted by grade. Lifecycle calls go to every group,
 * and cache lookups and pops walk the groups in list order. As each group's listener, it holds
 * back Low-grade caching while better caches exist, and for non-subs interstitial or rewarded
 * placements it counts request failures so it can ask the listener to enable subs once every
 * tracked platform has failed.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Each group built in the constructor gets this manager as its listener, so pause, should-cache
 * and request callbacks from all groups meet here.
 */
public class DGAdCacheMgr implements DGAdCacheGroup.DGAdCacheGroupLisener {
    /**
     * Implemented by the owner; onEnableSubs returning true stops failure tracking for good.
     */
    public interface DGAdCacheMgrListener {
        DGAdAdapter adapterForPlatform(String platformId);
        boolean shouldCache(String platformId);
        boolean hasRequestAd(DGAdType type, DGAdPlatform platform);
        boolean onEnableSubs();
    }

    private String mPlacementId;
    private DGAdPlacementData mPlacementData;
    private DGAdRequestMgr mRequestMgr;
    private DGAdType mAdType;
    /**
     * Validated platforms in priority order; only the default single-group case builds a group
     * from this list.
     */
    private final ArrayList<String> mPlatforms;

    /**
     * Order matters: popCache, getCacheGroup and the hasCached checks stop at the first matching
     * group.
     */
    private ArrayList<DGAdCacheGroup> mGroups = new ArrayList<>();

    private DGAdCacheMgr.DGAdCacheMgrListener mListener = null;
    public DGAdCacheMgrListener getListener() {
        return mListener;
    }
    public void setListener(DGAdCacheMgrListener listener) {
        this.mListener = listener;
    }

    public DGAdCacheMgr(String placementId, DGAdPlacementData placementData, DGAdRequestMgr requestMgr) {
        this.mPlacementData = placementData;
        this.mPlacementId = placementId;
        this.mRequestMgr = requestMgr;
        // Must be resolved before the loop below, which checks platform support against this type.
        this.mAdType = DGAdConfig.getAdType(placementId);

        mPlatforms = new ArrayList<>();
        // Strategy group indexes point into this array, so it is indexed by priority position.
        DGAdPriority[] priorities = this.mPlacementData.getCountries();
        for (int i = 0; i < priorities.length; i++) {
            String platformId = priorities[i].getPlatformId();
            if (!DGAdConfig.getInstance().isValidPlatform(mPlacementData.getPlatforms(), platformId)) {
                DGAdLog.e("ad not config:%s, type = %s", platformId, mAdType);
                continue;
            }

            if (!DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(platformId), this.mAdType)) {
                DGAdLog.e("ad not supported:%s, type = %s", platformId, this.mAdType);
                continue;
            }

            mPlatforms.add(platformId);
        }

        // Failure tracking exists only for interstitial and rewarded placements that are not subs;
        // a null map switches off both request callbacks. The field initializer of mRequestStatus
        // runs before this body, so it does not overwrite this assignment.
        if (DGAdType.Interstitial == this.mAdType || DGAdType.RewardedVideo == this.mAdType) {
            if (!this.mPlacementData.isSubs()) {
                mRequestStatus = new HashMap<>();
            }
        }
        // No strategies configured: one group covers every validated platform, and every platform
        // is tracked.
        if (!DGAdConfig.getInstance().hasStrategies(placementId)) {
            DGAdStrategy strategy = new DGAdStrategy(this.mAdType);
            if (!mPlatforms.isEmpty()) {
                if (mRequestStatus != null) {
                    for (int i = 0; i < mPlatforms.size(); i++) {
                        if (!mRequestStatus.containsKey(mPlatforms.get(i))) {
                            mRequestStatus.put(mPlatforms.get(i), false);
                        } else {
                            // A duplicate is only logged; it still stays in mPlatforms and is
                            // passed to the group.
                            DGAdLog.e("duplicated:%s", mPlatforms.get(i));
                        }
                    }
                }
                DGAdCacheGroup group = DGAdCacheGroup.build(mPlatforms.toArray(new String[mPlatforms.size()]),
                        this.mAdType, strategy, this.mRequestMgr, this);
                group.setSdkIds(this.mPlacementData.getPlatformIdToSdkId());
                group.setIsSubs(this.mPlacementData.isSubs());
                group.setDiscardTimeout(this.mPlacementData.isSubs());
                this.mGroups.add(group);
            } else {
                DGAdLog.e("empty group: placementId=%s", placementId);
            }
        } else {
            DGAdStrategy[] strategies = this.mPlacementData.getStrategies();
            if (strategies == null) {
                DGAdLog.e("getStrategies is null");
                // Leaves mGroups empty, so lifecycle calls do nothing and every lookup returns
                // false or null.
                return;
            }

            for (int i = 0; i < strategies.length; i++) {
                DGAdStrategy strategy = strategies[i];
                // Strategies with no indexes produce no group.
                if ((strategy.getGoupIndexs() == null) || (strategy.getGoupIndexs().length == 0)) {
                    continue;
                }

                ArrayList<String> platforms = new ArrayList<>();
                for (int j = 0; j < strategy.getGoupIndexs().length; j++) {
                    // The same priority entry can be named by several strategies, so one platform
                    // may sit in more than one group.
                    int index = strategy.getGoupIndexs()[j];
                    String platformId = priorities[index].getPlatformId();

                    if (!DGAdConfig.getInstance().isValidPlatform(mPlacementData.getPlatforms(), platformId)) {
                        continue;
                    }

                    if (!DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(platformId), this.mAdType)) {
                        continue;
                    }
                    
                    platforms.add(platformId);

                    if (mRequestStatus != null) {
                        // Low-grade platforms are left out of tracking, so their failures never
                        // count toward enabling subs.
                        if (DGAdCacheGroupGrade.Low != strategy.getGrade()) {
                            if (!mRequestStatus.containsKey(platformId)) {
                                mRequestStatus.put(platformId, false);
                            } else {
                                DGAdLog.e("duplicated:%s", platformId);
                            }
                        }
                    }
                }

                if (!platforms.isEmpty()) {
                    DGAdCacheGroup group = DGAdCacheGroup.build(platforms.toArray(new String[platforms.size()]),
                            this.mAdType, strategy, this.mRequestMgr, this);
                    group.setSdkIds(this.mPlacementData.getPlatformIdToSdkId());
                    group.setIsSubs(this.mPlacementData.isSubs());
                    group.setDiscardTimeout(this.mPlacementData.isSubs());
                    this.mGroups.add(group);
                }
            }

            // Smaller grade values come first; Collections.sort is stable, so strategies with
            // equal grades keep their configured order.
            Collections.sort(mGroups, new Comparator<DGAdCacheGroup>() {
                @Override
                public int compare(DGAdCacheGroup o1, DGAdCacheGroup o2) {
                    return (int) (o1.getStrategy().getGrade().getValue() - o2.getStrategy().getGrade().getValue());
                }
            });
        }
    }

    /**
     * Groups are invalidated before they are cleared; after this the request-forwarding methods
     * return false or do nothing, because the request manager is null.
     */
    public void destroy() {
        invalidate();
        mListener = null;
        mRequestMgr = null;
        mGroups.clear();
    }

    /**
     * Writes the saturation into each group's strategy object, replacing whatever the strategy was
     * built with.
     */
    public void overridePlacementSaturation(long sat) {
        for (DGAdCacheGroup group : mGroups) {
            group.getStrategy().setSaturation(sat);
        }
    }

    /**
     * True as soon as any one group reports it is running.
     */
    public boolean isRuning() {
        for (DGAdCacheGroup group : mGroups) {
            if (group.isRuning()) {
                return true;
            }
        }
        return false;
    }

    public void launch() {
        for (DGAdCacheGroup group : mGroups) {
            group.launch();
        }
    }

    public void pause() {
        for (DGAdCacheGroup group : mGroups) {
            group.pause();
        }
    }

    public void resume() {
        for (DGAdCacheGroup group : mGroups) {
            group.resume();
        }
    }

    public void stop() {
        for (DGAdCacheGroup group : mGroups) {
            group.stop();
        }
    }

    public void invalidate() {
        for (DGAdCacheGroup group : mGroups) {
            group.invalidate();
        }
    }

    /**
     * True if any group, of any grade, holds a cached ad.
     */
    public boolean hasCached() {
        for (DGAdCacheGroup group : mGroups) {
            if (group.hasCached()) {
                return true;
            }
        }
        return false;
    }

    /**
     * True if any group reports a cache for the given platform value.
     */
    public boolean hasCacheByPlatforms(long platform) {
        for (DGAdCacheGroup group : mGroups) {
            if (group.hasCacheByPlatforms(platform)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Grade values are combined with bitwise OR elsewhere, so this takes a mask: passing
     * High|Middle skips Low groups.
     */
    public boolean hasCached(long cacheGroupGrade) {
        for (DGAdCacheGroup group : mGroups) {
            if (group.getStrategy().isInGrade(cacheGroupGrade)) {
                if (group.hasCached()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Skips the groups and asks the shared cache database directly, by this manager's ad type and
     * the sdk id.
     */
    public boolean hasSdkCached(String sdkId) {
        return DGAdCacheDataBase.getInstance().hasCache(this.mAdType, sdkId);
    }

    /**
     * Returns the first group whose strategy has exactly this grade, or null when none does.
     */
    public DGAdCacheGroup getCacheGroup(DGAdCacheGroupGrade grade) {
        for (int i = 0; i < mGroups.size(); i++) {
            DGAdCacheGroup group = mGroups.get(i);
            if (group.getStrategy().getGrade() == grade) {
                return group;
            }
        }
        return null;
    }

    /**
     * Sum of every group's cache count.
     */
    public int getCacheCount() {
        int cacheCount = 0;
        for (int i = 0; i < mGroups.size(); i ++) {
            cacheCount += mGroups.get(i).getCacheCount();
        }
        
        return cacheCount;
    }

    /**
     * Reports false once destroy has cleared the request manager.
     */
    public boolean hasRequest(String platformId) {
        if (this.mRequestMgr != null) {
            return this.mRequestMgr.hasRequest(platformId);
        }
        return false;
    }

    public boolean hasRequest(DGAdType type, DGAdPlatform platform) {
        if (this.mRequestMgr != null) {
            return mRequestMgr.hasRequestAd(type, platform);
        }
        return false;
    }

    /**
     * Under the Min cache strategy only this placement's request manager counts; otherwise the
     * listener is also asked, so requests known to it also block caching.
     */
    private boolean hasAdRequest(DGAdType type, DGAdPlatform platform) {
        if (DGAdCacheStrategy.Min == DGAdConfig.getInstance().getStrategy()) {
            return hasRequest(type, platform);
        }
        
        if (hasRequest(type, platform)) {
            return true;
        }

        if (mListener != null) {
            return mListener.hasRequestAd(type, platform);
        }
        return false;
    }

    /**
     * Walks the groups in sorted order; a group that reports a cache but yields null falls through
     * to the next group.
     */
    public DGAdAdapter popCache() {
        for (int i = 0; i < mGroups.size(); i++) {
            DGAdCacheGroup group = mGroups.get(i);
            if (group.hasCached()) {
                DGAdAdapter adapter = group.popCache();
                if (adapter != null) {
                    return adapter;
                }
            }
        }
        return null;
    }

    /**
     * Pops straight from the shared database by sdk id, with no grade order applied.
     */
    public DGAdAdapter popCache(String sdkId) {
        return DGAdCacheDataBase.getInstance().popCache(this.mAdType, sdkId);
    }

    /**
     * Unlike popCache, this asks every group without checking hasCached first.
     */
    public DGAdAdapter popCacheByPlatforms(long platform) {
        for (int i = 0; i < mGroups.size(); i++) {
            DGAdCacheGroup group = mGroups.get(i);
            DGAdAdapter adapter = group.popCacheByPlatforms(platform);
            if (adapter != null) {
                return adapter;
            }
        }
        return null;
    }

    /**
     * Dropped once destroy has cleared the request manager.
     */
    public void onAdRequestLoaded(DGAdAdapter adapter) {
        if (mRequestMgr != null) {
            this.mRequestMgr.onAdRequestLoaded(adapter);
        }
    }

    /**
     * Dropped once destroy has cleared the request manager.
     */
    public void onAdRequestFailed(DGAdAdapter adapter, String errorMessage) {
        if (mRequestMgr != null) {
            this.mRequestMgr.onAdRequestFailed(adapter, errorMessage);
        }
    }

    /**
     * When the database does not hold the adapter, it is invalidated here directly; otherwise the
     * database's invalidate has handled it.
     */
    public void onCacheExpired(DGAdAdapter adapter) {
        if (!DGAdCacheDataBase.getInstance().invalidate(adapter)) {
            DGAdLog.e("onCacheExpired: %s is not in cache!", adapter.getPlatformId());
            adapter.invalidate();
        }
    }

    // DGAdCacheGroupLisener
    @Override
    public boolean isPaused(DGAdCacheGroup group) {
        // Only Low groups are ever paused. A subs Low group pauses while any ad of this type is
        // cached; a non-subs one pauses only while a High or Middle cache exists.
        boolean paused = false;
        if (group.getStrategy().getGrade() == DGAdCacheGroupGrade.Low) {
            if (group.isSubs()) {
                paused = DGAdCacheDataBase.getInstance().hasCache(this.mAdType);
            } else {
                paused = DGAdCacheDataBase.getInstance().hasCache(this.mAdType, DGAdCacheGroupGrade.High.getValue() | DGAdCacheGroupGrade.Middle.getValue());
            }
            if (paused) {
                DGAdLog.d("pause low %s group subs=%s", this.mAdType, group.isSubs());
            }
        }
        return paused;
    }

    @Override
    public boolean shouldCache(String platformId) {
        if (mListener != null) {
            return mListener.shouldCache(platformId);
        }
        return false;
    }

    @Override
    public boolean shouldCacheAdpater(DGAdAdapter adapter) {
        // Applies the same Low-grade rule per adapter, then lets a singleton adapter cache only
        // when it is not in use, its platform has nothing cached for this type, and no request for
        // it is pending. Non-singleton adapters that pass the grade check are always allowed.
        if (adapter.getGrade() == DGAdCacheGroupGrade.Low) {
            boolean paused = false;
            if (adapter.getIsSubs()) {
                paused = DGAdCacheDataBase.getInstance().hasCache(this.mAdType);
            } else {
                paused = DGAdCacheDataBase.getInstance().hasCache(this.mAdType, DGAdCacheGroupGrade.High.getValue() | DGAdCacheGroupGrade.Middle.getValue());
            }
            if (paused) {
                DGAdLog.d("pause low %s req subs=%s %s", this.mAdType, adapter.getIsSubs(), adapter.getPlatformId());
                return false;
            }
        }
        if (adapter.isSingleton()) {
            return !(DGAdAdapter.isInUse(adapter)
                    || DGAdCacheDataBase.getInstance().hasCache(this.mAdType, adapter.getPlatform())
                    || hasAdRequest(adapter.getAdType(), adapter.getPlatform()));
        }
        return true;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        if (mListener != null) {
            return mListener.adapterForPlatform(platformId);
        }
        return null;
    }

    /**
     * Maps platform id to whether its latest request failed; true means failed.
     */
    private Map<String, Boolean> mRequestStatus = null;
    @Override
    public void onRequestLoaded(DGAdRequest request) {
        if (mRequestStatus != null && !mRequestStatus.isEmpty()) {
            String platformId = request.getAdapter().getPlatformId();
            if (!mRequestStatus.containsKey(platformId)) {
                DGAdLog.d("onRequestLoaded skip:%s:%s", this.mPlacementId, platformId);
                return ;
            }
            Iterator<Map.Entry<String, Boolean>> iterator = mRequestStatus.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                if (entry.getValue()) {
                    entry.setValue(false);
                }
            }
        }
    }

    @Override
    public void onRequestFailed(DGAdRequest request, String errorMessage) {
        if (mRequestStatus != null && !mRequestStatus.isEmpty()) {
            String platformId = request.getAdapter().getPlatformId();
            if (!mRequestStatus.containsKey(platformId)) {
                DGAdLog.d("onRequestFailed skip:%s:%s", this.mPlacementId, platformId);
                return ;
            }
            // A platform already marked failed is ignored, so repeat failures cannot trigger the
            // check again.
            if (mRequestStatus.get(platformId)) {
                DGAdLog.d("onRequestFailed skip2:%s:%s", this.mPlacementId, platformId);
                return ;
            }
            mRequestStatus.put(platformId, true);
            
            boolean shouldEable = true;
            
            Iterator<Map.Entry<String, Boolean>> iterator = mRequestStatus.entrySet().iterator();
            while(iterator.hasNext()) {
                Map.Entry<String, Boolean> entry = iterator.next();
                if (!entry.getValue()) {
                    shouldEable = false;
                    break;
                }
            }
            
            // If no listener is set or it returns false, the flags stay true; later failures then
            // stop at the skip2 check, so the listener is not asked again until a load resets
            // them.
            if (shouldEable) {
                DGAdLog.d("%s requestStatus: should enable subs!", this.mPlacementId);
                if (mListener != null) {
                    DGAdLog.d("%s requestStatus: will enable subs!", this.mPlacementId);
                    if (mListener.onEnableSubs()) {
                        DGAdLog.d("%s requestStatus: did enable subs!", this.mPlacementId);
                        // Nulling the map ends tracking; both request callbacks then return
                        // without doing anything.
                        mRequestStatus = null;
                    }
                }
            }
        }
    }

    /**
     * Resolved once in the constructor from the placement id.
     */
    public DGAdType getAdType() {
        return this.mAdType;
    }

    public String getPlacementId() {
        return this.mPlacementId;
    }
    public DGAdPlacementData getPlacementData() {
        return this.mPlacementData;
    }
}

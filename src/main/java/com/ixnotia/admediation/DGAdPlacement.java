/*
 * Manages one configured ad placement. The constructor builds primary placement data and, for ad
 * types that allow it, a second "subs" data set. enableCache(true) creates the request manager and
 * primary cache manager and starts them, and enableSubs(true) then adds a subs cache manager that
 * shares the same request manager. popCache takes the next cached adapter, ranking primary and
 * subs candidates by ecpm and grade while subs presents stay under a limit. That limit is a
 * present counter persisted in SharedPreferences, which setCurrentAdapter increments. The base
 * buildAdapter fails a state check and returns null, so usable adapters come only from a subclass
 * override.
 */
package com.ixnotia.admediation;

import android.content.SharedPreferences;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdStack;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.factory.DGAdFactory;
import com.ixnotia.admediation.type.DGAdCacheGroupGrade;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class DGAdPlacement implements DGAdPlacementInterface, DGAdCacheMgr.DGAdCacheMgrListener {
    //<editor-fold desc="DGAdPlacementListener">
    public interface DGAdPlacementListener {
        /**
         * Fired by showADByPlatforms, and by showAD only when anim is false.
         */
        void onPlacementRequest(DGAdPlacement placement);

        /**
         * Fired from adapterForPlatform just before buildAdapter runs for that platform id.
         */
        void onPlacementSDKRequest(DGAdPlacement placement, String platfomrId);

        /**
         * Fired by onAdDidLoadEvent after a newly built adapter has been pushed into the shared
         * cache database.
         */
        void onPlacementFilled(DGAdPlacement placement, DGAdInfo adInfo);

        void onPlacementWillImpression(DGAdPlacement placement, DGAdInfo adInfo, Object param);

        void onPlacementImpression(DGAdPlacement placement, DGAdInfo adInfo, Object param);

        void onPlacementClick(DGAdPlacement placement, DGAdInfo adInfo, Object param);

        void onRewardedVideoDidFailToPlay(DGAdPlacement placement, DGAdInfo adInfo);

        void onRewardedVideoPlayCompleted(DGAdPlacement placement, DGAdInfo adInfo);

        void onRewardedVideoDidDisappear(DGAdPlacement placement, DGAdInfo adInfo);

        void onInterstitialDismissed(DGAdPlacement placement, DGAdInfo adInfo);

        void onBannerDidFailToRefresh(DGAdPlacement placement, DGAdInfo adInfo);

        void onBannerDidRefresh(DGAdPlacement placement, DGAdInfo adInfo);

        /**
         * hasRequestAd on this class forwards to this callback, and returns false when no listener
         * is set.
         */
        boolean hasRequestAd(DGAdPlacement placement, DGAdType adType, DGAdPlatform adPlatform);

        /**
         * shouldCache passes the SDK id mapped from a platform id and declines to cache when this
         * returns true.
         */
        boolean hasRequest(DGAdPlacement placement, String sdkId);
    }
    //</editor-fold>

    //<editor-fold desc="properties">
    //default placement auto refresh interval secs.
    private static final int DEF_REFRESH_SECS = 30;
    /**
     * Resolved from config in the constructor; banner types make getRequestMgrEx pick the shared
     * banner request manager.
     */
    private DGAdType mAdType = DGAdType.Unknown;
    private DGAdTimer mRefreshTimer = null;
    /**
     * Created by startReplaceTimer only when auto replace is on and the placement option gives a
     * positive interval.
     */
    private DGAdTimer mReplaceTimer = null;

    private String mPlacement = null;
    private DGAdPlacementData mPlacementData = null;
    /**
     * Stays null unless the ad type supports subs and the placement config holds a "subs" object;
     * lookups fall back to it when the primary data gives null.
     */
    private DGAdPlacementData mPlacementDataSubs = null;

    private DGAdCacheMgr mCacheMgr = null;
    /**
     * Created only through getCacheMgrSubsEx, and only when the subs data lists at least one
     * country.
     */
    private DGAdCacheMgr mCacheMgrSubs = null;
    /**
     * Created once by getRequestMgrEx and passed to both cache managers, so they feed one request
     * queue.
     */
    private DGAdRequestMgr mRequestMgr = null;

    /**
     * Holds the adapter being shown; it is flagged in use while held and invalidated when replaced
     * or cleared.
     */
    private DGAdAdapter mCurrentAdpater = null;

    protected DGAdPlacementListener mListener = null;

    private boolean mAutoRefresh = false;
    private boolean mAutoReplace = false;

    private boolean mEnableSubs = false;

    /**
     * Only exposed through getTokens in this class.
     */
    private DGAdStack<String> mTokens = new DGAdStack<>();

    /**
     * Zero means no override; only positive values are pushed to cache managers, both here and
     * when a manager is created later.
     */
    private long mOverrideSaturation = 0L;//Override saturation
    //</editor-fold>

    //<editor-fold desc="Functions">
    public void overridePlacementSaturation(long saturation) {
        // Only a changed value does anything. Setting 0 or a negative value stores it but sends
        // nothing to existing managers, so they keep the last positive override.
        if (mOverrideSaturation != saturation) {
            mOverrideSaturation = saturation;
            if (mOverrideSaturation > 0) {
                if (mCacheMgr != null) {
                    mCacheMgr.overridePlacementSaturation(mOverrideSaturation);
                }
                if (mCacheMgrSubs != null) {
                    mCacheMgrSubs.overridePlacementSaturation(mOverrideSaturation);
                }
            }
        }
    }

    public DGAdAdapter getCurrentAdapter() {
        return mCurrentAdpater;
    }

    protected void invalidateCurrentAdapter() {
        if (mCurrentAdpater != null) {
            // The in-use flag is cleared before invalidate, so the adapter is no longer marked as
            // held when it is torn down.
            DGAdAdapter.setIsInUse(mCurrentAdpater, false);
            mCurrentAdpater.invalidate();
            mCurrentAdpater = null;
        }
    }

    public void setCurrentAdapter(DGAdAdapter adapter) {
        // The previous adapter is always invalidated first, even when the new one is null; destroy
        // clears the current adapter this way.
        invalidateCurrentAdapter();
        if (adapter == null) {
            return;
        }
        mCurrentAdpater = adapter;
        DGAdAdapter.setIsInUse(adapter, true);

        //count presents.
        if (mPlacementDataSubs != null &&
                mPlacementDataSubs.contains(adapter.getPlatformId())) {
            // Only adapters whose platform id belongs to the subs data count toward the subs
            // present limit.
            final String keyCount = keyForSubsLimitPresent();
            // Read through getSubsLimitPresent so an expired window is reset first. Example: count
            // 0 gives a stored count of 1 plus a start time; count 2 gives 3 with the start time
            // untouched.
            int counts = getSubsLimitPresent();
            SharedPreferences.Editor sharedPreferencesEditor = DGAdUtils.getSharedPreferences().edit();
            sharedPreferencesEditor.putInt(keyCount, counts + 1);
            // The window start is written only on the first present, so the limit window runs from
            // that present, not from the latest one.
            if (counts == 0) {//record time.
                final String keyMills = keyForSubsLimitMills();
                sharedPreferencesEditor.putLong(keyMills, System.currentTimeMillis());
            }
            // apply writes asynchronously, but later reads through the same SharedPreferences
            // instance see the new values at once.
            sharedPreferencesEditor.apply();
        }
    }

    public void destroy() {
        // Destroys both cache managers and stops the timers; the stop calls that follow find null
        // timers and do nothing.
        enableCache(false);
        stopRefreshTimer();
        stopReplaceTimer();
        setCurrentAdapter(null);
    }

    public void pause() {
        if (mRequestMgr != null) {
            mRequestMgr.pause();
        }
        if (mCacheMgr != null) {
            mCacheMgr.pause();
        }
        if (mCacheMgrSubs != null) {
            mCacheMgrSubs.pause();
        }
        pauseRefreshTimer();
        pauseReplaceTimer();
    }

    public void resume() {
        if (mRequestMgr != null) {
            mRequestMgr.resume();
        }
        if (mCacheMgr != null) {
            mCacheMgr.resume();
        }
        if (mCacheMgrSubs != null) {
            mCacheMgrSubs.resume();
        }
        resumeRefreshTimer();
        resumeReplaceTimer();
    }

    protected Map<String, Object> getPlatformInfo(String platformId) {
        JSONObject info = null;
        // The primary data wins when it has the key; subs data is consulted otherwise, and null is
        // returned when neither yields an object.
        if (mPlacementData.getPlatforms().has(platformId)) {
            info = mPlacementData.getPlatforms().optJSONObject(platformId);
        } else if (mPlacementDataSubs != null) {
            info = mPlacementDataSubs.getPlatforms().optJSONObject(platformId);
        }
        if (info != null) {
            return DGAdUtils.jsonToMap(info);
        }
        return null;
    }

    public boolean isAutoRefresh() {
        return mAutoRefresh;
    }

    public void setAutoRefresh(boolean autoRefresh) {
        if (mAutoRefresh != autoRefresh) {
            mAutoRefresh = autoRefresh;
            if (!autoRefresh) {
                stopRefreshTimer();
            }
        }
    }

    public boolean isAutoReplace() {
        return mAutoReplace;
    }

    public void setAutoReplace(boolean autoReplace) {
        if (mAutoReplace != autoReplace) {
            mAutoReplace = autoReplace;
        }
    }

    public DGAdType getAdtype() {
        return mAdType;
    }

    public String getPlacement() {
        return mPlacement;
    }

    public DGAdStack<String> getTokens() {
        return mTokens;
    }

    public DGAdPlacementListener getListener() {
        return mListener;
    }

    public void setListener(DGAdPlacementListener listener) {
        mListener = listener;
    }

    public boolean hasCached() {
        // The primary cache counts first; the subs cache counts only while shouldPresentSubs
        // reports the present limit is not reached.
        if (mCacheMgr != null && mCacheMgr.hasCached()) {
            return true;
        }
        if (mCacheMgrSubs != null && shouldPresentSubs()) {
            return mCacheMgrSubs.hasCached();
        }
        return false;
    }

    /**
     * Same order as hasCached(); the saturation value is only passed through to each cache
     * manager.
     */
    public boolean hasCached(long saturation) {
        if (mCacheMgr != null && mCacheMgr.hasCached(saturation)) {
            return true;
        }
        if (mCacheMgrSubs != null && shouldPresentSubs()) {
            return mCacheMgrSubs.hasCached(saturation);
        }
        return false;
    }

    public boolean hasCacheByPlatforms(long platforms) {
        if (mCacheMgr != null && mCacheMgr.hasCacheByPlatforms(platforms)) {
            return true;
        }
        if (mCacheMgrSubs != null && shouldPresentSubs()) {
            return mCacheMgrSubs.hasCacheByPlatforms(platforms);
        }
        return false;
    }

    /**
     * Unlike the hasCached variants, the subs manager is queried here whatever the subs present
     * limit.
     */
    public boolean hasRequest(String sdkPlacementId) {
        if (mCacheMgr != null && mCacheMgr.hasRequest(sdkPlacementId)) {
            return true;
        }
        if (mCacheMgrSubs != null && mCacheMgrSubs.hasRequest(sdkPlacementId)) {
            return true;
        }
        return false;
    }

    public boolean hasRequest(DGAdType adType, DGAdPlatform adPlatform) {
        if (mCacheMgr != null && mCacheMgr.hasRequest(adType, adPlatform)) {
            return true;
        }
        if (mCacheMgrSubs != null && mCacheMgrSubs.hasRequest(adType, adPlatform)) {
            return true;
        }
        return false;
    }

    public String sdkIdToPlatformId(String sdkId) {
        // A mapping in the primary data wins; subs data is used only when the primary returns
        // null.
        String platformId = mPlacementData.getPlatformId(sdkId);
        if (platformId == null && mPlacementDataSubs != null) {
            platformId = mPlacementDataSubs.getPlatformId(sdkId);
        }
        return platformId;
    }

    public String platformToSdkId(String platfomId) {
        String sdkId = mPlacementData.getSdkId(platfomId);
        if (sdkId == null && mPlacementDataSubs != null) {
            sdkId = mPlacementDataSubs.getSdkId(platfomId);
        }
        return sdkId;
    }

    public DGAdPriority getPriority(String platformId) {
        DGAdPriority priority = mPlacementData.getPriorityOfPlatformId(platformId);
        if (priority == null && mPlacementDataSubs != null) {
            priority = mPlacementDataSubs.getPriorityOfPlatformId(platformId);
        }
        return priority;
    }

    /**
     * Collects priorities for the platforms of one grade in both cache managers. Primary ids are
     * resolved in primary data and subs ids in subs data; an unknown id fails a state check and is
     * skipped.
     */
    private List<DGAdPriority> getPriorities(DGAdCacheGroupGrade grade) {
        List<DGAdPriority> priorities = new ArrayList<>();

        DGAdCacheGroup group = (mCacheMgr != null) ? mCacheMgr.getCacheGroup(grade) : null;
        if (group != null) {
            ArrayList<String> platformIds = group.getPlatforms();
            for (int i = 0; i < platformIds.size(); i++) {
                String platformId = platformIds.get(i);
                DGAdPriority priority = mPlacementData.getPriorityOfPlatformId(platformId);
                if (priority != null) {
                    priorities.add(priority);
                } else {
                    DGAdAssert.checkState(false, "platformId not found!=>" + platformId);
                }
            }
        }

        group = (mCacheMgrSubs != null) ? mCacheMgrSubs.getCacheGroup(grade) : null;
        if (group != null) {
            ArrayList<String> platformIds = group.getPlatforms();
            for (int i = 0; i < platformIds.size(); i++) {
                String platformId = platformIds.get(i);
                DGAdPriority priority = mPlacementDataSubs.getPriorityOfPlatformId(platformId);
                if (priority != null) {
                    priorities.add(priority);
                } else {
                    DGAdAssert.checkState(false, "platformId not found!=>" + platformId);
                }
            }
        }

        //sort by desc
        Collections.sort(priorities, new Comparator<DGAdPriority>() {
            @Override
            public int compare(DGAdPriority t1, DGAdPriority t2) {
                // Higher ecpm sorts first. On equal ecpm a non-subs entry goes before a subs one:
                // t1 ecpm 5 non-subs and t2 ecpm 5 subs gives -1, so t1 leads.
                if (t1.getEcpm() == t2.getEcpm()) {
                    //equal ecpm, non-subs first
                    if (t1.isSubs() != t2.isSubs()) {
                        return t2.isSubs() ? -1 : 1;
                    }
                } else if (t1.getEcpm() > t2.getEcpm()) {
                    return -1;
                }
                return 1;
            }
        });
        return priorities;
    }

    private DGAdAdapter popCacheByGrade(DGAdCacheGroupGrade grade) {
        List<DGAdPriority> priorities = getPriorities(grade);
        // Walks the sorted list and pops from the first priority whose SDK id has a cached
        // adapter, using the manager that matches its subs flag. popCache reaches this only after
        // checking that both managers exist.
        for (int i = 0; i < priorities.size(); i++) {
            DGAdPriority priority = priorities.get(i);
            String sdkPlacementId;
            if (!priority.isSubs()) {
                sdkPlacementId = mPlacementData.getSdkId(priority.getPlatformId());
                if (mCacheMgr.hasSdkCached(sdkPlacementId)) {
                    DGAdLog.d("popCache mCacheMgr:%s", priority.getPlatformId());
                    return mCacheMgr.popCache(sdkPlacementId);
                }
            } else {
                sdkPlacementId = mPlacementDataSubs.getSdkId(priority.getPlatformId());
                if (mCacheMgrSubs.hasSdkCached(sdkPlacementId)) {
                    DGAdLog.d("popCache mCacheMgrSubs:%s", priority.getPlatformId());
                    return mCacheMgrSubs.popCache(sdkPlacementId);
                }
            }
        }
        return null;
    }

    public DGAdAdapter popCache() {
        if (mCacheMgr == null) {
            return null;
        }

        // Without a subs manager, or once the subs limit is reached, the primary manager alone
        // picks the adapter.
        if (mCacheMgrSubs == null || !shouldPresentSubs()) {
            if (mCacheMgrSubs != null) {
                DGAdLog.d("%s popCache shouldPresentSubs:NO", mPlacement);
            }
            return mCacheMgr.popCache();
        }

        //pop cache by grade.
        DGAdCacheGroupGrade[] grades = new DGAdCacheGroupGrade[]{
                DGAdCacheGroupGrade.High,
                DGAdCacheGroupGrade.Middle,
                DGAdCacheGroupGrade.Low};
        // Grades are tried from High to Low, so a High subs adapter is returned before a Middle
        // primary one.
        for (int i = 0; i < grades.length; i++) {
            DGAdAdapter adapter = popCacheByGrade(grades[i]);
            if (adapter != null) {
                return adapter;
            }
        }

        // Reached when no grade of either manager had a cached SDK id.
        DGAdLog.e("popCache: an unexpected reach code has occurred!");
        return null;
    }

    public DGAdAdapter popCache(long platforms) {
        // The primary manager is tried first; the subs manager is tried only when the primary
        // gives nothing and subs may still be presented.
        if (mCacheMgr != null) {
            DGAdAdapter adapter = mCacheMgr.popCacheByPlatforms(platforms);
            if (adapter != null) {
                return adapter;
            }
        }

        if (mCacheMgrSubs != null && shouldPresentSubs()) {
            return mCacheMgrSubs.popCacheByPlatforms(platforms);
        }
        return null;
    }

    public DGAdAdapter onAdDidLoadEvent(DGAdEvent event) {
        //check sdkId if has  cached.
        if (event.getAdPlatform() == DGAdPlatform.IronSource2) {
            String key = DGAdConfig.getSdkPlacmentKey(DGAdPlatform.IronSource2);
            // The SDK id comes from the event info under the config key for IronSource2; a missing
            // or empty id ends handling.
            String sdkId = (String) event.getInfo().get(key);
            if (sdkId == null || sdkId.isEmpty()) {
                return null;
            }

            // An SDK id already held by the shared cache database for this ad type is not cached
            // twice.
            if (DGAdCacheDataBase.getInstance().hasCache(event.getAdType(), sdkId)) {
                DGAdLog.e("onAdDidLoadEvent:%s,%s is already cached!", event.getAdType(), sdkId);
                return null;
            }

            String platformId = sdkIdToPlatformId(sdkId);
            if (platformId != null) {
                // Only SDK ids that map to a platform id of this placement are handled. The
                // adapter is built, pushed into the shared cache, marked loaded and reported
                // through the listener.
                DGAdAdapter adapter = buildAdapter(platformId);
                DGAdCacheDataBase.getInstance().pushCache(adapter);
                DGAdAdapter.onAdapterDidLoad(adapter);
                if (mListener != null) {
                    mListener.onPlacementFilled(this, new DGAdInfo(adapter, event.getAdInfo()));
                }
                return adapter;
            }
        }
        return null;
    }

    //<editor-fold desc="DGAdCacheMgrListener">
    public void onAdapterCached(DGAdAdapter adapter) {
    }

    public void onAdapterRemoved(DGAdAdapter adapter) {
    }
    //</editor-fold>

    //<editor-fold desc="Subs">
    public void enableSubs(boolean enable) {
        // Disabling only stops the subs manager and keeps it, so enabling again can relaunch it.
        // Enabling creates it only once the primary cache manager exists, so enableCache(true)
        // must run first.
        if (!enable) {//shutdown subs tasks
            if (mCacheMgrSubs != null) {
                mCacheMgrSubs.stop();
            }
        } else {
            if (mCacheMgr != null) {
                DGAdCacheMgr cacheMgrSubsEx = getCacheMgrSubsEx();
                if (cacheMgrSubsEx != null) {
                    cacheMgrSubsEx.launch();
                }
            }
        }
        // Stored whatever the outcome above, even when no subs manager could be created.
        mEnableSubs = enable;
    }

    public void enableCache(boolean enable) {
        if (enable) {
            // The request manager is launched first because each cache manager is built with it.
            getRequestMgrEx().launch();
            // No cache manager is made when the placement data lists no countries.
            DGAdCacheMgr cacheMgr = getCacheMgrEx();
            if (cacheMgr != null) {
                cacheMgr.launch();
            }
        } else {
            if (mCacheMgr != null) {
                // The listener is detached before destroy so the manager cannot call back into
                // this placement while it is torn down.
                mCacheMgr.setListener(null);
                mCacheMgr.destroy();
                mCacheMgr = null;
            }

            if (mCacheMgrSubs != null) {
                mCacheMgrSubs.setListener(null);
                mCacheMgrSubs.destroy();
                mCacheMgrSubs = null;
            }

            stopRefreshTimer();
            stopReplaceTimer();
        }
    }
    //</editor-fold>

    //<editor-fold desc="DGAdPlacementInterface implements">
    @Override
    public void showAD(boolean anim) {
        // Animated show requests fire no callback from this base class.
        if (!anim) {
            if (mListener != null) {
                mListener.onPlacementRequest(this);
            }
        }
    }

    //show my specify platform
    @Override
    public void showADByPlatforms(long platforms) {
        if (mListener != null) {
            mListener.onPlacementRequest(this);
        }
    }

    @Override
    public void hideAD() {
    }

    @Override
    public DGAdAdapter buildAdapter(String platformId) {
        DGAdAssert.checkState(false, "override me!");
        return null;
    }

    @Override
    public String currentSDKPlacementId() {
        return (mCurrentAdpater != null) ? mCurrentAdpater.sdkPlacementId() : null;
    }

    @Override
    public void onRefresh(DGAdTimer timer) {
        DGAdLog.v("DGAdPlacement onRefresh:%s", mPlacement);
    }

    @Override
    public void onReplace(DGAdTimer timer) {
        DGAdLog.v("DGAdPlacement onReplace:%s", mPlacement);
    }
    //</editor-fold>

    //<editor-fold desc="Cache source">
    @Override
    public boolean shouldCache(String platformId) {
        // Platforms the factory does not support for this ad type are never cached.
        if (!DGAdFactory.isAdSupported(DGAdConfig.getAdPlatform(platformId), mAdType)) {
            return false;
        }
        // Under the Min strategy every supported platform is cached without asking the listener.
        if (DGAdCacheStrategy.Min == DGAdConfig.getInstance().getStrategy()) {
            return true;
        }
        //check sdk info
        if (mListener != null) {
            String sdkPlacementId = platformToSdkId(platformId);
            // Caching is declined when the listener already has a request for this platform's SDK
            // id.
            return !mListener.hasRequest(this, sdkPlacementId);
        }
        return true;
    }

    @Override
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform adPlatform) {
        if (mListener != null) {
            return mListener.hasRequestAd(this, adType, adPlatform);
        }
        return false;
    }

    @Override
    public DGAdAdapter adapterForPlatform(String platformId) {
        if (mListener != null) {
            mListener.onPlacementSDKRequest(this, platformId);
        }
        return buildAdapter(platformId);
    }

    @Override
    public boolean onEnableSubs() {
        enableSubs(true);
        // True only when the subs manager exists and reports it is running after the enable
        // attempt.
        return (mCacheMgrSubs != null) && mCacheMgrSubs.isRuning();
    }
    //</editor-fold>

    //<editor-fold desc="Timers">
    protected void startRefreshTimer() {
        if (!mAutoRefresh) {
            return;
        }
        // A still valid timer is resumed rather than rebuilt, so its schedule carries on.
        if (mRefreshTimer != null && mRefreshTimer.isValid()) {
            resumeRefreshTimer();
        } else {
            // The interval comes from the placement option; zero or less means no timer is
            // created.
            long interval = mPlacementData.getOption().getRefreshInterval();
            if (interval > 0) {
                mRefreshTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onRefresh(timer);
                    }
                }, interval, true);
                // scheduleNow starts the repeating timer, which calls onRefresh, the hook
                // subclasses can override.
                mRefreshTimer.scheduleNow();
            }
        }
    }

    protected void startReplaceTimer() {
        if (!mAutoReplace) {
            return;
        }
        if (mReplaceTimer != null && mReplaceTimer.isValid()) {
            resumeReplaceTimer();
        } else {
            // Same pattern as the refresh timer, using the replace interval and calling onReplace.
            long interval = mPlacementData.getOption().getReplaceInterval();
            if (interval > 0) {
                mReplaceTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onReplace(timer);
                    }
                }, interval, true);
                mReplaceTimer.scheduleNow();
            }
        }
    }

    public void pauseRefreshTimer() {
        // The validity and paused checks make repeated pause calls do nothing.
        if (mRefreshTimer != null && mRefreshTimer.isValid() && !mRefreshTimer.isPaused()) {
            mRefreshTimer.pause();
        }
    }

    protected void pauseReplaceTimer() {
        if (mReplaceTimer != null && mReplaceTimer.isValid() && !mReplaceTimer.isPaused()) {
            mReplaceTimer.pause();
        }
    }

    public void resumeRefreshTimer() {
        if (mRefreshTimer != null && mRefreshTimer.isValid() && mRefreshTimer.isPaused()) {
            mRefreshTimer.resume();
        }
    }

    protected void resumeReplaceTimer() {
        if (mReplaceTimer != null && mReplaceTimer.isValid() && mReplaceTimer.isPaused()) {
            mReplaceTimer.resume();
        }
    }

    protected void stopRefreshTimer() {
        if (mRefreshTimer != null) {
            // The timer is invalidated and dropped, so a later start builds a new one.
            mRefreshTimer.invalidate();
            mRefreshTimer = null;
        }
    }

    protected void stopReplaceTimer() {
        if (mReplaceTimer != null) {
            mReplaceTimer.invalidate();
            mReplaceTimer = null;
        }
    }

    protected long getRefreshTimeInterval() {
        // Reads "refresh_time" from the placement config; zero or a negative value gives 30.
        // Example: 0 gives 30, 45 gives 45.
        long secs = DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "refresh_time");
        if (secs > 0) {
            return secs;
        }
        return DEF_REFRESH_SECS;
    }

    protected long getReplaceTimeInterval() {
        // Returned as read from config with no default, so zero is possible.
        return DGAdConfig.getInstance().getPlacementOptionNumber(mPlacement, "b_replace_time");
    }
    //</editor-fold>

    //<editor-fold desc="Subs Tools">
    protected String keyForSubsLimitMills() {
        // Prefixed with the placement id so each placement keeps its own window; placement "p1"
        // gives "p1_tp_queue_time".
        return String.format("%s_tp_queue_time", mPlacement);
    }

    protected String keyForSubsLimitPresent() {
        return String.format("%s_tp_max_show", mPlacement);
    }

    protected int getSubsLimitPresent() {
        final String keyPresent = keyForSubsLimitPresent();
        SharedPreferences sharedPreferences = DGAdUtils.getSharedPreferences();
        int present = sharedPreferences.getInt(keyPresent, 0);
        // Expiry is checked only when a count exists, since the window start is written together
        // with the first present.
        if (present > 0) {
            long startTime = sharedPreferences.getLong(keyForSubsLimitMills(), 0);
            //timeout? reset present times.
            if (System.currentTimeMillis() - startTime > mPlacementDataSubs.getOption().getSubsLimitSecs() * 1000L) {
                present = 0;
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putInt(keyPresent, 0);
                editor.apply();
            }
        }
        return present;
    }

    protected boolean shouldPresentSubs() {
        if (mPlacementDataSubs != null &&
                mPlacementDataSubs.getOption().getSubsMaxPresents() > 0) {
            int present = getSubsLimitPresent();
            // Example: a maximum of 2 allows subs while the count is 0 or 1 and blocks them from 2
            // until the window expires.
            return present < mPlacementDataSubs.getOption().getSubsMaxPresents();
        }
        return false;
    }
    //</editor-fold>

    //<editor-fold desc="Advance">
    protected DGAdCacheMgr getCacheMgr() {
        return mCacheMgr;
    }

    protected DGAdCacheMgr getCacheMgrSubs() {
        return mCacheMgrSubs;
    }

    protected DGAdCacheMgr getCacheMgrEx() {
        if (mCacheMgr == null) {
            // The manager is built only when the primary data lists countries; otherwise null is
            // returned and callers skip it.
            if (mPlacementData != null && mPlacementData.getCountries() != null && mPlacementData.getCountries().length > 0) {
                mCacheMgr = new DGAdCacheMgr(mPlacement, mPlacementData, getRequestMgrEx());
                mCacheMgr.setListener(this);
                if (mOverrideSaturation > 0) {
                    mCacheMgr.overridePlacementSaturation(mOverrideSaturation);
                }
            }
        }
        return mCacheMgr;
    }

    protected DGAdCacheMgr getCacheMgrSubsEx() {
        if (mCacheMgrSubs == null) {
            //only when subs data has countries.
            if (mPlacementDataSubs != null && mPlacementDataSubs.getCountries() != null && mPlacementDataSubs.getCountries().length > 0) {
                mCacheMgrSubs = new DGAdCacheMgr(mPlacement, mPlacementDataSubs, getRequestMgrEx());
                mCacheMgrSubs.setListener(this);
                if (mOverrideSaturation > 0) {
                    mCacheMgrSubs.overridePlacementSaturation(mOverrideSaturation);
                }
            }
        }
        return mCacheMgrSubs;
    }

    protected DGAdRequestMgr getRequestMgrEx() {
        if (mRequestMgr == null) {
            // Under the Min strategy every placement uses one singleton manager, and the launch
            // delay and interval are not set here.
            if (DGAdCacheStrategy.Min == DGAdConfig.getInstance().getStrategy()) {
                mRequestMgr = DGAdRequestMgr.getInstance();
            } else {
                //banner types share the banner instance.
                if (DGAdType.Banner == mAdType || DGAdType.Hbanner == mAdType || DGAdType.Bbanner == mAdType) {
                    mRequestMgr = DGAdRequestMgr.getBannerInstance();
                } else {
                    mRequestMgr = new DGAdRequestMgr();
                }
                mRequestMgr.setLaunchDelay(mPlacementData.getOption().getLaunchDelay());
                mRequestMgr.setScheduleInterval(mPlacementData.getOption().getSchedualInterval());
            }
            // Runs only when the manager is first resolved, so each placement registers itself
            // once.
            mRequestMgr.addPlacemnt(mPlacement);
        }
        return mRequestMgr;
    }

    public DGAdPlacement(String placementId) {
        mPlacement = placementId;
        mAdType = DGAdConfig.getAdType(placementId);
        // placeObject is read with has() below without a null check, so config must hold data for
        // this placement id.
        JSONObject placeObject = DGAdConfig.getInstance().getPlacementData(placementId);
        mPlacementData = DGAdPlacementData.build(placeObject, false);
        //has subs?
        if (DGAdConfig.isSubsSupports(mAdType) && placeObject.has("subs")) {
            JSONObject subs = placeObject.optJSONObject("subs");
            if (subs != null) {
                mPlacementDataSubs = DGAdPlacementData.build(subs, true);
            }
        }
    }
    //</editor-fold>
}

/*
 * Keeps the ad caches of a list of platforms filled for one ad type by stepping through the list
 * on a repeating timer and handing at most one request per step to a shared request manager.
 * launch, after the strategy's start interval if it is positive, resets the index and runs the
 * first step. Each step then restarts the timer with a delay taken from the request, stretched or
 * round interval. Results come back through the request manager callbacks: loaded adapters go into
 * the singleton cache database, keyed by ad type and sdk id, and failures reach the group
 * listener. setSdkIds must be called before any query or step, since every platform is looked up
 * through that map.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Each request built here carries this group as its listener, so the manager reports those
 * requests' outcomes through the callbacks below.
 */
public class DGAdCacheGroup implements DGAdRequestMgr.DGAdRequestMgrLisener {
    // Controller
    private boolean mRunning = false;
    /**
     * True once _launch has found at least one platform; shouldCache refuses every step until
     * then.
     */
    private boolean mLaunched = false;
    /**
     * When false, onRequestTimeout neither reports nor invalidates the request.
     */
    private boolean mDiscardTimeout = false;
    private boolean mIsSubs = false;

    // Meta
    private ArrayList<String> mPlatforms;
    /**
     * Maps each platform name to the sdk id used both as cache key and as request id.
     */
    private Map<String, String> mSdkIds;
    private DGAdStrategy mStrategy;
    private DGAdType mAdType;
    private DGAdCacheGroupLisener mLisener;

    // Execution State
    private DGAdRequestMgr mRequestMgr;
    /**
     * Position in mPlatforms where the next step resumes; reset to zero after a full round.
     */
    private int mIndex = 0;
    /**
     * Period of the next timer, chosen by _launch and cacheNext.
     */
    private long mDelay = 0;

    // Consts
    private static final long sTimeout = 0;
    /**
     * Ten seconds in milliseconds, passed with sTimeout to every request built in cachePlatform.
     */
    private static final long sDeathTimeout = 10 * 1000;
    /**
     * At most one timer exists, because startSchedual creates one only when this is null.
     */
    private DGAdTimer mSchedualTimer = null;
    /**
     * Holds a delayed launch still pending; while set, further launch calls return without queuing
     * another.
     */
    private Runnable mLaunchRunnable = null;

    // Building

    public static DGAdCacheGroup build(String[] platforms, DGAdType adType, DGAdStrategy strategy,
                                       DGAdRequestMgr requestMgr, DGAdCacheGroupLisener lisener) {
        DGAdCacheGroup group = new DGAdCacheGroup();

        group.mAdType = adType;
        group.mStrategy = strategy;
        group.mLisener = lisener;
        group.mRequestMgr = requestMgr;

        // Copies into a new list, so later changes to the caller's array do not reach the group.
        group.mPlatforms = new ArrayList<>(Arrays.asList(platforms));
        return group;
    }

    public boolean isRuning() {
        return mRunning;
    }

    // Conrolling
    public void launch() {
        // Set before the checks, so pause and resume already act while a delayed launch is
        // pending.
        mRunning = true;

        if (mLaunched) {
            DGAdLog.w("launched already");
            return;
        }

        if (mStrategy.getStartInterval() > 0) {
            if (mLaunchRunnable != null)
                return;
            mLaunchRunnable = new Runnable() {
                @Override
                public void run() {
                    _launch();
                }
            };
            DGAdLog.d("will launch in %d (ms)...", mStrategy.getStartInterval());
            DGAdUtils.runOnUIThread(mLaunchRunnable, mStrategy.getStartInterval());
        } else {
            _launch();
        }
    }

    public void pause() {
        if (!mRunning)
            return;

        // Cancelling a pending launch leaves mLaunched false, so resume will call launch again.
        if (mLaunchRunnable != null) {
            DGAdUtils.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }
        stopSchedual();
    }

    public void resume() {
        if (!mRunning)
            return;

        // A launched group only gets its timer back, keeping mIndex and mDelay, so scheduling
        // continues where it stopped.
        if (mLaunched) {
            startSchedual();
        } else {
            launch();
        }
    }

    public void stop() {
        if (mLaunchRunnable != null) {
            DGAdUtils.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }

        mRunning = false;
        mLaunched = false;
        // Clearing mLaunched makes a later launch start again from index zero.
        mRequestMgr.cancelAllRequestByLisener(this);
        stopSchedual();
    }

    public void invalidate() {
        // Stopping first keeps new requests from refilling the cache while it is drained.
        stop();
        drainCache();
    }

    // Queue
    public boolean hasCached() {
        for (String platform : mPlatforms) {
            String sdkId = mSdkIds.get(platform);
            if (DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId))
                return true;
        }
        return false;
    }

    /**
     * Same as hasCached, but platforms for which isPlatformHit rejects platformHit are skipped.
     */
    public boolean hasCacheByPlatforms(long platformHit) {
        for (int i = 0; i < mPlatforms.size(); i++) {
            String platform = mPlatforms.get(i);
            if (!DGAdConfig.getAdPlatform(platform).isPlatformHit(platformHit))
                continue;

            String sdkId = mSdkIds.get(platform);
            if (DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Counts platforms that have a cache, not adapters: a platform holding several cached adapters
     * counts once.
     */
    public int getCacheCount() {
        int count = 0;
        for (String platform : mPlatforms) {
            String sdkId = mSdkIds.get(platform);
            if (DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId)) {
                count ++;
            }
        }
        return count;
    }

    public DGAdAdapter popCache() {
        // Platforms are tried in list order, so earlier ones are preferred; null, with an error
        // log, when none has a cache.
        for (int i = 0; i < mPlatforms.size(); i++) {
            String platform = mPlatforms.get(i);
            String sdkId = mSdkIds.get(platform);
            DGAdAdapter adapter = DGAdCacheDataBase.getInstance().popCache(mAdType, sdkId);
            if (adapter != null)
                return adapter;
        }
        DGAdLog.e("popCache empty!");
        return null;
    }

    public DGAdAdapter popCacheByPlatforms(long platformHit) {
        // Filtered like hasCacheByPlatforms; unlike popCache, an empty result is not logged.
        for (int i = 0; i < mPlatforms.size(); i++) {
            String platform = mPlatforms.get(i);
            if (!DGAdConfig.getAdPlatform(platform).isPlatformHit(platformHit))
                continue;

            String sdkId = mSdkIds.get(platform);
            DGAdAdapter adapter = DGAdCacheDataBase.getInstance().popCache(mAdType, sdkId);
            if (adapter != null)
                return adapter;
        }
        return null;
    }

    public DGAdStrategy getStrategy() {
        return mStrategy;
    }

    /**
     * Returns the live list, so callers changing it change which platforms are scheduled.
     */
    public ArrayList<String> getPlatforms() {
        return mPlatforms;
    }

    public DGAdCacheGroupLisener getLisener() {
        return mLisener;
    }

    public Map<String, String> getSdkIds() {
        return mSdkIds;
    }

    public void setSdkIds(Map<String, String> sdkIds) {
        mSdkIds = sdkIds;
    }

    // Options
    public boolean getDiscardTimeout() {
        return mDiscardTimeout;
    }

    public void setDiscardTimeout(boolean mDiscardTimeout) {
        this.mDiscardTimeout = mDiscardTimeout;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public void setIsSubs(boolean subs) {
        mIsSubs = subs;
    }

    // Privates
    private void drainCache() {
        // Pops every cached adapter of each platform and invalidates it; a null result means
        // nothing was cached.
        for (String platform : mPlatforms) {
            String sdkId = mSdkIds.get(platform);
            ArrayList<DGAdAdapter> caches = DGAdCacheDataBase.getInstance().popAllCaches(mAdType, sdkId);
            if (caches == null)
                continue;
            for (int i = 0; i < caches.size(); i++) {
                caches.get(i).invalidate();
            }
        }
    }

    private void _launch() {
        mLaunchRunnable = null;
        // With no platforms the group stays unlaunched but running, so resume will try launch
        // again.
        if (mPlatforms.isEmpty()) {
            DGAdLog.e("_launch: no platforms!");
            return;
        }

        mLaunched = true;
        mIndex = 0;
        mDelay = mStrategy.getRequestInterval();
        // Runs the first step at once, which then starts the timer with the request interval.
        onSchedual(null);
    }

    private void startSchedual() {
        if (mSchedualTimer == null) {
            DGAdLog.d("startSchedual with delay:%d", mDelay);
            // The timer keeps the delay it was created with, which is why cacheNext stops and
            // recreates it on each step.
            mSchedualTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedual(timer);
                }
            }, mDelay, false);

            mSchedualTimer.scheduleNow();
        }
    }

    private void onSchedual(DGAdTimer timer) {
        cacheNext();
    }

    private void stopSchedual() {
        if (mSchedualTimer != null) {
            mSchedualTimer.invalidate();
            mSchedualTimer = null;
        }
    }

    private void pushCache(DGAdAdapter adapter) {
        DGAdCacheDataBase.getInstance().pushCache(adapter);
    }

    private boolean isOnCache(String platform) {
        String sdkId = mSdkIds.get(platform);
        return DGAdCacheDataBase.getInstance().hasCache(mAdType, sdkId);
    }

    private boolean isOnRequest(String platform) {
        String sdkId = mSdkIds.get(platform);
        return mRequestMgr.hasRequest(sdkId);
    }

    /**
     * With saturation 2 and three platforms, requests stop once two platforms have a cache; with
     * saturation zero or less, they go on while any platform lacks one.
     */
    private boolean shouldCache() {
        if (!mLaunched)
            return false;

        if (mLisener != null && mLisener.isPaused(this))
            return false;

        if (mStrategy.getSaturation() > 0) {
            if (getCacheCount() < mStrategy.getSaturation())
                return true;
        } else {
            for (int i = 0; i < mPlatforms.size(); i++) {
                String platform = mPlatforms.get(i);
                if (!isOnCache(platform)) {
                    return true;
                }
            }
            DGAdLog.d("mPlatforms=%d", mPlatforms.size());
        }

        return false;
    }

    /**
     * Interstitial and rewarded video ids in use are skipped; otherwise only a platform neither
     * cached nor pending is offered to the listener, and with no listener the answer is false.
     */
    private boolean shouldCache(String platform) {
        String sdkId = mSdkIds.get(platform);
        if ((DGAdType.Interstitial == mAdType || DGAdType.RewardedVideo == mAdType)) {
            if (DGAdAdapter.isIdInUse(sdkId))
                return false;
        }

        if (!isOnCache(platform) && !isOnRequest(platform)) {
            if (mLisener != null)
                return mLisener.shouldCache(platform);
        }
        return false;
    }

    private void cacheNext() {
        if (shouldCache()) {
            boolean gotFlag = false;
            // Platforms that decline are passed over, and the loop stops after the first that
            // starts a request.
            while (mIndex < mPlatforms.size()) {
                String platform = mPlatforms.get(mIndex ++);
                gotFlag = cachePlatform(platform);
                if (gotFlag)
                    break;
            }
            if (mIndex < mPlatforms.size()) {
                // the delay multiple is scaled by 1000 and only stretches the interval once something is cached
                if (mStrategy.getDelayMultiple() > 1000 && hasCached()) {
                    // For example, interval 5000 and multiple 1500 with something cached give 5000
                    // * 1500 / 1000 = 7500 ms; multiplying before dividing keeps the fraction.
                    mDelay = mStrategy.getRequestInterval() * mStrategy.getDelayMultiple() / 1000;
                    DGAdLog.d("cacheNext delay: %s %d x %d -> %d",
                            mAdType,
                            mStrategy.getRequestInterval(), mStrategy.getDelayMultiple(), mDelay);
                } else {
                    mDelay = mStrategy.getRequestInterval();
                }
            } else {
                // A finished round wraps the index and waits the round interval before starting
                // over.
                mIndex = 0;
                mDelay = mStrategy.getRoundInterval();
            }
        }

        // The timer is restarted even when shouldCache refused, so the group keeps polling at the
        // last chosen delay.
        stopSchedual();
        startSchedual();
    }

    private boolean cachePlatform(String platform) {
        if (shouldCache(platform)) {
            DGAdLog.d("cachePlatform:%s, ad=%s", platform, mAdType);

            // The listener is not null here, since shouldCache(platform) returns false without
            // one.
            DGAdAdapter adapter = mLisener.adapterForPlatform(platform);
            if (adapter != null) {
                adapter.setIsSubs(mIsSubs);
                adapter.setGrade(mStrategy.getGrade());

                DGAdRequest request = DGAdRequest.build(adapter, this, sTimeout, sDeathTimeout);
                // The sdk id becomes the request id, which onRequestWillSent uses as the cache
                // key.
                request.setRequestId(mSdkIds.get(platform));

                mRequestMgr.addRequest(request);
                return true;
            } else {
                DGAdLog.e("adapterForPlatform %s is null!", platform);
            }

        }
        return false;
    }

    // DGAdRequestMgr.DGAdRequestMgrLisener
    @Override
    public void onRequestLoaded(DGAdRequest request) {
        // The adapter is cached before the listener is told, then detached so the request no
        // longer holds it.
        pushCache(request.getAdapter());
        if (mLisener != null)
            mLisener.onRequestLoaded(request);
        request.setAdapter(null);
    }

    @Override
    public void onRequestFailed(DGAdRequest request, String error) {
        // The listener is notified before invalidation so it can still read the request.
        if (mLisener != null)
            mLisener.onRequestFailed(request, error);
        request.invalidate();
    }

    @Override
    public DGAdRequestMgr.DGAdRequestCode onRequestWillSent(DGAdRequest request) {
        // Checks run in order: in-use ids are skipped, already cached ids discarded, frozen sdks
        // skipped, listener-rejected adapters discarded, and anything else sent.
        if ((DGAdType.Interstitial == mAdType || DGAdType.RewardedVideo == mAdType)) {
            if (DGAdAdapter.isInUse(request.getAdapter()))
                return DGAdRequestMgr.DGAdRequestCode.Skip;
        }

        boolean onCached = DGAdCacheDataBase.getInstance().hasCache(mAdType, request.getRequestId());
        if (onCached)
            return DGAdRequestMgr.DGAdRequestCode.Discard;

        long frozenMs = DGAdAdapter.getSdkFrozenMs(request.getAdapter().sdkPlacementId());
        if (frozenMs > 0)
            return DGAdRequestMgr.DGAdRequestCode.Skip;

        if (mLisener != null && !mLisener.shouldCacheAdpater(request.getAdapter()))
            return DGAdRequestMgr.DGAdRequestCode.Discard;
        return DGAdRequestMgr.DGAdRequestCode.Send;
    }

    @Override
    public void onRequestDiscarded(DGAdRequest request) {
        request.invalidate();
    }

    @Override
    public void onRequestTimeout(DGAdRequest request) {
        // With mDiscardTimeout off, a timeout is neither reported nor acted on here.
        if (mDiscardTimeout) {
            if (mLisener != null)
                mLisener.onRequestFailed(request, "onRequestTimeout");
            request.invalidate();
        }
    }

    @Override
    public void onRequestDead(DGAdRequest request) {
        // A dead request is reported to the listener as a failure with a fixed message.
        if (mLisener != null)
            mLisener.onRequestFailed(request, "onRequestDead");
        request.invalidate();
    }

    // DGAdCacheGroupLisener
    public interface DGAdCacheGroupLisener {
        /**
         * A null result is logged and the platform is passed over for that step.
         */
        DGAdAdapter adapterForPlatform(String platform);

        /**
         * Has the final say on a platform once the in-use, cache and pending checks have passed.
         */
        boolean shouldCache(String platform);

        /**
         * Consulted just before sending; false makes the request be discarded.
         */
        boolean shouldCacheAdpater(DGAdAdapter adapter);

        void onRequestLoaded(DGAdRequest request);

        void onRequestFailed(DGAdRequest request, String error);

        /**
         * Checked at every step; true stops new requests while the timer keeps running.
         */
        boolean isPaused(DGAdCacheGroup group);
    }

}

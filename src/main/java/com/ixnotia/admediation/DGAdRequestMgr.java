/*
 * Queues ad requests and sends them one at a time from a repeating timer, tracking waiting and
 * in-flight requests in two lists. `getInstance` and `getBannerInstance` return two separate
 * managers, each with its own queues and limits. `launch` starts the timer after an optional
 * launch delay plus a delay from a `DGAdTimerGroup` slot. Each tick, `onSchedule` sends at most
 * one waiting request, and only while in-flight requests number fewer than twice the registered
 * placements. A sent request is guarded by a timeout timer and then an optional death timer until
 * the adapter reports back through `onAdRequestLoaded` or `onAdRequestFailed`.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdTimer;
import com.ixnotia.admediation.common.DGAdTimerGroup;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DGAdRequestMgr {
    /**
     * These are the answers a listener gives from `onRequestWillSent`. Send moves the request in
     * flight. Skip leaves it waiting for a later tick. Discard drops it and calls
     * `onRequestDiscarded`.
     */
    public enum DGAdRequestCode {
        Send,
        Skip,
        Discard
    }

    public interface DGAdRequestMgrLisener {
        DGAdRequestCode onRequestWillSent(DGAdRequest req);

        void onRequestDiscarded(DGAdRequest req);

        void onRequestLoaded(DGAdRequest req);

        void onRequestFailed(DGAdRequest req, String errInfo);

        void onRequestTimeout(DGAdRequest req);

        void onRequestDead(DGAdRequest req);
    }

    private static DGAdRequestMgr mInstance = null;
    private static DGAdRequestMgr mBannerInstance = null;
    private static long dReq = 0;
    private static long dSchedual = 0;

    /**
     * Created lazily; `synchronized` makes concurrent first calls share one instance.
     */
    public static synchronized DGAdRequestMgr getInstance() {
        if (null == mInstance)
            mInstance = new DGAdRequestMgr();
        return mInstance;
    }

    public static synchronized DGAdRequestMgr getBannerInstance() {
        if (null == mBannerInstance)
            mBannerInstance = new DGAdRequestMgr();
        return mBannerInstance;
    }

    public void destroy() {
        cancelAll();
    }

    /**
     * Set by `launch`; `pause` and `resume` do nothing until it is true.
     */
    private boolean mRunning = false;
    /**
     * Set the first time the repeating timer is created. It decides whether `resume` restarts the
     * schedule directly or goes through `launch` again.
     */
    private boolean mLaunched = false;
    /**
     * The slot held in `DGAdTimerGroup`, where -1 means none. `startSchedule` returns early while
     * a slot is held, which prevents a double start.
     */
    private int mTimerIndex = -1;
    private long mLaunchDelay = 0;
    private long mScheduleInterval = 1500;
    private DGAdTimer mScheduleTimer = null;
    private Runnable mLaunchRunnable = null;
    private Runnable mScheduleRunnable = null;

    private ArrayList<DGAdRequest> mWaitings = new ArrayList<>();
    private ArrayList<DGAdRequest> mRequestings = new ArrayList<>();
    private ArrayList<String> mPlacements = new ArrayList<String>();
    /**
     * Keyed by request identity, since `DGAdRequest` does not override `equals` or `hashCode`.
     */
    private Map<DGAdRequest, DGAdTimer> mTimers = new HashMap<>();
    private Map<DGAdRequest, DGAdTimer> mDeathTimers = new HashMap<>();

    public int getRequests() {
        return mRequestings.size();
    }

    public int getPendings() {
        return mWaitings.size();
    }

    public List<String> getPlacements() {
        return mPlacements;
    }

    public long getLaunchDelay() {
        return mLaunchDelay;
    }

    public void setLaunchDelay(long _launchDelay) {
        mLaunchDelay = _launchDelay;
    }

    public long getScheduleInterval() {
        return mScheduleInterval;
    }

    public void setScheduleInterval(long _schInterval) {
        // Values below 150 are logged and ignored. A new value takes effect only when the schedule
        // timer is next created, because a running timer is not rebuilt.
        if (_schInterval < 150) {
            DGAdLog.e("setScheduleInterval: %d < 150", _schInterval);
            return;
        }
        if (mScheduleInterval != _schInterval) {
            mScheduleInterval = _schInterval;
        }
    }

    public void addPlacemnt(String plcmtId) {
        // A duplicate id trips the assertion instead of being counted twice; the number of
        // placements sets the in-flight limit in `onSchedule`.
        if (!mPlacements.contains(plcmtId)) {
            mPlacements.add(plcmtId);
        } else {
            DGAdAssert.checkState(false, "addPlacemnt:" + plcmtId);
        }
    }

    public void removePlacemnt(String plcmtId) {
        mPlacements.remove(plcmtId);
    }

    public void addRequest(DGAdRequest req) {
        mWaitings.add(req);
    }

    /**
     * Searches in-flight requests first, then waiting ones, by identity. The method returns right
     * after removing, so the for-each loop never continues over a list it has just modified.
     */
    public void cancelRequest(DGAdRequest req) {
        for (DGAdRequest it : mRequestings) {
            if (it == req) {
                clearRequestTimer(it);
                mRequestings.remove(it);
                it.invalidate();
                return;
            }
        }
        for (DGAdRequest it : mWaitings) {
            if (it == req) {
                clearRequestTimer(it);
                mWaitings.remove(it);
                it.invalidate();
                return;
            }
        }
    }

    public void cancelAllRequestByLisener(DGAdRequestMgrLisener lisener) {
        // Matches are collected first and cancelled afterwards, because `cancelRequest` removes
        // from the same lists these loops iterate.
        ArrayList<DGAdRequest> array = new ArrayList<>();
        for (DGAdRequest it : mRequestings) {
            if (it.getLisener() == lisener)
                array.add(it);
        }
        for (DGAdRequest it : mWaitings) {
            if (it.getLisener() == lisener)
                array.add(it);
        }
        for (DGAdRequest req : array) {
            cancelRequest(req);
        }
    }

    /**
     * Stops the pending launch and the schedule first so no tick runs mid-teardown, then
     * invalidates all timers and requests. Listeners are not notified, and `mRunning` and
     * `mLaunched` keep their values.
     */
    public void cancelAll() {
        if (null != mLaunchRunnable) {
            DGAdUtils.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }
        stopSchedule();
        for (DGAdTimer timer : mTimers.values())
            timer.invalidate();
        for (DGAdTimer timer : mDeathTimers.values())
            timer.invalidate();
        for (DGAdRequest req : mRequestings)
            req.invalidate();
        for (DGAdRequest req : mWaitings)
            req.invalidate();
        mTimers.clear();
        mDeathTimers.clear();
        mRequestings.clear();
        mWaitings.clear();
    }

    /**
     * `reqId` must be non-null, and requests that never got an id cannot match.
     */
    public boolean hasRequest(String reqId) {
        for (DGAdRequest it : mRequestings) {
            if (reqId.equals(it.getRequestId()))
                return true;
        }
        for (DGAdRequest it : mWaitings) {
            if (reqId.equals(it.getRequestId()))
                return true;
        }
        return false;
    }

    /**
     * Only in-flight requests count. `onSchedule` uses this to avoid sending a second request for
     * the same ad type and platform.
     */
    public boolean hasRequestAd(DGAdType adType, DGAdPlatform platform) {
        for (DGAdRequest it : mRequestings) {
            if (it.getAdapter().getAdType() == adType && it.getAdapter().getPlatform() == platform)
                return true;
        }
        return false;
    }

    public DGAdRequest queryRequestByAdapter(DGAdAdapter adapter) {
        for (DGAdRequest it : mRequestings) {
            if (it.getAdapter() == adapter)
                return it;
        }
        for (DGAdRequest it : mWaitings) {
            if (it.getAdapter() == adapter)
                return it;
        }
        // Logging reads the adapter, so `adapter` must be non-null here.
        DGAdLog.e("queryRequestByAdapter:%s", adapter.getPlatformId());
        return null;
    }

    public void onAdRequestLoaded(DGAdAdapter adapter) {
        DGAdLog.d("onAdRequestLoaded:%s", adapter.getPlatformId());
        DGAdRequest req = queryRequestByAdapter(adapter);
        // The request leaves the in-flight list before the listener runs, which frees its slot for
        // the next tick. It is not invalidated here, so the listener decides what happens to it.
        // An adapter the manager no longer tracks is invalidated instead.
        if (null != req) {
            clearRequestTimer(req);
            mRequestings.remove(req);
            if (null != req.getLisener())
                req.getLisener().onRequestLoaded(req);
        } else if (null != adapter) {
            adapter.invalidate();
        }
    }

    public void onAdRequestFailed(DGAdAdapter adapter, String errInfo) {
        DGAdLog.d("onAdRequestFailed:%s %s error:%s", adapter.getPlatformId(), adapter.getAdType(), errInfo);
        DGAdRequest req = queryRequestByAdapter(adapter);
        // Same path as a load: clear timers, leave the in-flight list, then notify the listener
        // with the error text.
        if (null != req) {
            clearRequestTimer(req);
            mRequestings.remove(req);
            if (null != req.getLisener())
                req.getLisener().onRequestFailed(req, errInfo);
        } else if (null != adapter) {
            adapter.invalidate();
        }
    }

    public void launch() {
        DGAdLog.d("launch %d", mLaunchDelay);
        mRunning = true;
        // With a positive delay, `startSchedule` is posted once to the UI thread. While that post
        // is pending, `mLaunchRunnable` is non-null, so repeated calls do not post again.
        if (mLaunchDelay > 0) {
            if (null == mLaunchRunnable) {
                mLaunchRunnable = new Runnable() {
                    @Override
                    public void run() {
                        startSchedule();
                    }
                };
                DGAdUtils.runOnUIThread(mLaunchRunnable, mLaunchDelay);
            }
        } else
            startSchedule();
    }

    public void pause() {
        if (!mRunning)
            return;

        // Cancels any pending launch and releases the timer-group slot. It pauses every
        // still-valid request timer so timeouts do not run down while paused.
        if (null != mLaunchRunnable) {
            DGAdUtils.cancelRunnable(mLaunchRunnable);
            mLaunchRunnable = null;
        }
        stopSchedule();
        for (DGAdTimer timer : mTimers.values()) {
            if (timer.isValid())
                timer.pause();
        }
        for (DGAdTimer timer : mDeathTimers.values()) {
            if (timer.isValid())
                timer.pause();
        }
    }

    public void resume() {
        if (!mRunning)
            return;

        // If the pause came before the first timer start, `launch` runs again with its delay;
        // otherwise the schedule restarts at once. Paused request timers resume either way.
        if (mLaunched)
            startSchedule();
        else
            launch();

        for (DGAdTimer timer : mTimers.values()) {
            if (timer.isValid())
                timer.resume();
        }
        for (DGAdTimer timer : mDeathTimers.values()) {
            if (timer.isValid())
                timer.resume();
        }
    }

    private void startSchedule() {
        // Clears the launch runnable, because it is either the one now running or no longer
        // needed.
        mLaunchRunnable = null;
        if (-1 != mTimerIndex) {
            return;
        }

        mTimerIndex = DGAdTimerGroup.getInstance().addIndex();
        long delay = DGAdTimerGroup.getInstance().delayMsFromNowByIndex(mTimerIndex);
        DGAdLog.d("delayMsFromNowByIndex:%d => %d", mTimerIndex, delay);
        // Waits the delay the timer group computes for this slot, or starts at once when that
        // delay is zero or negative.
        if (delay > 0) {
            if (null == mScheduleRunnable) {
                mScheduleRunnable = new Runnable() {
                    @Override
                    public void run() {
                        _startSchedule();
                    }
                };
                DGAdUtils.runOnUIThread(mScheduleRunnable, delay);
            }
        } else {
            _startSchedule();
        }
    }

    private void _startSchedule() {
        // An existing timer is left running. Only the first creation also calls `onSchedule`
        // directly; after a pause and resume, ticks come from the timer alone.
        if (null == mScheduleTimer) {
            DGAdLog.d("startSchedule: %d", mScheduleInterval);
            mScheduleTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onSchedule(timer);
                }
            }, mScheduleInterval, true);
            mScheduleTimer.scheduleNow();

            if (!mLaunched) {
                mLaunched = true;
                onSchedule(mScheduleTimer);
            }
        } else {
            DGAdLog.d("schedule has already started!");
        }
    }

    private void onSchedule(DGAdTimer timer) {
        // send when max of requesting < 2 * placement
        int limitCnt = 2 * mPlacements.size();
        if (mRequestings.size() >= limitCnt) {
            DGAdLog.d("DGAdRequestMgr reqs:paused as %d >= %d", mRequestings.size(), limitCnt);
            return;
        }

        int size = mWaitings.size();
        for (int ii = 0; ii < size; ++ii) {
            DGAdRequest wtAdReq = mWaitings.get(ii);
            // 非min 模式facebook 和 adsense 不跳过
            if (DGAdCacheStrategy.Min != DGAdConfig.getInstance().getStrategy()
                    && (wtAdReq.getAdapter().getPlatform() == DGAdPlatform.Adsense || wtAdReq.getAdapter().getPlatform() == DGAdPlatform.Facebook)
            ) {
            } else {
                // In Min strategy every platform is deduplicated. In other strategies, Adsense and
                // Facebook requests skip this check, so several of them for the same ad type can
                // be in flight at once.
                if (hasRequestAd(wtAdReq.getAdapter().getAdType(), wtAdReq.getAdapter().getPlatform())) {
                    DGAdLog.d("1 skip req:%s adtype=%s", wtAdReq.getAdapter().getPlatformId(), wtAdReq.getAdapter().getAdType());
                    continue;
                }
            }
            DGAdRequestCode code = DGAdRequestCode.Send;
            // A request without a listener is treated as Send.
            if (null != wtAdReq.getLisener())
                code = wtAdReq.getLisener().onRequestWillSent(wtAdReq);
            if (DGAdRequestCode.Skip == code) {
                DGAdLog.d("2 skip req:%s adtype=%s", wtAdReq.getAdapter().getPlatformId(), wtAdReq.getAdapter().getAdType());
                continue;
            }
            // removeWaitting
            mWaitings.remove(ii);
            size--;
            ii--;

            if (DGAdRequestCode.Discard != code) {
                // Only one request is sent per tick, while any number can be discarded in the same
                // tick.
                sendAdRequest(wtAdReq);
                return;
            } else {
                DGAdLog.d("discard req:%s %s", wtAdReq.getAdapter().getPlatformId(), wtAdReq.getAdapter().getAdType());
                if (null != wtAdReq.getLisener())
                    wtAdReq.getLisener().onRequestDiscarded(wtAdReq);
            }
        }
    }

    /**
     * Cancels a delayed start, frees the timer-group slot so the next `startSchedule` reserves a
     * new one, and invalidates the repeating timer.
     */
    private void stopSchedule() {
        if (null != mScheduleRunnable) {
            DGAdUtils.cancelRunnable(mScheduleRunnable);
            mScheduleRunnable = null;
        }
        if (-1 != mTimerIndex) {
            DGAdTimerGroup.getInstance().removeIndex(mTimerIndex);
            mTimerIndex = -1;
        }
        _stopSchedule();
    }

    private void _stopSchedule() {
        if (null != mScheduleTimer) {
            mScheduleTimer.invalidate();
            mScheduleTimer = null;
        }
    }

    private void sendAdRequest(DGAdRequest req) {
        DGAdLog.d("DGAdRequestMgr sendAdRequest:adType=%s %s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        // The request is added to the in-flight list before `loadAd`, so an adapter that reports
        // back during that call is still found by `queryRequestByAdapter`.
        mRequestings.add(req);
        // A timeout of 0 or less starts no timer, so the request stays in flight until its adapter
        // reports or it is cancelled.
        if (req.getTimeout() > 0) {
            DGAdTimer timer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                @Override
                public void run(DGAdTimer timer) {
                    onTimeout(timer);
                }
            }, req.getTimeout(), false, req);
            mTimers.put(req, timer);
            timer.scheduleNow();
        }

        req.loadAd();
    }

    /**
     * The listener is told first. If it invalidated the request (the adapter is now null), the
     * request is simply dropped. Otherwise it stays in flight, still counting toward the limit,
     * for the remaining death time. For example, a timeout of 5000 and a death timeout of 8000
     * give a death timer of 3000. When the death timeout is not larger, the request is invalidated
     * at once.
     */
    private void onTimeout(DGAdTimer timer) {
        DGAdRequest req = (DGAdRequest) timer.getUserInfo();
        DGAdLog.d("%s onTimeout:%s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        mTimers.remove(req);
        timer.invalidate();
        if (null != req.getLisener())
            req.getLisener().onRequestTimeout(req);
        if (null == req.getAdapter()) {
            mRequestings.remove(req);
        } else {
            long waitDie = req.getDeathTimeout() - req.getTimeout();
            if (waitDie > 0) {
                DGAdTimer deathTimer = new DGAdTimer(new DGAdTimer.TimerRunnable() {
                    @Override
                    public void run(DGAdTimer timer) {
                        onDeathTimeout(timer);
                    }
                }, waitDie, false, req);
                mDeathTimers.put(req, deathTimer);
                deathTimer.scheduleNow();
            } else {
                req.invalidate();
                mRequestings.remove(req);
            }
        }
    }

    /**
     * The request is removed from the in-flight list and the listener gets `onRequestDead` while
     * the adapter is still attached; only then is the request invalidated.
     */
    private void onDeathTimeout(DGAdTimer deathTimer) {
        DGAdRequest req = (DGAdRequest) deathTimer.getUserInfo();
        DGAdLog.e("%s onDeathTimeout:%s", req.getAdapter().getAdType(), req.getAdapter().getPlatformId());
        mDeathTimers.remove(req);
        deathTimer.invalidate();
        mRequestings.remove(req);

        if (null != req.getLisener())
            req.getLisener().onRequestDead(req);
        req.invalidate();
    }

    /**
     * Invalidates and forgets both timers of the request; it does nothing for a request that has
     * none.
     */
    private void clearRequestTimer(DGAdRequest req) {
        if (mTimers.containsKey(req)) {
            DGAdTimer timer = mTimers.get(req);
            timer.invalidate();
            mTimers.remove(req);
        }
        if (mDeathTimers.containsKey(req)) {
            DGAdTimer timer = mDeathTimers.get(req);
            timer.invalidate();
            mDeathTimers.remove(req);
        }
    }
}

/*
 * Pairs one adapter with the listener that `DGAdRequestMgr` reports to, plus two timeouts. The
 * manager starts a timer from `mTimeout` when it sends the request, and uses `mDeathTimeout` to
 * decide how much longer a timed-out request may stay in flight.
 */
package com.ixnotia.admediation;

public class DGAdRequest {
    private DGAdAdapter mAdapter;
    private String mRequestId;
    private long mTimeout;
    private long mDeathTimeout;
    private DGAdRequestMgr.DGAdRequestMgrLisener mLisener;

    /**
     * `build` leaves the request id null; it is assigned through `setRequestId`, and
     * `DGAdRequestMgr.hasRequest` matches on it.
     */
    public static DGAdRequest build(DGAdAdapter adapter, DGAdRequestMgr.DGAdRequestMgrLisener lisener, long timeout, long deathTimeout) {
        DGAdRequest instance = new DGAdRequest();
        instance.mAdapter = adapter;
        instance.mLisener = lisener;
        instance.mTimeout = timeout;
        instance.mDeathTimeout = deathTimeout;
        return instance;
    }

    /**
     * The adapter must still be set, so this must not be called after `invalidate`.
     */
    public void loadAd() {
        mAdapter.loadAd();
    }

    /**
     * Releases the adapter and drops the id and listener. `DGAdRequestMgr.onTimeout` reads a null
     * adapter as a sign that the listener already invalidated the request.
     */
    public void invalidate() {
        if (null != mAdapter) {
            mAdapter.invalidate();
            mAdapter = null;
        }
        mRequestId = null;
        mLisener = null;
    }

    public long getTimeout() {
        return mTimeout;
    }

    public void setTimeout(long _timeout) {
        mTimeout = _timeout;
    }

    public long getDeathTimeout() {
        return mDeathTimeout;
    }

    public void setDeathTimeout(long _timeout) {
        mDeathTimeout = _timeout;
    }

    public DGAdAdapter getAdapter() {
        return mAdapter;
    }

    public void setAdapter(DGAdAdapter _adapter) {
        mAdapter = _adapter;
    }

    public String getRequestId() {
        return mRequestId;
    }

    public void setRequestId(String _reqId) {
        mRequestId = _reqId;
    }

    public DGAdRequestMgr.DGAdRequestMgrLisener getLisener() {
        return mLisener;
    }

    public void setLisener(DGAdRequestMgr.DGAdRequestMgrLisener lisener) {
        mLisener = lisener;
    }
}

package com.ixnotia.admediation.common;

import android.os.SystemClock;

/**
 * A one-shot or repeating timer on the UI thread (through DGAdUtils.runOnUIThread). scheduleNow
 * starts it; it first fires one interval later. pause keeps the time left, and resume goes on
 * from it. A one-shot timer is no longer valid once it fired.
 */
public class DGAdTimer {
    public interface TimerRunnable {
        void run(DGAdTimer timer);
    }

    private final TimerRunnable mRunnable;
    private final long mInterval;
    private final boolean mRepeats;
    private final Object mUserInfo;
    private boolean mValid = true;
    private boolean mPaused = false;
    private long mFireAt = 0;
    private long mRemaining = 0;
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            onFire();
        }
    };

    public DGAdTimer(TimerRunnable runnable, long interval, boolean repeats) {
        this(runnable, interval, repeats, null);
    }

    public DGAdTimer(TimerRunnable runnable, long interval, boolean repeats, Object userInfo) {
        mRunnable = runnable;
        mInterval = interval;
        mRepeats = repeats;
        mUserInfo = userInfo;
    }

    public void scheduleNow() {
        if (!mValid) {
            return;
        }
        DGAdUtils.cancelRunnable(mTick);
        mPaused = false;
        post(mInterval);
    }

    public void pause() {
        if (mValid && !mPaused) {
            mPaused = true;
            mRemaining = Math.max(0, mFireAt - SystemClock.uptimeMillis());
            DGAdUtils.cancelRunnable(mTick);
        }
    }

    public void resume() {
        if (mValid && mPaused) {
            mPaused = false;
            post(mRemaining);
        }
    }

    public void invalidate() {
        mValid = false;
        DGAdUtils.cancelRunnable(mTick);
    }

    public boolean isValid() {
        return mValid;
    }

    public boolean isPaused() {
        return mPaused;
    }

    public Object getUserInfo() {
        return mUserInfo;
    }

    private void post(long delay) {
        mFireAt = SystemClock.uptimeMillis() + delay;
        DGAdUtils.runOnUIThread(mTick, delay);
    }

    private void onFire() {
        if (!mValid || mPaused) {
            return;
        }
        // The next tick is queued before the callback, so an invalidate inside it cancels that.
        if (mRepeats) {
            post(mInterval);
        } else {
            mValid = false;
        }
        mRunnable.run(this);
    }
}

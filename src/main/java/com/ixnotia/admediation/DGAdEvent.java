/*
 * Carries one ad-load notification and delivers it to a static, process-wide list of weakly held
 * listeners. The notification holds the ad type, platform, an info map and an opaque ad object.
 * build fills a new event, and dispatch posts delivery to the UI thread. _dispatch then walks the
 * listeners in the order they were registered, until one returns true from onAdDidLoadEvent.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

public class DGAdEvent {
    /**
     * The map and the ad object are stored as given, so later changes by the caller show through
     * getInfo and getAdInfo.
     */
    public static DGAdEvent build(DGAdType type, DGAdPlatform platform, Map<String, Object> info, Object ad_info) {
        DGAdEvent ev = new DGAdEvent();
        ev.mAdType = type;
        ev.mAdPlatform = platform;
        ev.mInfo = info;
        ev.mAdInfo = ad_info;
        return ev;
    }

    private DGAdType mAdType;
    private DGAdPlatform mAdPlatform;
    private Map<String, Object> mInfo;
    private Object mAdInfo;

    /**
     * Weak references do not keep a listener alive. A reference cleared by garbage collection
     * stays in the list and is skipped during delivery.
     */
    private static ArrayList<WeakReference<DGAdEventListener>> sListeners = new ArrayList<WeakReference<DGAdEventListener>>();

    public static void addAdEventListener(DGAdEventListener listener) {
        if (listener == null) {
            return;
        }
        // Compares by identity, so adding the same listener twice keeps one entry.
        for (WeakReference<DGAdEventListener> _listener : sListeners) {
            if (_listener.get() == listener) {
                return;
            }
        }
        sListeners.add(new WeakReference<DGAdEventListener>(listener));
    }

    public static void removeAdEventListener(DGAdEventListener listener) {
        if (listener == null) {
            return;
        }
        // Removes only the first match and stops; because add skips duplicates, that is the only
        // entry.
        for (int i = 0; i < sListeners.size(); i++) {
            if (sListeners.get(i).get() == listener) {
                sListeners.remove(i);
                break;
            }
        }
    }

    public void dispatch() {
        // Delivery is always deferred to the UI thread, even when dispatch is called on it.
        DGAdUtils.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                _dispatch();
            }
        });
    }

    void _dispatch() {
        int ind = 0;
        while (ind < sListeners.size()) {
            WeakReference<DGAdEventListener> ref = sListeners.get(ind);
            DGAdEventListener listener = ref.get();
            //已被回收的监听者跳过
            if (listener != null && listener.onAdDidLoadEvent(this)) {
                break;
            }
            // A listener that removed itself has shifted the next one into its place.
            if (ind < sListeners.size() && sListeners.get(ind) == ref) {
                ind++;
            }
        }
    }

    public DGAdType getAdType() {
        return mAdType;
    }

    public DGAdPlatform getAdPlatform() {
        return mAdPlatform;
    }

    public Map<String, Object> getInfo() {
        return mInfo;
    }

    public Object getAdInfo() {
        return mAdInfo;
    }
}

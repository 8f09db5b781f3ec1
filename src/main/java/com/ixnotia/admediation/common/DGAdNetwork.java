package com.ixnotia.admediation.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import java.util.ArrayList;

/**
 * Holds the mediation's Volley queue and, between startMonitoring and stopMonitoring, tells its
 * listeners (on the UI thread) each time connectivity changes.
 */
public class DGAdNetwork {
    private static DGAdNetwork sInstance = null;
    private final Context mContext;
    private RequestQueue mQueue = null;
    private final ArrayList<DGAdNetworkListener> mListeners = new ArrayList<>();
    private BroadcastReceiver mReceiver = null;

    /**
     * The first call must give a context; later calls may pass null.
     */
    public static synchronized DGAdNetwork getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DGAdNetwork(context != null ? context : DGAdUtils.getContext());
        }
        return sInstance;
    }

    private DGAdNetwork(Context context) {
        mContext = context.getApplicationContext();
    }

    public synchronized <T> void addToRequestQueue(Request<T> request) {
        if (mQueue == null) {
            // No response cache: the requests here keep their own saved copies. (Volley.newRequestQueue
            // is not used, as it names the Apache HTTP client that newer Android leaves out.)
            mQueue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()));
            mQueue.start();
        }
        mQueue.add(request);
    }

    public void registerListener(DGAdNetworkListener listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    /**
     * The active network, or null when there is none.
     */
    public NetworkInfo getNetworkInfo() {
        ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        return (manager != null) ? manager.getActiveNetworkInfo() : null;
    }

    public void startMonitoring() {
        if (mReceiver != null) {
            return;
        }
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = getNetworkInfo();
                for (DGAdNetworkListener listener : new ArrayList<>(mListeners)) {
                    listener.onNetworkStatusDidChange(info);
                }
            }
        };
        mContext.registerReceiver(mReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public void stopMonitoring() {
        if (mReceiver != null) {
            mContext.unregisterReceiver(mReceiver);
            mReceiver = null;
        }
    }
}

/*
 * Holds in-app purchase state in a lazily created singleton and exposes static entry points for
 * callers. The status queries report false or the empty JSON array "[]", and the purchase, restore
 * and no-ad methods have empty bodies. init posts setup onto the handler from Utils, and mInited
 * starts false, so onPause and onResume return early while it stays false.
 */
package com.melteno.billing;

import android.content.Context;

import com.cocos2d.melteno.template.Utils;

import java.util.List;

public class UnityIap {
    /**
     * Created on the first getInstance call; that method is synchronized so concurrent first calls
     * cannot build two instances.
     */
    private static UnityIap INSTANCE;
    
    // for IAP
    static final String kIabMetaData_Key           = "com.melteno.iab.key";
    static final String kIabMetaData_Noad          = "com.melteno.iab.noad";
    static final String kIabMetaData_Skus_Noad     = "com.melteno.iab.skus.noad";
    static final String kIabMetaData_Skus_Non_Consumable = "com.melteno.iab.skus.non_consumable";
    
    /**
     * Returns the UnityIap singleton
     */
    public synchronized static UnityIap getInstance() {
        if (null == INSTANCE) {
            INSTANCE = new UnityIap();
        }
        return INSTANCE;
    }
    
    private boolean mInited = false;
    private boolean mSubsInited = false;
    
    private UnityIap() {
    }
    
    /**
     * Returns false on both paths, whether or not the instance is inited.
     */
    public static boolean isIAPSupported() {
        UnityIap instance = UnityIap.getInstance();
        if (!instance.isInited()) {
            return false;
        }
        return false;
    }

    public static boolean isIAPNoAD() {
        return false;
    }
    
    public static boolean isSubscriptionInited() {
        UnityIap instance = UnityIap.getInstance();
        if (!instance.isInited()) {
            return false;
        }
        return instance.isSubsInited();
    }
    
    /**
     * Returns the JSON text of an empty array on both paths, so a caller parsing it finds no
     * subscriptions.
     */
    public static String getSubscriptions() {
        UnityIap instance = UnityIap.getInstance();
        if (!instance.isInited()) {
            return "[]";
        }
        return "[]";
    }
    
    public static void setNoAd(String type, boolean interstitial) {
        UnityIap.setNoAdInfo(type, interstitial);
    }
    
    public boolean isInited() {
        return mInited;
    }
    
    public boolean isSubsInited() {
        return mSubsInited;
    }
    
    public static void purchase(String id) {
    }
    
    public static void subscription(String id) {
    }

    public static void validate(String data) {
    }
    
    public static void restore() {
    }
    
    public static void setNoAdInfo(String type, boolean show_ad) {
    }

    public static void setNonConsumableSku(String data) {
    }

    public static void testClearNoAd() {
    }
    
    public void setAutoNoAdType(long i) {

    }

    public boolean setup(Context context) {
        return false;
    }

    public void onCreate(String key, List<String> nonConsumableSku) {
    }

    /**
     * Posting defers setup to the handler's thread, so init returns before setup runs, and
     * getActivity is read at that later time rather than when init is called.
     */
    public static void init() {
        Utils.getHandler().post(new Runnable() {
            @Override
            public void run() {
                UnityIap.getInstance().setup(Utils.getActivity());
            }
        });
    }
    
    public void onPause() {
        if (!mInited) {
            return;
        }
    }
    
    public void onResume() {
        if (!mInited) {
            return;
        }
    }
}

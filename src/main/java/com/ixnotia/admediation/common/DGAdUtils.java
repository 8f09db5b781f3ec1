package com.ixnotia.admediation.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

/**
 * Shared helpers of the mediation: the context and UI handler set by DGAdMediationManager.onCreate,
 * preferences, app facts, and the layout that the placements put their ad views in.
 */
public class DGAdUtils {
    private static final String PREFERENCES = "DGAdMediation";
    private static Context sContext = null;
    private static Handler sHandler = null;
    private static View sContentView = null;

    public static Context getContext() {
        return sContext;
    }

    public static void setContext(Context context) {
        sContext = context;
    }

    public static void setHandler(Handler handler) {
        sHandler = handler;
    }

    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    /**
     * Always posted, never run inline, even on the UI thread.
     */
    public static void runOnUIThread(Runnable runnable) {
        runOnUIThread(runnable, 0);
    }

    public static void runOnUIThread(Runnable runnable, long delayMs) {
        getHandler().postDelayed(runnable, Math.max(0, delayMs));
    }

    public static void cancelRunnable(Runnable runnable) {
        if (runnable != null) {
            getHandler().removeCallbacks(runnable);
        }
    }

    public static SharedPreferences getSharedPreferences() {
        return sContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static String getPackageName() {
        return sContext.getPackageName();
    }

    /**
     * The installed versionName, or "" when it can't be read.
     */
    public static String getAppVersion() {
        try {
            String name = sContext.getPackageManager().getPackageInfo(sContext.getPackageName(), 0).versionName;
            return name != null ? name : "";
        } catch (PackageManager.NameNotFoundException ex) {
            DGAdLog.e(ex.toString());
            return "";
        }
    }

    /**
     * Compares dotted versions part by part as numbers, a missing part counting as 0, so 4.0.10 is
     * above 4.0.9 and 4.1 equals 4.1.0. Answers below, at or above 0 as v1 is below, equal to or
     * above v2.
     */
    public static int compareAppVersion(String v1, String v2) {
        String[] p1 = (v1 == null) ? new String[0] : v1.trim().split("\\.");
        String[] p2 = (v2 == null) ? new String[0] : v2.trim().split("\\.");
        int count = Math.max(p1.length, p2.length);
        for (int i = 0; i < count; i++) {
            long n1 = (i < p1.length) ? versionPart(p1[i]) : 0;
            long n2 = (i < p2.length) ? versionPart(p2[i]) : 0;
            if (n1 != n2) {
                return (n1 < n2) ? -1 : 1;
            }
        }
        return 0;
    }

    /**
     * The leading digits of a part ("10-beta" gives 10); none gives 0.
     */
    private static long versionPart(String part) {
        int end = 0;
        while (end < part.length() && end < 18 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        return (end == 0) ? 0 : Long.parseLong(part.substring(0, end));
    }

    /**
     * The device locale's country, e.g. "US"; "" when the locale names none.
     */
    public static String getCountryCode() {
        String country = Locale.getDefault().getCountry();
        return (country != null) ? country : "";
    }

    /**
     * One level deep: each value keeps its JSON type (String, Integer, JSONObject, ...).
     */
    public static Map<String, Object> jsonToMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, json.opt(key));
        }
        return map;
    }

    /**
     * A manifest meta-data value as text; "" when the key is missing.
     */
    public static String getMetaData(Context context, String key) {
        Object value = getMetaDataObject(context, key);
        return (value != null) ? String.valueOf(value) : "";
    }

    /**
     * A manifest meta-data value as aapt stored it (an Integer for a number), or null.
     */
    public static Object getMetaDataObject(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle bundle = info.metaData;
            return (bundle != null) ? bundle.get(key) : null;
        } catch (PackageManager.NameNotFoundException ex) {
            DGAdLog.e(ex.toString());
            return null;
        }
    }

    /**
     * The layout that the app hands over for ads (one that covers the screen). Placements add their
     * views to it through getAdParentLayout.
     */
    public static void setContentView(View view) {
        sContentView = view;
    }

    /**
     * The RelativeLayout given to setContentView, or null when none (or another kind of view) was
     * given.
     */
    public static RelativeLayout getAdParentLayout() {
        return (sContentView instanceof RelativeLayout) ? (RelativeLayout) sContentView : null;
    }

    /**
     * Adds view to parent, taking it out of any earlier parent first.
     */
    public static void addView(ViewGroup parent, View view) {
        if (parent == null || view == null) {
            return;
        }
        if (view.getParent() != parent) {
            removeView(view);
            parent.addView(view);
        }
    }

    /**
     * Takes view out of its parent, if it has one.
     */
    public static void removeView(View view) {
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}

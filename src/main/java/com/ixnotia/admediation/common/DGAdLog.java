/*
 * Sends mediation messages to android.util.Log under one fixed tag, with one method per level.
 * Each method formats the message first, and isProductionEnvironment is simply the inverse of
 * DGAdDebug.ON_DEBUG.
 */
package com.ixnotia.admediation.common;

import android.util.Log;

import com.ixnotia.admediation.DGAdDebug;

import java.util.IllegalFormatException;

/**
 * Mediation log under the tag "DGAd". A message is formatted with String.format only when
 * arguments are given, so a plain message may hold '%'.
 */
public class DGAdLog {
    public static final String TAG = "DGAd";

    public static boolean isProductionEnvironment() {
        return !DGAdDebug.ON_DEBUG;
    }

    public static void v(String msg, Object... args) {
        Log.v(TAG, format(msg, args));
    }

    public static void d(String msg, Object... args) {
        Log.d(TAG, format(msg, args));
    }

    public static void i(String msg, Object... args) {
        Log.i(TAG, format(msg, args));
    }

    public static void w(String msg, Object... args) {
        Log.w(TAG, format(msg, args));
    }

    public static void e(String msg, Object... args) {
        Log.e(TAG, format(msg, args));
    }

    private static String format(String msg, Object... args) {
        // A null message is logged as the text "null".
        if (msg == null || args == null || args.length == 0) {
            return String.valueOf(msg);
        }
        try {
            return String.format(msg, args);
        } catch (IllegalFormatException ex) {
            return msg;
        }
    }
}

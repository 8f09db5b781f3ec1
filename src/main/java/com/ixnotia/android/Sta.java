/*
 * Defines keys and event-name templates for ad statistics, and opens the private SharedPreferences
 * file named Sta through the context held by Utils.
 */
package com.ixnotia.android;

import android.content.Context;
import android.content.SharedPreferences;

import com.cocos2d.melteno.template.Utils;
import com.tinypiece.android.common.support.AdInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class Sta {
    private static final String TAG = "Sta";

    private static String kPreferences = "Sta";

    private static String kAdShows = "ad_show";
    private static String kSplashShows = "splash_show";
    private static String kInterShows = "inter_show";
    private static String kVideoShows = "video_show";

    /**
     * Event-name templates filled with a threshold from the paired array; for example, 10 from
     * af_ad_show gives 10_ads_show, and 20 from af_video_show gives adrvshow_over20.
     */
    private static final String af_ad_show_event = "%d_ads_show";
    private static final int[] af_ad_show = {
            5, 10, 20, 30,
    };
    private static final String af_video_show_event = "adrvshow_over%d";
    private static final int[] af_video_show = {
            5, 10, 20, 30,
    };

    /**
     * Opens the preferences again on each call through Utils.getContext, so it depends on that
     * method returning a context.
     */
    public static SharedPreferences sharedPreferences() {
        return Utils.getContext().getSharedPreferences(kPreferences, Context.MODE_PRIVATE);
    }

    public static void onSplashNoAd() {
    }
    public static void onInterstitialAdShow(AdInfo ad) {
    }
    public static void onSplashAdShow(AdInfo ad) {
        onAdShow(ad);
    }
    public static void onRewardedVideoAdShow(AdInfo ad) {
    }

    private static void onAdShow(AdInfo ad) {
    }

    private static int getTokenId(String config) {
        try {
            JSONObject obj = new JSONObject(config);
            if (obj.has("id")) {
                return obj.getInt("id");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return -1;
    }
}

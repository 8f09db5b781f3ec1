/*
 * Holds the ad mediation config as one JSON object with a key per placement plus a top-level
 * "options" object; getInstance lazily creates a shared instance. updateConfig arms a 3-second
 * timer and sends a Volley GET that carries the stored ETag. A successful download is written to a
 * file, but it becomes mConfig only if nothing is loaded yet. A timeout, or an error while no
 * config is loaded, falls back to loadConfig, which tries the saved file and then the bundled
 * asset. Every load runs applyFilters to copy version-matched entries into "platforms", and the
 * listener fires once, on whichever path finishes first.
 */
package com.ixnotia.admediation;

import android.content.SharedPreferences;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ixnotia.admediation.common.DGAdAssert;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdJsonObjectRequest;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdCacheStrategy;
import com.ixnotia.admediation.type.DGAdPlatform;
import com.ixnotia.admediation.type.DGAdType;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告配置。
 *
 *  {
 *      "unity_fullscreen":{
 *          "platforms":{
 *              "unity":{               //广告平台
 *                  "options":{
 *                  }
 *              }
 *          },
 *          "subs"：{
 *
 *          },
 *          "versions":{
 *              "unity":{
 *                  版本信息！
 *                  "version":{
 *                      "gte":"4.0.2",
 *                      "lte":"4.0.3"
 *                  }
 *              }
 *          }
 *      },
 *      "options":{
 *      }
 *  }
 */
public class DGAdConfig {
    /**
     * SharedPreferences key for the ETag of the last download that was successfully written to the
     * cache file.
     */
    private static final String PRE_ETAG = "DGAdConfig_ETAG";
    /**
     * Serves as the cache file name given to DGAdFileHelper.getFilePath, and as a preferences key
     * that a successful download removes.
     */
    private static final String PRE_CONFIG = "DGAdConfig";
    /**
     * Format template for the download address; %s takes the package name, in getURL or
     * setPackageName.
     */
    private static final String URL_CONFIG = "https://config.example/ad/apps/%s.json";
    /**
     * Milliseconds startCheckTime waits before onCheckTime may fall back to the local config.
     */
    private static final long CHECK_TIME = 3000L;
    /**
     * Milliseconds before a failed download is tried again; no retry is scheduled when isEtagMatch
     * reports true.
     */
    private static final long RETRY_TIME = 30000L;
    /**
     * Asset read by loadConfig when the saved download is absent or does not parse.
     */
    private static final String DEF_CONFIG = "ecpm.json";
    /**
     * Download address, built lazily by getURL unless setURL or setPackageName set it first.
     */
    private static String sUrl;
    /**
     * Request in flight. stopCheckTime sets it to null, so both callbacks read their ETag data
     * from it before calling stopCheckTime.
     */
    private DGAdJsonObjectRequest mReq;
    /**
     * Parsed config, null until the first load succeeds; applyFilters changes this object in
     * place.
     */
    private JSONObject mConfig;
    /**
     * Pending timeout runnable, kept so that stopCheckTime can cancel it before it fires.
     */
    private Runnable mUpdate;
    /**
     * Set by updateConfig and cleared after its single notification, so a second path finding it
     * null stays silent.
     */
    private DGAdConfigListener mListener;
    private DGAdCacheStrategy mStrategy;

    public interface DGAdConfigListener {
        void onConfigLoaded(DGAdConfig config);
    }

    public DGAdConfig() {
        mReq = null;
        mConfig = null;
        mUpdate = null;
        mListener = null;
        // The strategy is only stored and returned here; Min is the default until setStrategy is
        // called.
        mStrategy = DGAdCacheStrategy.Min;
    }

    private static DGAdConfig mInstance;

    /**
     * synchronized, so two threads making the first call still end up sharing one instance.
     */
    public static synchronized DGAdConfig getInstance() {
        if (null == mInstance) {
            mInstance = new DGAdConfig();
        }
        return mInstance;
    }

    public void setStrategy(DGAdCacheStrategy strategy) {
        mStrategy = strategy;
    }

    public DGAdCacheStrategy getStrategy() {
        return mStrategy;
    }

    /**
     * The package name is read only on the first call and the result is cached. After that, only
     * setURL or setPackageName change the address.
     */
    static public String getURL() {
        if (null == sUrl) {
            sUrl = String.format(URL_CONFIG, DGAdUtils.getPackageName());
        }
        return sUrl;
    }

    /**
     * A null or empty argument is ignored and keeps the current address; otherwise the whole
     * address is replaced, not just the package part.
     */
    static public void setURL(String url) {
        if (null != url && !url.isEmpty()) {
            sUrl = url;
        }
    }

    /**
     * Rebuilds the address from the template, e.g. package "a.b" fills %s with "a.b"; null or
     * empty is ignored.
     */
    static public void setPackageName(String package_name) {
        if (null != package_name && !package_name.isEmpty()) {
            sUrl = String.format(URL_CONFIG, package_name);
        }
    }

    /**
     * Maps an enum value to its lowercase config key. Values with no case here, such as Unknown,
     * return "".
     */
    public static String platformToString(DGAdPlatform platform) {
        switch (platform) {
            case Adsense:
                return PLATFORM_ADMOB;
            case Inmobi:
                return PLATFORM_INMOBI;
            case Facebook:
                return PLATFORM_FACEBOOK;
            case Mopub:
                return PLATFORM_MOPUB;
            case Chartboost:
                return PLATFORM_CHARTBOOST;
            case Unity:
                return PLATFORM_UNITY;
            case Vungle:
                return PLATFORM_VUNGLE;
            case Mmedia:
                return PLATFORM_MMEDIA;
            case Tapjoy:
                return PLATFORM_TAPJOY;
            case Adcolony:
                return PLATFORM_ADCOLONY;
            case IronSource:
                return PLATFORM_IRONSOURCE;
            case IronSource2:
                return PLATFORM_IRONSOURCE2;
            case AppLovin:
                return PLATFORM_APPLOVIN;
            case MobVista:
                return PLATFORM_MOBVISTA;
            case Tencent:
                return PLATFORM_TENCENT;
            case Toutiao:
                return PLATFORM_TOUTIAO;
            case TopOn:
                return PLATFORM_TOPON;
            case Mobrain:
                return PLATFORM_MOBRAIN;
        }
        return "";
    }

    /**
     * Inverse of platformToString; matching ignores case, e.g. "IronSource2" gives IronSource2,
     * and unmatched text gives Unknown.
     */
    public static DGAdPlatform stringToPlatform(String platform) {
        if (platform.equalsIgnoreCase(PLATFORM_ADMOB)) {
            return DGAdPlatform.Adsense;
        } else if (platform.equalsIgnoreCase(PLATFORM_INMOBI)) {
            return DGAdPlatform.Inmobi;
        } else if (platform.equalsIgnoreCase(PLATFORM_FACEBOOK)) {
            return DGAdPlatform.Facebook;
        } else if (platform.equalsIgnoreCase(PLATFORM_MOPUB)) {
            return DGAdPlatform.Mopub;
        } else if (platform.equalsIgnoreCase(PLATFORM_CHARTBOOST)) {
            return DGAdPlatform.Chartboost;
        } else if (platform.equalsIgnoreCase(PLATFORM_UNITY)) {
            return DGAdPlatform.Unity;
        } else if (platform.equalsIgnoreCase(PLATFORM_VUNGLE)) {
            return DGAdPlatform.Vungle;
        } else if (platform.equalsIgnoreCase(PLATFORM_MMEDIA)) {
            return DGAdPlatform.Mmedia;
        } else if (platform.equalsIgnoreCase(PLATFORM_TAPJOY)) {
            return DGAdPlatform.Tapjoy;
        } else if (platform.equalsIgnoreCase(PLATFORM_ADCOLONY)) {
            return DGAdPlatform.Adcolony;
        } else if (platform.equalsIgnoreCase(PLATFORM_IRONSOURCE)) {
            return DGAdPlatform.IronSource;
        } else if (platform.equalsIgnoreCase(PLATFORM_IRONSOURCE2)) {
            return DGAdPlatform.IronSource2;
        } else if (platform.equalsIgnoreCase(PLATFORM_APPLOVIN)) {
            return DGAdPlatform.AppLovin;
        } else if (platform.equalsIgnoreCase(PLATFORM_MOBVISTA)) {
            return DGAdPlatform.MobVista;
        } else if (platform.equalsIgnoreCase(PLATFORM_TENCENT)) {
            return DGAdPlatform.Tencent;
        } else if (platform.equalsIgnoreCase(PLATFORM_TOUTIAO)) {
            return DGAdPlatform.Toutiao;
        } else if (platform.equalsIgnoreCase(PLATFORM_TOPON)) {
            return DGAdPlatform.TopOn;
        } else if (platform.equalsIgnoreCase(PLATFORM_MOBRAIN)) {
            return DGAdPlatform.Mobrain;
        }
        return DGAdPlatform.Unknown;
    }

    /**
     * Uses the text before the last '_': "fullscreen_1" gives "fullscreen", which maps to
     * Interstitial, and "a_b_c" tests "a_b". A string with no '_' gives Unknown.
     */
    public static DGAdType getAdType(String ad_type) {
        int idx = ad_type.lastIndexOf('_');
        if (-1 != idx) {
            String s = ad_type.substring(0, idx);

            if (s.equalsIgnoreCase(AD_TYPE_BANNER)) {
                return DGAdType.Banner;
            } else if (s.equalsIgnoreCase(AD_TYPE_HBANNER)) {
                return DGAdType.Hbanner;
            } else if (s.equalsIgnoreCase(AD_TYPE_BBANNER)) {
                return DGAdType.Bbanner;
            } else if (s.equalsIgnoreCase(AD_TYPE_INTERSTITIAL)) {
                return DGAdType.Interstitial;
            } else if (s.equalsIgnoreCase(AD_TYPE_REWARDEDVIDEO)) {
                return DGAdType.RewardedVideo;
            } else if (s.equalsIgnoreCase(AD_TYPE_NATIVE)) {
                return DGAdType.Native;
            }
        }
        return DGAdType.Unknown;
    }

    //最后一个'_'之前的部分为平台名称。
    public static DGAdPlatform getAdPlatform(String ad_unit_id) {
        // Example: "ironsource2_banner" yields "ironsource2". Because whole strings are compared,
        // this gives IronSource2 and not IronSource.
        int idx = ad_unit_id.lastIndexOf('_');
        if (-1 != idx) {
            String s = ad_unit_id.substring(0, idx);
            return stringToPlatform(s);
        }
        return DGAdPlatform.Unknown;
    }

    public static boolean isSubsSupports(DGAdType ad_type) {
        // True only for these two types; every other type, Unknown included, gives false.
        return (DGAdType.Interstitial == ad_type ||
                DGAdType.RewardedVideo == ad_type);
    }

    //幾秒後廣告位可以重試，目前只支持：tapjoy和ironsource.
    public long getFrozenMs(DGAdPlatform platform) {
        // Reads the key from the top-level "options" as seconds and returns milliseconds, e.g.
        // "tj_retry_time": 5 gives 5000. A platform with no key, no config, no options object or a
        // missing value all give 0.
        String key = platformFrozenRetryKey(platform);
        if (null != mConfig && null != key) {
            long tm;
            try {
                tm = mConfig.getJSONObject(PLACEMENT_OPTIONS).optLong(key, 0L);
            } catch (JSONException ex) {
                DGAdLog.e("s3 no options field!");
                return 0;
            }
            return (tm * 1000L);
        }
        return 0;
    }

    public long getFrozenReqNums(DGAdPlatform platform) {
        // Same lookup as getFrozenMs, but the value is returned unscaled, and 1 replaces 0 as the
        // default in every fallback case.
        String key = platformFrozenReqNumsKey(platform);
        if (null != mConfig && null != key) {
            try {
                return mConfig.getJSONObject(PLACEMENT_OPTIONS).optLong(key, 1L);
            } catch (JSONException ex) {
                DGAdLog.e("s3 no options field!");
                return 1L;
            }
        }
        return 1L;
    }

    static public String platformFrozenRetryKey(DGAdPlatform platform) {
        // Only IronSource, IronSource2 and Tapjoy have keys. Both IronSource values share one key.
        // Any other platform gets null, which the two getters above turn into their defaults.
        switch (platform) {
            case IronSource:
            case IronSource2:
                return "is_retry_time";
            case Tapjoy:
                return "tj_retry_time";
        }
        return null;
    }

    static public String platformFrozenReqNumsKey(DGAdPlatform platform) {
        switch (platform) {
            case IronSource:
            case IronSource2:
                return "is_request_num";
            case Tapjoy:
                return "tj_request_num";
        }
        return null;
    }

    public String[] getPlacements() {
        if (null != mConfig) {
            // Collects every top-level key except "options", compared ignoring case. The order is
            // whatever JSONObject iteration yields.
            Iterator it = mConfig.keys();
            ArrayList<String> list = new ArrayList<String>(mConfig.length());
            while (it.hasNext()) {
                String key = (String) it.next();
                if (!key.equalsIgnoreCase(PLACEMENT_OPTIONS)) {
                    list.add(key);
                }
            }
            // Returns null rather than an empty array, so callers must null-check before looping.
            if (!list.isEmpty()) {
                return list.toArray(new String[list.size()]);
            }
        }
        return null;
    }

    public JSONObject getPlacementData(String ad_id) {
        if (null != mConfig) {
            try {
                // getJSONObject throws when the key is missing or its value is not an object; both
                // cases are logged and return null.
                return mConfig.getJSONObject(ad_id);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
                return null;
            }
        }
        return null;
    }

    public JSONObject getPlatforms(String ad_id) {
        JSONObject json = getPlacementData(ad_id);
        if (null != json) {
            try {
                // Returns null when there is no config, no such placement, or no "platforms"
                // object in it.
                return json.getJSONObject(PLACEMENT_PLATFORMS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
                return null;
            }
        }
        return null;
    }

    public boolean isValidPlatform(JSONObject json, String platform) {
        // Tests only that the key exists; the value can be anything, JSON null included.
        return json.has(platform);
    }

    public JSONObject getPlacementOption(String ad_id) {
        JSONObject placement = getPlacementData(ad_id);
        if (null != placement) {
            try {
                // This is the placement's own "options", separate from the top-level "options"
                // that getFrozenMs reads.
                return placement.getJSONObject(PLACEMENT_OPTIONS);
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
                return null;
            }
        }
        return null;
    }

    public long getPlacementOptionNumber(String ad_id, String key) {
        JSONObject option = getPlacementOption(ad_id);
        if (null != option) {
            // optInt gives 0 for a missing or non-numeric value, and the int is widened to the
            // long return type.
            return option.optInt(key, 0);
        }
        return 0L;
    }

    public boolean hasStrategies(String ad_id) {
        JSONObject placement = getPlacementData(ad_id);
        if (null != placement) {
            // Checks only that "strategies" is present; its content is never read here.
            return placement.has(PLACEMENT_STRATEGIES);
        }
        return false;
    }

    //广告位格式：unity_banner, 里面包含平台类型和广告类型。
    static final public String PLACEMENT_ID_APPLOVIN = "platform_id";
    static final public String PLACEMENT_ID_ADCOLONY = "platform_zone_id";
    static final public String PLACEMENT_ID_UNITY = "platform_zone_id";//unity平台
    static final public String PLACEMENT_ID_CHARTBOOST = "platform_ad_loc";
    /**
     * Some of these key strings repeat, e.g. PLACEMENT_ID_ADMOB and PLACEMENT_ID_APPLOVIN are both
     * "platform_id".
     */
    static final public String PLACEMENT_ID_ADMOB = "platform_id";
    static final public String PLACEMENT_ID_MOPUB = "platform_ad_unit_id";
    static final public String PLACEMENT_ID_TOUTIAO = "platform_slot_id";
    static final public String PLACEMENT_ID_MOBRAIN = "platform_code_id";
    static final public String PLACEMENT_ID_IRONSOURCE2 = "platform_instantid";

    //广告位主键
    static final public String PLACEMENT_PLATFORMS = "platforms";//广告家
    static final public String PLACEMENT_SUBS = "subs";          //stand by物件
    static final public String PLACEMENT_OPTIONS = "options";
    static final public String PLACEMENT_STRATEGIES = "strategies";
    static final public String PLACEMENT_COUNTRIES = "countries";
    static final public String PLACEMENT_COUNTRY_PLATFORM = "platform";

    //平台key
    static final public String PLATFORM_PLACEMENT_ID = "platform_placement_id";
    static final public String PLATFORM_APP_ID = "platform_app_id";
    static final public String PLATFORM_APP_KEY = "platform_app_key";

    //平台
    static final public String PLATFORM_ADMOB = "adsense";
    static final public String PLATFORM_INMOBI = "inmobi";
    static final public String PLATFORM_FACEBOOK = "facebook";
    static final public String PLATFORM_MOPUB = "mopub";
    static final public String PLATFORM_CHARTBOOST = "chartboost";
    static final public String PLATFORM_UNITY = "unity";
    static final public String PLATFORM_VUNGLE = "vungle";
    static final public String PLATFORM_MMEDIA = "mmedia";
    static final public String PLATFORM_TAPJOY = "tapjoy";
    static final public String PLATFORM_ADCOLONY = "adcolony";
    static final public String PLATFORM_IRONSOURCE = "ironsource";
    static final public String PLATFORM_IRONSOURCE2 = "ironsource2";
    static final public String PLATFORM_APPLOVIN = "applovin";
    static final public String PLATFORM_MOBVISTA = "mobvista";
    static final public String PLATFORM_TENCENT = "tencent";
    static final public String PLATFORM_TOUTIAO = "toutiao";
    static final public String PLATFORM_TOPON = "topon";
    static final public String PLATFORM_MOBRAIN = "mobrain";
    //广告类型
    static final public String AD_TYPE_BANNER = "banner";
    static final public String AD_TYPE_HBANNER = "hbanner";
    static final public String AD_TYPE_BBANNER = "bbanner";
    /**
     * The interstitial type is written "fullscreen" in config keys, so getAdType maps
     * "fullscreen_..." to Interstitial.
     */
    static final public String AD_TYPE_INTERSTITIAL = "fullscreen";
    static final public String AD_TYPE_REWARDEDVIDEO = "rewardedvideo";
    static final public String AD_TYPE_NATIVE = "native";

    public static String getSdkPlacmentKey(DGAdPlatform platform) {
        switch (platform) {
            case Adsense:
                return PLACEMENT_ID_ADMOB;
            case Chartboost:
                return PLACEMENT_ID_CHARTBOOST;
            case Mopub:
                return PLACEMENT_ID_MOPUB;
            case AppLovin:
                return PLACEMENT_ID_APPLOVIN;
            case Unity:
                return PLACEMENT_ID_UNITY;
            case Adcolony:
                return PLACEMENT_ID_ADCOLONY;
            case IronSource2:
                return PLACEMENT_ID_IRONSOURCE2;
            case Toutiao:
                return PLACEMENT_ID_TOUTIAO;
            case Mobrain:
                return PLACEMENT_ID_MOBRAIN;
        }
        // Platforms without a key of their own, Unknown included, fall back to the generic
        // "platform_placement_id".
        return PLATFORM_PLACEMENT_ID;
    }

    public void updateConfig(DGAdConfigListener listener) {
        // A newer listener replaces any earlier one that has not fired yet; that earlier one will
        // never be called.
        mListener = listener;
        // The timer is armed before the request is queued, so the local fallback is ready however
        // slowly the network answers.
        startCheckTime();
        downloadConfig();
    }

    void downloadConfig() {
        final String path = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), PRE_CONFIG);
        // Inside the anonymous classes below, this means the listener or runnable, so the config
        // is captured here to pass to onConfigLoaded.
        final DGAdConfig self = this;
        mReq = new DGAdJsonObjectRequest(
                Request.Method.GET, getURL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(final JSONObject jo) {
                        // Read before stopCheckTime, which sets mReq to null.
                        final String etag = mReq.getResponseEtag();
                        // Cancels the pending timeout, so onCheckTime cannot load the local copy
                        // after this download arrives.
                        stopCheckTime();
                        // Saved as downloaded, before applyFilters copies the version entries
                        // into "platforms", so each load filters it for the app version then.
                        final boolean result = DGAdFileHelper.writeFile(path, jo.toString());
                        // If the timeout already loaded a local config, the fresh download is not
                        // applied now. It is only saved, and a later loadConfig picks it up.
                        if (null == mConfig) {
                            mConfig = jo;
                            applyFilters();
                        }
                        // The listener and the preference write run later on the UI thread, not
                        // inside this callback.
                        DGAdUtils.runOnUIThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mListener != null) {
                                    mListener.onConfigLoaded(self);
                                    mListener = null;
                                }
                                //写入文件成功后更新etag。
                                if (result && null != etag) {
                                    SharedPreferences pref = DGAdUtils.getSharedPreferences();
                                    SharedPreferences.Editor editor = pref.edit();
                                    // Removes an entry stored under the same name as the cache
                                    // file, if one is present.
                                    if (pref.contains(PRE_CONFIG)) {
                                        editor.remove(PRE_CONFIG);
                                    }
                                    editor.putString(PRE_ETAG, etag).apply();
                                }
                            }
                        });
                        if (!DGAdLog.isProductionEnvironment()) {
                            DGAdLog.i("response=" + jo.toString());
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Read before stopCheckTime sets mReq to null. A true value is treated as "already
                // latest".
                final boolean result = mReq.isEtagMatch();
                stopCheckTime();
                // With nothing loaded yet, a failed download falls back to the saved file or asset
                // instead of waiting for the timer.
                if (null == mConfig) {
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            loadConfig();
                        }
                    });
                }
                // Retries every 30 seconds until a download succeeds or an ETag match is reported.
                // A retry calls downloadConfig directly, so it does not re-arm the timer or change
                // the listener.
                if (!result) {
                    DGAdUtils.runOnUIThread(new Runnable() {
                        @Override
                        public void run() {
                            downloadConfig();
                        }
                    }, RETRY_TIME);
                    DGAdLog.e("onErrorResponse=" + error.getLocalizedMessage());
                } else {
                    DGAdLog.d("DGAdConfig: is latest! ");
                }
            }
        });
        // Volley's own cache is off; freshness depends only on the cache file and the stored ETag.
        mReq.setShouldCache(false);
        // The ETag is sent only when the cache file exists, so an "already latest" answer always
        // has a saved copy behind it.
        if (DGAdFileHelper.isFileExists(path)) {
            String etag = DGAdUtils.getSharedPreferences().getString(PRE_ETAG, null);
            mReq.setRequestEtag(etag);
        }
        DGAdNetwork.getInstance(null).addToRequestQueue(mReq);
    }

    /**
     * mConfig is replaced only after the text parses. Null or malformed input returns false and
     * keeps the previous config.
     */
    boolean setJsonData(String jo) {
        DGAdLog.d("setJsonData=%s", jo);
        if (null != jo) {
            try {
                mConfig = new JSONObject(jo);
                applyFilters();
                return true;
            } catch (JSONException e) {
                DGAdLog.e(e.toString());
            }
        }
        return false;
    }

    void applyFilters() {
        // Each placement is filtered twice: once for its main entry, then for its "subs" object.
        String[] ids = getPlacements();
        if (null == ids) {
            DGAdLog.e("getPlacements() == null!");
            return;
        }

        // One app version is read here and used for every placement in the loop.
        final String version = DGAdUtils.getAppVersion();
        for (int i = 0; i < ids.length; i++) {
            String id = ids[i];
            applyFilters(id, version, false);
            applyFilters(id, version, true);
        }
    }

    /**
     * Example: for app version 4.0.2,
     * "versions":{"unity":{"version":{"gte":"4.0.2","lte":"4.0.3"}}} passes both checks, so
     * "platforms"."unity" becomes that whole versions entry.
     */
    void applyFilters(final String ad_id, final String version, final boolean subs) {
        JSONObject ads = mConfig.optJSONObject(ad_id);
        if (subs) {
            ads = ads.optJSONObject(PLACEMENT_SUBS);
        }
        // A placement or subs object without "versions" is left as it is.
        if (null != ads && ads.has("versions")) {
            JSONObject jo = ads.optJSONObject("versions");
            Iterator it = jo.keys();
            while (it.hasNext()) {
                final String pid = (String) it.next();
                jo = ads.optJSONObject("versions");
                //版本范围信息~
                if (jo.optJSONObject(pid).has("version")) {
                    boolean range = true;
                    JSONObject ver = jo.optJSONObject(pid).optJSONObject("version");
                    // Both bounds are inclusive. A missing bound is open, so an entry with only
                    // "gte" matches every version from that one upward.
                    if (ver.has("gte")) {
                        range = DGAdUtils.compareAppVersion(version, ver.optString("gte")) >= 0;
                    }
                    if (ver.has("lte")) {
                        range = (range && DGAdUtils.compareAppVersion(version, ver.optString("lte")) <= 0);
                    }
                    if (range) {
                        JSONObject platforms = ads.optJSONObject("platforms");
                        JSONObject pom = ads.optJSONObject("versions").optJSONObject(pid);
                        try {
                            // put replaces any existing entry for that platform, and the copied
                            // object still contains its "version" field.
                            platforms.put(pid, pom);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    void loadConfig() {
        // The saved download comes first; the bundled asset is read only when that text is missing
        // or does not parse.
        String path = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), PRE_CONFIG);
        String cfg = DGAdFileHelper.readFile(path);
        if (!setJsonData(cfg)) {
            try {
                InputStream is = DGAdUtils.getContext().getAssets().open(DEF_CONFIG);
                int size = is.available();
                // An empty asset is reported and asserted, and no config is set from it.
                if (size > 0) {
                    DGAdLog.v("size of %s is %d", DEF_CONFIG, size);
                    byte[] buffer = new byte[size];
                    is.read(buffer);
                    cfg = new String(buffer);
                    // Parsing the asset also runs applyFilters, just like a downloaded config.
                    if (!setJsonData(cfg)) {
                        DGAdLog.e("read %s failed!", DEF_CONFIG);
                    }
                } else {
                    DGAdLog.e("file %s is empty!", DEF_CONFIG);
                    DGAdAssert.checkState(false, DEF_CONFIG + "is empty!");
                }
                is.close();
            } catch (IOException ex) {
                DGAdLog.e("assets/%s is not exits!", DEF_CONFIG);
                DGAdAssert.checkState(false, DEF_CONFIG + "is not exits!");
            }
        }
        // The listener fires synchronously here even if both sources failed, in which case mConfig
        // may still be null.
        if (mListener != null) {
            mListener.onConfigLoaded(this);
            mListener = null;
        }
    }

    void startCheckTime() {
        // Cancels any timer already pending, so repeated updateConfig calls never leave two
        // timeouts queued.
        stopCheckTime();
        DGAdLog.d("startCheckTime!");
        mUpdate = new Runnable() {
            @Override
            public void run() {
                onCheckTime();
            }
        };
        // Posted to the UI thread with a delay of CHECK_TIME milliseconds.
        DGAdUtils.runOnUIThread(mUpdate, CHECK_TIME);
    }

    void onCheckTime() {
        DGAdLog.d("onCheckTime!");
        // The runnable has already fired, so nothing is left for stopCheckTime to cancel.
        mUpdate = null;
        // The local copy is loaded only when no download has supplied a config by now.
        if (null == mConfig) {
            // Posted instead of called directly, so loadConfig runs as a separate step on the UI
            // thread.
            DGAdUtils.runOnUIThread(new Runnable() {
                @Override
                public void run() {
                    loadConfig();
                }
            });
        }
    }

    void stopCheckTime() {
        DGAdLog.d("stopCheckTime!");
        // Setting mReq to null also means a response has been handled, which is why each callback
        // reads mReq before calling this.
        mReq = null;
        if (null != mUpdate) {
            DGAdUtils.cancelRunnable(mUpdate);
            mUpdate = null;
        }
    }
}

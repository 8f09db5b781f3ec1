/*
 * Parses one placement's JSON configuration into the fields below, and `build` is the only code
 * that fills them. The country priority list is picked in three steps: the device's country, then
 * "all", then whichever key the iterator yields first. The strategies kept are those with indexes
 * for the device's country. Each platform id is mapped to its SDK placement id for lookups in both
 * directions. After `build`, the accessors just return the parsed state.
 */
package com.ixnotia.admediation;

import com.ixnotia.admediation.common.DGAdUtils;
import com.ixnotia.admediation.type.DGAdPlatform;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class DGAdPlacementData {
    private boolean mIsSubs;
    private DGAdOption mOption;
    private JSONObject mPlatforms;
    private DGAdPriority[] mCountries;
    private DGAdStrategy[] mStrategies;
    private Map<String/*platformId*/, String /*sdkPlacementId*/> mPlatformIdToSdkId;

    /**
     * The JSON must contain "countries", "strategies" and "platforms", because all three are used
     * without a null check; "options" is optional and `mOption` stays null without it.
     */
    public static DGAdPlacementData build(JSONObject jsonData, boolean bSubs) {
        DGAdPlacementData instance = new DGAdPlacementData();
        instance.mIsSubs = bSubs;
        instance.mPlatforms = jsonData.optJSONObject("platforms");

        JSONObject optionsData = jsonData.optJSONObject("options");
        if (null != optionsData) {
            instance.mOption = DGAdOption.build(optionsData, bSubs);
        }

        JSONObject countriesData = jsonData.optJSONObject("countries");
        // The country code is lowercased so it matches the keys under "countries", and the same
        // value selects each strategy's indexes further down.
        String localeCountry = DGAdUtils.getCountryCode().toLowerCase();
        JSONArray countryData = null;
        if (countriesData.has(localeCountry)) {
            countryData = countriesData.optJSONArray(localeCountry);
        }
        if (null == countryData || countryData.length() == 0) {
            // use all type
            countryData = countriesData.optJSONArray("all");
        }
        // This is the last fallback: when neither the device country nor "all" gives a non-empty
        // array, the array under the first key the iterator returns is used. For example, a device
        // in "fr" with only "us" and "de" keys gets one of those two lists.
        if (null == countryData || countryData.length() == 0) {
            Iterator<String> iter = countriesData.keys();
            if (iter.hasNext())
                countryData = countriesData.optJSONArray(iter.next());
        }

        if (countryData != null && countryData.length() > 0) {
            List<DGAdPriority> priorities = new ArrayList<>();
            for (int ii = 0; ii < countryData.length(); ++ii) {
                DGAdPriority priority = DGAdPriority.build(countryData.optJSONObject(ii));
                // Every priority carries the same subscription flag as the placement, so code
                // holding a single priority can tell where it came from.
                priority.setIsSubs(bSubs);
                priorities.add(priority);
            }
            instance.mCountries = priorities.toArray(new DGAdPriority[priorities.size()]);
        } else {
            // An empty array rather than null lets `getPriorityOfPlatformId` loop without a check.
            instance.mCountries = new DGAdPriority[0];
        }

        JSONArray strategiesData = jsonData.optJSONArray("strategies");
        List<DGAdStrategy> strategyList = new ArrayList<>();
        for (int ii = 0; ii < strategiesData.length(); ++ii) {
            JSONObject strategyData = strategiesData.optJSONObject(ii);
            JSONArray indexs = DGAdStrategy.getIndexs(strategyData, localeCountry);
            // Only strategies with a non-empty index list for the device country are built and
            // kept.
            if (indexs != null && indexs.length() > 0) {
                DGAdStrategy strategy = DGAdStrategy.build(strategyData, localeCountry);
                strategyList.add(strategy);
            }
        }
        // Unlike `mCountries`, `mStrategies` stays null when no strategy matches, so callers of
        // `getStrategies` must handle null.
        if (!strategyList.isEmpty())
            instance.mStrategies = strategyList.toArray(new DGAdStrategy[strategyList.size()]);

        Map<String, String> _platformIdToSdkId = new HashMap<>();
        Iterator<String> platforms = instance.mPlatforms.keys();
        while (platforms.hasNext()) {
            String platformId = platforms.next();
            JSONObject platFormObj = instance.mPlatforms.optJSONObject(platformId);
            if (null == platFormObj)
                continue;
            DGAdPlatform adPlatform = DGAdConfig.getAdPlatform(platformId);
            // The platform's SDK-specific key names the field that holds the SDK placement id.
            // Platforms without that field are left out of the map, so `contains` returns false
            // for them.
            String placmentKey = DGAdConfig.getSdkPlacmentKey(adPlatform);
            if (platFormObj.has(placmentKey))
                _platformIdToSdkId.put(platformId, platFormObj.optString(placmentKey));
        }
        instance.mPlatformIdToSdkId = _platformIdToSdkId;
        return instance;
    }

    public boolean contains(String platformId) {
        return mPlatformIdToSdkId.containsKey(platformId);
    }

    public String getSdkId(String platformId) {
        return mPlatformIdToSdkId.get(platformId);
    }
    /**
     * This is the reverse lookup: a linear scan that returns the first platform id whose SDK id
     * equals `sdkPid`, or null. `sdkPid` must be non-null. If two platforms share an SDK id, the
     * HashMap's iteration order decides which one is returned.
     */
    public String getPlatformId(String sdkPid){
        Iterator<String> platformIdIter = mPlatformIdToSdkId.keySet().iterator();
        while (platformIdIter.hasNext()){
            String platformId = platformIdIter.next();
            if (sdkPid.equals(mPlatformIdToSdkId.get(platformId)))
                return platformId;
        }
        return null;
    }
    /**
     * Returns the first priority whose platform id matches, or null when none does.
     */
    public DGAdPriority getPriorityOfPlatformId(String platformId) {
        for (int ii = 0; ii < mCountries.length; ++ii) {
            DGAdPriority priority = mCountries[ii];
            if (priority.getPlatformId().equals(platformId))
                return priority;
        }
        return null;
    }

    public boolean isSubs() {
        return mIsSubs;
    }

    public DGAdOption getOption() {
        return mOption;
    }

    public JSONObject getPlatforms() {
        return mPlatforms;
    }

    public DGAdPriority[] getCountries() {
        return mCountries;
    }

    public DGAdStrategy[] getStrategies() {
        return mStrategies;
    }

    public Map<String, String> getPlatformIdToSdkId() {
        return mPlatformIdToSdkId;
    }
}

/*
 * Turns a JSON string into a record for a promoted app and offers two checks on that record.
 * buildItem maps the JSON keys onto the public fields, and isEmpty and isValid then judge whether
 * a parsed record has enough data to show or act on.
 */
package com.lanvavo.diguogameshow;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FGAppBannerItem {

    public final static String adgroup = "banner";

    public String appPackage;
    public String imageURL;
    public String storeURL;
    public String name;
    public int tag;
    public String localImagePath;
    public String button;
    /**
     * Milliseconds, derived from desc_interval given in seconds.
     */
    public int descriptionIntervalMs;
    public String[] descriptions;

    public String adjust_tracker;
    public String adjust_creative;

    /**
     * True when any of package, store link or local image path is null or empty, so a record with
     * no local image counts as empty even when isValid holds.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(appPackage) || TextUtils.isEmpty(storeURL) || TextUtils.isEmpty(localImagePath);
    }

    /**
     * A missing c_tag parses as 0, which fails the positive-tag rule.
     */
    public boolean isValid() {
        return tag > 0 && !TextUtils.isEmpty(appPackage) && !TextUtils.isEmpty(storeURL);
    }

    public static FGAppBannerItem buildItem(String content) {
        // Null or anything up to two characters, such as "{}", is rejected before parsing.
        if(null == content || content.length() <= 2) {
            return null;
        }

        try {
            JSONObject json = new JSONObject(content);
            FGAppBannerItem item = new FGAppBannerItem();
            // getString throws JSONException for a missing key, so lacking any of these four
            // fields makes the method return null from the catch below; the opt calls fall back to
            // 0 or an empty string instead.
            item.appPackage = json.getString("package");
            item.imageURL = json.getString("icon_url");
            item.storeURL = json.getString("store_url");
            item.name = json.getString("name");
            item.tag = json.optInt("c_tag");
            item.localImagePath = json.optString("c_native_img_url");
            item.button = json.optString("button");
            item.adjust_tracker = json.optString("adjust_tracker");
            item.adjust_creative = json.optString("adjust_creative");

            item.descriptions = null;
            // descriptions stays null when the key is absent or its value is not an array;
            // otherwise elements are read as strings in order.
            if(json.has("descriptions")) {
                JSONArray descriptions = json.optJSONArray("descriptions");
                if(null != descriptions) {
                    List<String> temp = new ArrayList<>();
                    for(int i = 0; i < descriptions.length(); ++i) {
                        temp.add(descriptions.optString(i));
                    }
                    item.descriptions = temp.toArray(new String[temp.size()]);
                }
            }
            // optDouble gives NaN for a missing key, and casting NaN to int gives 0; a value of
            // 2.5 gives 2500.
            item.descriptionIntervalMs = (int)(json.optDouble("desc_interval") * 1000);

            return item;
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }
}

package com.ixnotia.admediation.extent;

import android.os.Build;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.ixnotia.admediation.common.DGAdFileHelper;
import com.ixnotia.admediation.common.DGAdLog;
import com.ixnotia.admediation.common.DGAdNetwork;
import com.ixnotia.admediation.common.DGAdUtils;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The list of low-end device models, {"devices":["model", ...]}, downloaded from a URL made from
 * the package name and saved; when the download fails the saved copy is used. Each update ends
 * in the listener's onDevicesLoaded, whether a list was loaded or not.
 */
public class DGS3Devices {
    public interface DGS3DevicesListener {
        void onDevicesLoaded(DGS3Devices devices);
    }

    private static final String URL_DEVICES = "https://config.example/ad/devices/%s.json";
    private static final String FILE_DEVICES = "DGS3Devices";
    private static String sUrl = null;
    private static DGS3Devices sInstance = null;
    private final Set<String> mDevices = new HashSet<>();
    private DGS3DevicesListener mListener = null;

    public static synchronized DGS3Devices getInstance() {
        if (sInstance == null) {
            sInstance = new DGS3Devices();
        }
        return sInstance;
    }

    /**
     * Built from the package name on first use unless setURL or setPackageName set it.
     */
    public static String getURL() {
        if (sUrl == null) {
            sUrl = String.format(URL_DEVICES, DGAdUtils.getPackageName());
        }
        return sUrl;
    }

    /**
     * Points the download elsewhere (a server on this machine, for example). Null or empty is
     * ignored.
     */
    public static void setURL(String url) {
        if (url != null && !url.isEmpty()) {
            sUrl = url;
        }
    }

    public static void setPackageName(String packageName) {
        if (packageName != null && !packageName.isEmpty()) {
            sUrl = String.format(URL_DEVICES, packageName);
        }
    }

    public void setListener(DGS3DevicesListener listener) {
        mListener = listener;
    }

    public void updateDevices() {
        final String path = DGAdFileHelper.getFilePath(DGAdUtils.getContext(), FILE_DEVICES);
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, getURL(), null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jo) {
                        if (setDevices(jo.toString())) {
                            DGAdFileHelper.writeFile(path, jo.toString());
                        }
                        onLoaded();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                DGAdLog.e("DGS3Devices: %s, using the saved list", error);
                setDevices(DGAdFileHelper.readFile(path));
                onLoaded();
            }
        });
        req.setShouldCache(false);
        DGAdNetwork.getInstance(DGAdUtils.getContext()).addToRequestQueue(req);
    }

    /**
     * Whether this device's model is on the list (case ignored).
     */
    public boolean isLowDevice() {
        return mDevices.contains(String.valueOf(Build.MODEL).toLowerCase(Locale.US));
    }

    private boolean setDevices(String text) {
        if (text == null) {
            return false;
        }
        try {
            JSONArray devices = new JSONObject(text).getJSONArray("devices");
            mDevices.clear();
            for (int i = 0; i < devices.length(); i++) {
                mDevices.add(devices.optString(i).toLowerCase(Locale.US));
            }
            return true;
        } catch (JSONException ex) {
            DGAdLog.e("DGS3Devices: %s", ex);
            return false;
        }
    }

    private void onLoaded() {
        DGAdLog.d("DGS3Devices: %d models, low=%s", mDevices.size(), isLowDevice());
        if (mListener != null) {
            mListener.onDevicesLoaded(this);
        }
    }
}

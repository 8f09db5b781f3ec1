/*
 * Adds conditional-request support to a Volley JSON request. The caller sets a saved ETag before
 * queuing, and getHeaders sends it as If-None-Match when it is non-empty. parseNetworkResponse
 * then either flags a 304 (not modified) answer and fails the request, or records the response's
 * ETag and parses the body through the parent class. After a callback, the caller reads
 * getResponseEtag or isEtagMatch to decide whether to save new data or keep the old copy.
 */
package com.ixnotia.admediation.common;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * A JSON request that sends the stored ETag as If-None-Match and keeps the ETag of the response.
 * A 304 (not modified) answer goes to the error listener with isEtagMatch() true.
 */
public class DGAdJsonObjectRequest extends JsonObjectRequest {
    private String mRequestEtag = null;
    /**
     * These are volatile because parseNetworkResponse writes them on Volley's network thread and
     * the callbacks read them on another thread.
     */
    private volatile String mResponseEtag = null;
    private volatile boolean mEtagMatch = false;

    public DGAdJsonObjectRequest(int method, String url, JSONObject jsonRequest,
                                 Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    public void setRequestEtag(String etag) {
        mRequestEtag = etag;
    }

    public String getResponseEtag() {
        return mResponseEtag;
    }

    public boolean isEtagMatch() {
        return mEtagMatch;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // The parent's headers are copied into a HashMap so that put works even when the parent
        // map is read-only.
        Map<String, String> headers = new HashMap<>(super.getHeaders());
        if (mRequestEtag != null && !mRequestEtag.isEmpty()) {
            headers.put("If-None-Match", mRequestEtag);
        }
        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // Both the notModified flag and the raw 304 status are checked. Returning an error means
        // only the error listener runs, and isEtagMatch tells this case apart from a real failure.
        if (response.notModified || response.statusCode == HttpURLConnection.HTTP_NOT_MODIFIED) {
            mEtagMatch = true;
            return Response.error(new VolleyError(response));
        }
        if (response.headers != null) {
            for (Map.Entry<String, String> header : response.headers.entrySet()) {
                // Header names are matched without regard to case. If several ETag headers arrive,
                // the last one wins.
                if ("ETag".equalsIgnoreCase(header.getKey())) {
                    mResponseEtag = header.getValue();
                }
            }
        }
        return super.parseNetworkResponse(response);
    }
}

// Stand-in for the ad network SDK (no ad network here): start of the SDK. It only logs; loads work
// without it.
package com.bytedance.msdk.api;

import android.content.Context;

public class TTAdsSdk {
    public static void initialize(Context context, TTAdConfig config) {
        MsdkStandIn.log("TTAdsSdk.initialize(" + config.appId + ", " + config.appName + ")");
    }
}

// Stand-in for the ad network SDK (no ad network here): the frame a native video ad plays in.
// Layouts may hold it; the stand-in's video ads put a plain "VIDEO" view into it.
package com.bytedance.msdk.api.format;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class TTMediaView extends FrameLayout {
    public TTMediaView(Context context) {
        super(context);
    }

    public TTMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

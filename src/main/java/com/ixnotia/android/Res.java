/*
 * Collects fixed Android resource identifiers for strings, a view id, drawables and a layout as
 * plain int constants, together with the activity class to launch. These numbers must match the
 * ids the packaged resources actually receive, or lookups resolve to the wrong resource or to
 * none.
 */
package com.ixnotia.android;

import com.ixnotia.android.colorio.UnityPlayerNativeActivity;

public final class Res {
    public static final class string {
        public static final int tip_waiting = 2131558557;
        public static final int ic_color_notification_small = 2131558539;
        public static final int dlg_iab_notice = 2131558526;
        public static final int default_notification_channel_name = 2131558521;
        public static final int default_notification_channel_id = 2131558520;
        public static final int dlg_iab_not_support = 2131558525;
        public static final int dlg_iab_ok = 2131558527;
        public static final int app_name = 2131558455;
    }
    public static final class id {
        public static final int notification_contentView = 2131230928;
    }
    public static final class drawable {
        public static final int ic_notification_small = 2131165348;
        public static final int app_icon = 2131492864;
    }
    public static final class layout {
        public static final int notification = 2131427394;
    }
    /**
     * Points to UnityPlayerNativeActivity, the same activity SplashAdActivity starts when it
     * finishes.
     */
    public static final Class<?> launchActivityCls = UnityPlayerNativeActivity.class;
}

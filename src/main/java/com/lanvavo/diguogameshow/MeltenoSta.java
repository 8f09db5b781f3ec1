/*
 * Static Java front for a statistics module whose work is done in native code: most methods are
 * native declarations, and the Java ones either call a native method with default arguments or
 * turn an enum into its integer code. onNetworkInfo and onIP relay incoming info to the single
 * listener installed with setListener and do nothing when none is set. Calling any native method
 * before its library is loaded throws UnsatisfiedLinkError.
 */
package com.lanvavo.diguogameshow;

// Melteno statistic module.
public class MeltenoSta {
    // global listener.
    private static MeltenoStaListener sListener;

    // called when network info is available.
    public static void onNetworkInfo(String info) {
        // Reads the field once so the null check and the call use the same listener even if
        // setListener replaces it in between.
        MeltenoStaListener listener = sListener;
        if (null != listener) {
            listener.onNetworkInfo(info);
        }
    }

    // called when ip info is available.
    public static void onIP(String ip, String country, boolean proxy) {
        // Same single read of the listener; ip, country and proxy pass through unchanged.
        MeltenoStaListener listener = sListener;
        if (null != listener) {
            listener.onIP(ip, country, proxy);
        }
    }

    // start the statistic module.
    public static native void start(String gameObject);

    /**
     * Native entry taking store, store version, payment channel and two tracker strings, all
     * passed as given.
     */
    public static native void startV2(String store, String store_version, String pay_channel, String adjust_tracker, String adjust_creative_override);

    // set the global listener.
    public static void setListener(MeltenoStaListener listener) {
        sListener = listener;
    }

    // called on app paused.
    public static native void pause();

    // called on app resumed.
    public static native void resume();

    // query current ip info.
    public static native void queryIP();

    // called on entering a page.
    public static native void onPage(String page);

    // mark the user as paying.
    public static void setIsPay() {
        // Shorthand for setIsPay(true); clearing the flag needs the boolean overload.
        setIsPay(true);
    }

    public static native void setIsPay(boolean isPay);

    // report user data.
    public static native void onUserData(String data);

    public static native void onFBSpread(String bufferId);

    // enter a level.
    public static native void onPlayLevel(int level, String function);

    // level finished.
    public static native void onLevelEnd(int level, boolean win, int score, String result);

    // quit a level.
    public static native void onQuitLevel(int level, String function);

    // pay type for statistic.
    public enum IapType {
        /**
         * Dollars maps to 0 and Coins to 1; onPayV2 sends these as the int type of onPay, so
         * renumbering changes what is reported.
         */
        Dollars(0),
        Coins(1);

        private final int value;

        private IapType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // called on payment.
    public static void onPayV2(final float price, int id, int count, IapType type, String name) {
        // Only the enum is converted, for example IapType.Coins becomes 1; price, id, count and
        // name pass through, and a null type throws NullPointerException.
        onPay(price, id, count, type.getValue(), name);
    }

    public static native void onPay(float price, int id, int count, int type, String name);

    // upload push notice token.
    public static native void uploadRemotePushToken(String token);

    // notice push type for statistic.
    public enum NoticeType {
        /**
         * Codes run from 1 to 8 with no 0, and clientPushAwoke forwards them to its native
         * overload.
         */
        DailyRetain(1),
        Wakeup(2),
        DailyReward(3),
        FBHeartGive(4),
        SatRetain(5),
        FBCrossLevel(6),
        NewVersion(7),
        FBHeartReq(8);

        private final int value;

        private NoticeType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // called on push notice wake up.
    public static void clientPushAwoke(NoticeType type, double longitude, double latitude) {
        // Wakeup, for example, reaches the native side as type 2 with the coordinates unchanged.
        clientPushAwoke(type.getValue(), longitude, latitude);
    }

    public static native void clientPushAwoke(int type, double longitude, double latitude);

    // track a player's event model enter.
    public static native void onEventModelEnter(String model, String id);

    // track a player's event model leave.
    public static native void onEventModelLeave(String model, String id);

    // track a player's event model award.
    public static native void onEventModelAward(String model, String id);

    // track a player's event with an id and string.
    public static native void onEvent(int group, int id, String info);

    // track a player's consume of a game prop.
    public static native void onConsumeProp(int level, int count, int playTime);

    // get the launch notification.
    public static native String getLaunchNotification();

    // fb login.
    public static native void onFBLogin(int type);

    // fb logout.
    public static native void onFBLogout();

    // fb send hearts.
    public static native void onFBSendGives(int count, int totalCount);

    // fb request hearts.
    public static native void onFBRequestHearts(int count, int totalCount);

    // fb accept hearts.
    public static native void onFBAcceptHearts(int count, int totalCount);

    // fb invite friends.
    public static native void onFBInvites();

    // fb messenger invites.
    public static native void onFBMessengerInvites(int count, boolean reward, int level);

    // user reviews.
    public static native void onUserReviews(String content, int score, int type);

    // get internal statistic data.
    public static native int getAppOpenTimes();

    public static native int getAppOpenDays();

    public static native int getAppOpenDaysCont();

    public static native int getLevelPlayTimes();

    public static native int getLevelPlayTimesDaily();

    /**
     * These four counters take an int tag that is passed straight to native code.
     */
    public static native int getAdCompleteds(int tag);

    public static native int getAdCompletedsDaily(int tag);

    public static native int getAdClicks(int tag);

    public static native int getAdClicksDaily(int tag);

    public static native boolean shouldTrackAD();

    public static native String getStaAppVersion();

    public static native String getPlatform();

    public static native void testNetwork(String url, int retries, int timeout);

    public static native void forwardHttpPost(String utl, String body, boolean isPayNeeded);
    public static native void forwardHttpGet(String utl);

    /**
     * Full native form; the one-argument overload below fills isHBanner with false and
     * pref_ad_status with an empty string and returns the native result.
     */
    public static native boolean onShowBanner(String pref_ad_group, boolean isHBanner, String pref_ad_status);

    public static boolean onShowBanner(String group) {
        return onShowBanner(group, false, "");
    }

    public static native boolean onBannerLoaded(String pref_ad_group, boolean isHBanner, String content);

    public static native void onBannerFailToLoad(String group, boolean isHBanner);

    /**
     * Defaults isHBanner to false.
     */
    public static void onBannerFailToLoad(String group) {
        onBannerFailToLoad(group, false);
    }

    public static native void onHideBanner(boolean is_h_ad);

    /**
     * Defaults is_h_ad to false.
     */
    public static void onHideBanner() {
        onHideBanner(false);
    }

    // main ad types.
    public enum AdType {
        /**
         * Banner is 0 through Bbanner 6; the AdType overloads of onAdClick, onAdCompleted and
         * onAdPresent send these numbers, so renumbering changes the reported type.
         */
        Banner(0),
        Hbanner(1),
        Interstitial(2),
        Rewardedvideo(3),
        Native(4),
        Spread(5),
        Bbanner(6);

        private final int value;

        private AdType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static native void onAdCompletedByType(int type);

    public static native void onAdCompleted(String buffer_id, String pref_ad_status);

    public static native void onAdPresent(int type, int ad_id, boolean is_fetch, String pref_ad_status);

    public static native void onAdPresentByToken(String ad_scene, int type, boolean is_fetch, String pref_ad_status);

    public static native void onAdClickByType(int type);

    public static native void onAdClick(String buffer_id, String pref_ad_status);

    public static native void onAdShow(String buffer_id, String pref_ad_status);

    /**
     * The String-id overloads from here on fill pref_ad_status with an empty string before calling
     * the native form.
     */
    public static void onAdShow(String id) {
        onAdShow(id, "");
    }

    /**
     * By enum a click goes to onAdClickByType, so AdType.Interstitial sends 2; by String id it
     * goes to the native onAdClick with an empty status.
     */
    public static void onAdClick(AdType type) {
        onAdClickByType(type.getValue());
    }

    public static void onAdClick(String id) {
        onAdClick(id, "");
    }

    public static void onAdCompleted(AdType type) {
        onAdCompletedByType(type.getValue());
    }

    public static void onAdCompleted(String id) {
        onAdCompleted(id, "");
    }

    /**
     * Defaults chain: onBannerLoaded(id) means is_h_ad false, which in turn means empty content.
     */
    public static boolean onBannerLoaded(String id, boolean is_h_ad) {
        return onBannerLoaded(id, is_h_ad, "");
    }

    public static boolean onBannerLoaded(String id) {
        return onBannerLoaded(id, false);
    }

    /**
     * Takes a raw type and a numeric ad id and reaches the native onAdPresent, not
     * onAdPresentByToken as the AdType forms do.
     */
    public static void onAdPresent(int type, int id, boolean is_fetch) {
        onAdPresent(type, id, is_fetch, "");
    }

    /**
     * label becomes ad_scene and the enum its code, so AdType.Spread is sent as type 5 with an
     * empty status.
     */
    public static void onAdPresent(String label, AdType type, boolean is_fetch) {
        onAdPresent(label, type, is_fetch, "");
    }

    public static void onAdPresent(String label, AdType type, boolean is_fetch, String pref_ad_status) {
        onAdPresentByToken(label, type.getValue(), is_fetch, pref_ad_status);
    }

    public static void onAdPresentByToken(String label, int type, boolean is_fetch) {
        onAdPresentByToken(label, type, is_fetch, "");
    }

    // report an activity operation.
    public static native void onActivity(int type, int level, int level_times, int prop, int prop_times, String json);

    /**
     * Defaults score to 0 and result to an empty string.
     */
    public static void onLevelEnd(int level, boolean win) {
        onLevelEnd(level, win, 0, "");
    }

    // activity op type.
    public enum ActivityOp {
        /**
         * Enter is 1 and Award 2; onActivity takes a plain int type, so callers pass getValue()
         * themselves.
         */
        Enter(1),
        Award(2);

        private final int value;

        private ActivityOp(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    // get the remote push token.
    public static native String getRemotePushToken();

    // consume type.
    public enum GameConsume {
        /**
         * Hp is 0, Coins 1 and Video 2; the no-argument onConsume uses Hp.
         */
        Hp(0),
        Coins(1),
        Video(2);

        private final int value;

        private GameConsume(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    public static native String getToken(int type, int check_sum);

    /**
     * check_sum defaults to -1.
     */
    public static String getToken(int type) {
        return getToken(type, -1);
    }

    public static native void onClickUI(int type, boolean is_show, int custom);

    /**
     * The two-argument forms of onClickUI and onShowUI send -1 as custom.
     */
    public static void onClickUI(int type, boolean is_show) {
        onClickUI(type, is_show, -1);
    }

    public static native void onShowUI(int type, boolean is_show, int custom);

    public static void onShowUI(int type, boolean is_show) {
        onShowUI(type, is_show, -1);
    }

    public static native void onConsume(int type, float money, int ingame_value);

    /**
     * Money defaults to 1 when only the type is given, and with no arguments the type is Hp, so
     * onConsume() sends 0, 1 and -1.
     */
    public static void onConsume(int type, float money) {
        onConsume(type, money, -1);
    }

    public static void onConsume(int type) {
        onConsume(type, 1f, -1);
    }

    public static void onConsume() {
        onConsume(GameConsume.Hp.getValue(), 1f, -1);
    }
}

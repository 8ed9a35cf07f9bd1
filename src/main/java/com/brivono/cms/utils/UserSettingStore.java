/*
 * Keeps app, device, user and location settings in Android SharedPreferences. Most values go to
 * the "user_setting" file, and a few first-run flags go to a separate file named by INIT_SETTING.
 * Many device and location getters read a static field in Constants.DeviceInfo first, then the
 * saved value, and for some keys a freshly computed PhoneUtils value. The matching setters always
 * write the field but save only non-empty input. User profile data enters through saveUserInfo,
 * which splits one UserInfoEntity into several saved keys plus a serialized copy that getUserInfo
 * reads back. Every write uses commit, which writes synchronously on the calling thread, and its
 * boolean result is ignored.
 */
package com.brivono.cms.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.brivono.cms.common.AppContextHolder;
import com.brivono.cms.common.Constants;
import com.brivono.cms.net.model.VideoProgressEntity;
import com.brivono.cms.net.model.data.UserInfoEntity;

import java.util.List;
import java.util.UUID;

/**
 * 应用配置类
 */

public class UserSettingStore {

    /**
     * Each constant's string value, not its name, is the key on disk, so changing a value makes
     * earlier saved data unreachable. Several methods below use literal keys instead, such as
     * "token", "UUID", "time", "slotId", "Age_s" and "gender_s", and those need the same care.
     */
    private static final String VERSION_CODE = "vc";
    private static final String VERSION_NAME = "vn";
    private static final String NETWORK_TYPE = "ntt";
    private static final String SEC_MD5 = "sec_md5";
    private static final String SEC_DESC = "sec_desc";
    private static final String USER_INFO_KEYS = "user_info_keys";
    private static final String CANCEL_UPDATE_DATE = "cancel_update_date";
    private static final String GENDER_TYPE = "gender_type";
    private static final String INIT_INFO_KEYS = "init_info_keys";
    private static final String MEMBER_DATA = "member_data";
    private static final String COINS_DATA = "coins_data";
    private static final String PAY_MONTHLY = "pay_monthly";
    private static final String PAY_COIN_MONTHLY = "pay_coin_monthly";
    private static final String HISTORY = "history";
    private static final String IS_FIRST = "is_first";
    private static final String IS_NIGHT = "is_night";
    private static final String VIDEO_DATA = "video_data";
    private static final String GIFT_BOX_AD_DATA = "GiftBoxAdData";
    private static final String READ_NEWS = "read_news";
    private static final String NEWS_READ_TIME = "news_read_time";
    private static final String USER_READ_PROGRESS = "user_read_progress";
    private static final String NEWS_SHARE_TIPS = "news_share_tips";
    private static final String COINS_DIALOG_VISIBILITY = "coins_dialog_visibility";
    private static final String IS_READ = "isread";
    private static final String WITHDRAW_TYPE = "withdraw_type";
    private static final String WITHDRAW_WECHAT_NUMBER = "withdraw_wechat_number";
    /**
     * Name of the preferences file that nearly every method here opens, always with MODE_PRIVATE.
     * Values written through a passed Context and through AppContextHolder land in the same file
     * because only the name matters.
     */
    private final static String PREFS_NAME = "user_setting";
    private static final String WITHDRAW_ALIPAY_NUMBER = "withdraw_alipay_number";
    private static final String USER_NOVEL_READ_PROGRESS = "user_novel_read_progress";
    private static final String COLLECT_HOME_TAB = "collect_home_tab";
    private static final String NEWS_AD_DETAILS = "news_ad_details";
    private static final String NEWS_ENTITY = "news_entity";
    private static final String REWARD_COMPLETE = "reward_comple";
    private static final String SAVE_VIDEO_PROGRESS = "save_video_progress";
    private static final String SIGNIN_DATE = "signin_date";
    private static final String LUCKY_AUTO_PREFIX = "lucky_auto_";
    private static final String NEXT_LOOK = "next_look";
    private static final String STEP_NUM = "step_num";
    private static final String SIGN_SESSION_ID = "sign_sessionid";
    private static final String IS_FIRST_LOGIN_DIALOG = "is_first_login_dialog";
    private static final String LAT = "lat";
    private static final String LON = "lon";
    private static final String CITY = "city";
    private static final String LOCATION_TYPE = "location_type";
    private static final String SEARCH_DATA = "search_data";
    private static final String IS_FIRST_LOGIN = "is_first_login";
    private static final String SPLASH_INTERVAL = "splash_intreval";
    private static final String IS_SHOW_ACTIVITY = "is_show_activity";
    private static final String IS_FIRST_VIDEO_PAGE = "is_first_video_page";
    private static final String FIRST_PRIVACY_PROTOCOL_DIALOG = "first_privacy_protocol_dialog";
    private static final String IS_FIRST_VIDEO = "is_first_video";
    private static final String IS_FIRST_SPLASH_GUIDE = "is_first_splash_guide";
    private static final String IS_FIRST_NEWS_PAGE = "is_first_news_page";
    /**
     * Used below as a preferences file name rather than as a key. The privacy dialog and splash
     * guide flags therefore live in their own file, apart from PREFS_NAME, and are not seen by any
     * method reading PREFS_NAME.
     */
    private static final String INIT_SETTING = "init_setting";
    private static final String USER_ID = "user_id";
    private static final String APPWALL_APP_KEY = "appwall_app_key";
    private static final String APP_SECRET = "app_secret";
    private static final String IS_DEV_DEVICE = "is_dev_device";
    private static final String IS_OPEN_LOG = "is_open_log";
    private static final String IS_OPEN_LOG_SAVE = "is_open_log_save";
    private static final String USER_AGENT = "userAgent";
    private static final String MODEL = "model";
    private static final String ANDROID_ID = "android_id";
    private static final String CARRIER = "carrier";
    /**
     * Screen width and height are saved as strings under the short keys "w" and "h", not as ints,
     * so they must be read back with getString.
     */
    private static final String SCREEN_WIDTH = "w";
    private static final String SCREEN_HEIGHT = "h";
    private static final String SOURCE = "sourch";
    private static final String IP = "ip";
    private static final String SVN = "svn";
    private static final String DEVICE = "device";
    private static final String IMEI = "imei";
    private static final String SSID = "ssid";
    private static final String IMSI = "imsi";
    private static final String MI_TOKEN = "miToken";
    private static final String MAC = "mac";
    private static final String ENV = "env";
    private static final String UA = "ua";
    private static final String TRACK_ID = "track_id";
    private static final String TERMINAL_ID = "terminalId";
    private static final String APP_ACTIVITY = "app_aivivity";
    private static final String APP_ID = "app_id";
    private static final String APP_KEY = "app_key";

    /**
     * Defaults to true, so the app sees a first run until setFirstPrivacyDialog(false) has been
     * committed. The flag lives in the INIT_SETTING file, not in PREFS_NAME.
     */
    public static boolean isFirstPrivacyDialog() {
        boolean isFrist = AppContextHolder.getAppContext().getSharedPreferences(INIT_SETTING, Context.MODE_PRIVATE).getBoolean(FIRST_PRIVACY_PROTOCOL_DIALOG, true);
        return isFrist;
    }

    /**
     * Writes to the same INIT_SETTING file that isFirstPrivacyDialog reads. Passing true brings
     * back the first-run state.
     */
    public static void setFirstPrivacyDialog(boolean isFrist) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(INIT_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(FIRST_PRIVACY_PROTOCOL_DIALOG, isFrist);
        editor.commit();
    }

    /**
     * Follows the same pattern as the privacy flag: it reads true until set otherwise and is
     * stored in the INIT_SETTING file.
     */
    public static boolean isFirstSplashGuide() {
        boolean isFrist = AppContextHolder.getAppContext().getSharedPreferences(INIT_SETTING, Context.MODE_PRIVATE).getBoolean(IS_FIRST_SPLASH_GUIDE, true);
        return isFrist;
    }

    public static void setFirstSplashGuide(boolean isFrist) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(INIT_SETTING, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_SPLASH_GUIDE, isFrist);
        editor.commit();
    }

    /**
     * Uses the given Context instead of AppContextHolder but opens the same PREFS_NAME file.
     * isDevDevice therefore sees the value whichever context wrote it.
     */
    public static void setDevDevice(Context ctx, boolean isDevDevice) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_DEV_DEVICE, isDevDevice);
        editor.commit();
    }

    /**
     * Returns false when the flag was never saved.
     */
    public static boolean isDevDevice(Context ctx) {
        boolean isDev = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(IS_DEV_DEVICE, false);
        return isDev;
    }

    /**
     * The value held in memory in Constants.DeviceInfo.userAgent wins over the saved one. The
     * saved value is read only while memory is empty, and it is not copied back into memory, so
     * each such call goes to the preferences again.
     */
    public static String getUserAgent() {
        String value = Constants.DeviceInfo.userAgent;
        if (TextUtils.isEmpty(value)) {
            // Falls back to "" when nothing is saved, unlike getModel and most other device
            // getters, which compute a live default.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(USER_AGENT, "");
        }
        return value;
    }

    /**
     * The in-memory field is always updated, but null or empty input is not saved, so the older
     * saved agent stays. Example: after setUserAgent("A") and then setUserAgent(""), memory holds
     * "" and getUserAgent reads "A" from preferences again.
     */
    public static void setUserAgent(String value) {
        Constants.DeviceInfo.userAgent = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.userAgent)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(USER_AGENT, Constants.DeviceInfo.userAgent);
            editor.commit();
        }
    }

    /**
     * PhoneUtils.INSTANCE.getModel() is the getString default, and Java evaluates arguments before
     * the call. It therefore runs on every call that reaches preferences, even when a model is
     * already saved, and its result is returned only when the key is missing. The getter never
     * saves it.
     */
    public static String getModel() {
        String value = Constants.DeviceInfo.model;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(MODEL, PhoneUtils.INSTANCE.getModel());
        }
        return value;
    }

    /**
     * Uses the same write rule as the other device setters: memory gets "" for null or empty
     * input, and only a non-empty value is committed under MODEL.
     */
    public static void setModel(String value) {
        Constants.DeviceInfo.model = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.model)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(MODEL, Constants.DeviceInfo.model);
            editor.commit();
        }
    }

    /**
     * The Android id fallback is computed from PhoneUtils each time memory is empty, is used only
     * when ANDROID_ID is missing, and is neither cached nor saved here. Only setAndroidId persists
     * a value.
     */
    public static String getAndroidId() {
        String value = Constants.DeviceInfo.androidId;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(ANDROID_ID, PhoneUtils.INSTANCE.getAndroidID(AppContextHolder.getAppContext()));
        }
        return value;
    }

    /**
     * A non-empty id replaces both memory and the saved copy. An empty one clears only memory, so
     * getAndroidId then returns the older saved id.
     */
    public static void setAndroidId(String value) {
        Constants.DeviceInfo.androidId = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.androidId)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(ANDROID_ID, Constants.DeviceInfo.androidId);
            editor.commit();
        }
    }

    /**
     * Returns memory, else the saved carrier, else the operator from PhoneUtils. That operator is
     * evaluated before the lookup, even when a saved carrier exists.
     */
    public static String getCarrier() {
        String value = Constants.DeviceInfo.carrier;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CARRIER, PhoneUtils.INSTANCE.getOperator(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setCarrier(String value) {
        Constants.DeviceInfo.carrier = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.carrier)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(CARRIER, Constants.DeviceInfo.carrier);
            editor.commit();
        }
    }

    /**
     * The int width from PhoneUtils becomes a string through concatenation with "", so 1080 gives
     * "1080". Callers always get a string from any of the three sources.
     */
    public static String getScreenWidth() {
        String value = Constants.DeviceInfo.screenWidth;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SCREEN_WIDTH, "" + PhoneUtils.INSTANCE.getScreenWidth(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setScreenWidth(String value) {
        Constants.DeviceInfo.screenWidth = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.screenWidth)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SCREEN_WIDTH, Constants.DeviceInfo.screenWidth);
            editor.commit();
        }
    }

    /**
     * Mirrors getScreenWidth under key "h". For example, a computed height of 2340 comes back as
     * "2340".
     */
    public static String getScreenHeight() {
        String value = Constants.DeviceInfo.screenHeight;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SCREEN_HEIGHT, "" + PhoneUtils.INSTANCE.getScreenHeight(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setScreenHeight(String value) {
        Constants.DeviceInfo.screenHeight = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.screenHeight)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(SCREEN_HEIGHT, Constants.DeviceInfo.screenHeight);
            editor.commit();
        }
    }

    /**
     * Falls back to PhoneUtils.getDeviceToken when both memory and the saved DEVICE key are empty.
     * That fallback runs on every preferences read.
     */
    public static String getDevice() {
        String value = Constants.DeviceInfo.device;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(DEVICE, PhoneUtils.INSTANCE.getDeviceToken(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setDevice(String value) {
        Constants.DeviceInfo.device = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.device)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(DEVICE, Constants.DeviceInfo.device);
            editor.commit();
        }
    }

    /**
     * Falls back to PhoneUtils.getDeviceId, which is evaluated before the lookup and returned only
     * when no IMEI has been saved.
     */
    public static String getImei() {
        String value = Constants.DeviceInfo.imei;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(IMEI, PhoneUtils.INSTANCE.getDeviceId(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setImei(String value) {
        Constants.DeviceInfo.imei = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.imei)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(IMEI, Constants.DeviceInfo.imei);
            editor.commit();
        }
    }

    /**
     * Falls back to PhoneUtils.getBSSID. A value from this fallback keeps any colons, while values
     * stored through setSsid have them removed.
     */
    public static String getSsid() {
        String value = Constants.DeviceInfo.ssid;
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SSID, PhoneUtils.INSTANCE.getBSSID(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setSsid(String value) {
        Constants.DeviceInfo.ssid = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.ssid)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            // Colons are stripped only on the non-empty path and after memory was set, so both
            // memory and the saved value lose them. For example, "aa:bb:cc:dd:ee:ff" becomes
            // "aabbccddeeff". Input made only of colons ends up as "" in memory and on disk.
            Constants.DeviceInfo.ssid = Constants.DeviceInfo.ssid.replace(":", "");
            editor.putString(SSID, Constants.DeviceInfo.ssid);
            editor.commit();
        }
    }

    public static String getImsi() {
        String value = Constants.DeviceInfo.imsi;
        // Uses the same lookup order as the other device getters: memory, then the saved IMSI key,
        // then PhoneUtils.getIMSI evaluated eagerly as the default.
        if (TextUtils.isEmpty(value)) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(IMSI, PhoneUtils.INSTANCE.getIMSI(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setImsi(String value) {
        Constants.DeviceInfo.imsi = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.imsi)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(IMSI, Constants.DeviceInfo.imsi);
            editor.commit();
        }
    }

    /**
     * The result comes only from Constants.DeviceInfo.mac. An empty field yields "", never null.
     */
    public static String getMac() {
        String value = Constants.DeviceInfo.mac;
        if (TextUtils.isEmpty(value)) {
            // 不读取已保存的 mac，直接返回空串
            AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            value = "";
        }
        return value;
    }

    /**
     * A non-empty mac is saved under MAC as with the other device setters. getMac reads only the
     * in-memory field.
     */
    public static void setMac(String value) {
        Constants.DeviceInfo.mac = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.mac)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(MAC, Constants.DeviceInfo.mac);
            editor.commit();
        }
    }

    /**
     * 保存的ip地址数据
     */
    public static String getIp() {
        // The ip has no in-memory copy, so every call reads preferences. It returns "" when unset.
        String value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(IP, "");
        return value;
    }

    /**
     * Saves the value with no empty check. Because putString with null removes a key on Android,
     * setIp(null) clears the saved ip and getIp then returns "". The instance access to
     * MODE_PRIVATE reaches the same static Context constant.
     */
    public static void setIp(String value) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, AppContextHolder.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(IP, value);
        editor.commit();
    }

    /**
     * 保存的ua数据
     */
    public static String getUa() {
        String value = Constants.DeviceInfo.ua;
        if (TextUtils.isEmpty(value)) {
            // The fallback is the "http.agent" system property, which may be null. With memory
            // empty, nothing saved and no property set, the result is null rather than "".
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(UA, System.getProperty("http.agent"));
        }
        return value;
    }

    public static void setUa(String value) {
        // A non-empty ua is kept in memory and committed under UA. An empty one only clears
        // memory, so getUa falls back to the saved or system value.
        Constants.DeviceInfo.ua = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.ua)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(UA, Constants.DeviceInfo.ua);
            editor.commit();
        }
    }

    public static String getVersionCode() {
        String value = Constants.DeviceInfo.versionCode;
        if (TextUtils.isEmpty(value)) {
            // The int version code from PhoneUtils is turned into a string, so 42 gives "42". It
            // is computed on every preferences read and saved only through setVersionCode.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(VERSION_CODE, "" + PhoneUtils.INSTANCE.getAppVersionCode(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setVersionCode(String value) {
        // The saved code is replaced only by non-empty input, so setVersionCode("") leaves the
        // last saved code for getVersionCode to find.
        Constants.DeviceInfo.versionCode = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.versionCode)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(VERSION_CODE, Constants.DeviceInfo.versionCode);
            editor.commit();
        }
    }

    public static String getVersionName() {
        String value = Constants.DeviceInfo.versionName;
        if (TextUtils.isEmpty(value)) {
            // Uses memory, then the saved name, then PhoneUtils.getAppVersionName, which is
            // evaluated before the lookup.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(VERSION_NAME, PhoneUtils.INSTANCE.getAppVersionName(AppContextHolder.getAppContext()));
        }
        return value;
    }

    public static void setVersionName(String value) {
        Constants.DeviceInfo.versionName = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.versionName)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(VERSION_NAME, Constants.DeviceInfo.versionName);
            editor.commit();
        }
    }

    /**
     * Reads the saved value first and has no in-memory copy. The first non-empty channel from
     * ToastUtils.getChannel is committed, and from then on the saved value wins over the channel.
     * An empty channel is returned but not saved, so the lookup repeats on the next call.
     */
    public static String getSource() {
        String value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SOURCE, "");
        if (TextUtils.isEmpty(value)) {
            value = ToastUtils.getChannel(AppContextHolder.getAppContext());
            if (!TextUtils.isEmpty(value)) {
                setSource(value);
            }
        }
        return value;
    }

    /**
     * No empty check is made here, so setSource("") makes the next getSource fetch and save the
     * channel again.
     */
    public static void setSource(String value) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, AppContextHolder.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SOURCE, value).commit();
    }

    public static String getSvn() {
        // A plain saved string that is "" when unset. setSvn stores its input unchanged and
        // commits through the chained call.
        String value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(SVN, "");
        return value;
    }

    public static void setSvn(String value) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, AppContextHolder.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(SVN, value).commit();
    }

    public static String getNetworkType() {
        String value = Constants.DeviceInfo.networkType;
        if (TextUtils.isEmpty(value)) {
            // The PhoneUtils network type is turned into its toString() form as the default. It is
            // evaluated before the lookup on every preferences read and returned only when
            // NETWORK_TYPE is missing.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(NETWORK_TYPE, PhoneUtils.INSTANCE.getNetworkType(AppContextHolder.getAppContext()).toString());
        }
        return value;
    }

    public static void setNetworkType(String value) {
        // Only non-empty types are saved. An empty type clears memory, and the next read falls
        // back to the saved or live value.
        Constants.DeviceInfo.networkType = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.networkType)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(NETWORK_TYPE, Constants.DeviceInfo.networkType);
            editor.commit();
        }

    }

    public static String getUserId() {
        String value = Constants.DeviceInfo.userId;
        if (TextUtils.isEmpty(value)) {
            // Falls back to the saved id, "" when none. The saved value is not copied back into
            // memory.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(USER_ID, "");
        }
        return value;
    }

    public static void setUserId(String userId) {
        // Unlike the device setters, this always commits, including "" for null or empty input, so
        // it can clear a saved id. saveUserInfo(null) depends on this to log the user out of the
        // stored id.
        Constants.DeviceInfo.userId = TextUtils.isEmpty(userId) ? "" : userId;
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(USER_ID, Constants.DeviceInfo.userId);
        editor.commit();
    }

    /**
     * appwall
     */
    public static String getAppwallAppKey() {
        String value = Constants.DeviceInfo.appwallAppKey;
        if (TextUtils.isEmpty(value)) {
            // Read-only lookup: memory first, then the saved APPWALL_APP_KEY, then "". The saved
            // value is not cached back into memory.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(APPWALL_APP_KEY, "");
        }
        return value;
    }

    public static void setSlotId(String slotId) {
        // Null or empty input becomes "" both in memory and on disk, so the "slotId" key then
        // holds "" rather than being absent.
        Constants.DeviceInfo.slotId = TextUtils.isEmpty(slotId) ? "" : slotId;
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saved under the literal key "slotId", and kept in memory in Constants.DeviceInfo.slotId.
        editor.putString("slotId", Constants.DeviceInfo.slotId);
        editor.commit();
    }

    public static long getTime() {
        long value = Constants.DeviceInfo.time;
        // A value above 0 in memory wins. Zero or a negative value counts as unset and falls
        // through to the saved "time", which defaults to 0L. The saved value is not copied back.
        if (value <= 0) {
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getLong("time", 0L);
        }
        return value;
    }

    public static void setTime(long value) {
        // Saves any value, including 0 or negatives. For example, setTime(0) stores 0, and getTime
        // then reads 0 from preferences.
        Constants.DeviceInfo.time = value;
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong("time", Constants.DeviceInfo.time);
        editor.commit();
    }

    /**
     * 保存用户登录token
     *
     * @param token
     */
    public static void setUserToken(String token) {
        // Maps null to "" before saving, so the "token" key holds "" rather than being removed.
        // setToken, which writes the same key, does not do this.
        Constants.DeviceInfo.token = TextUtils.isEmpty(token) ? "" : token;
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", Constants.DeviceInfo.token);
        editor.commit();
    }

    /**
     * 获取token
     */
    public static String getToken() {
        // Falls back to the "token" key that setToken and setUserToken write.
        String value = Constants.DeviceInfo.token;
        if (TextUtils.isEmpty(value)) {
            // Both null and "" in memory trigger the read, and "" is returned when neither source
            // has a token.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("token", "");
        }
        return value;
    }

    /**
     * 保存用户token
     */
    public static void setToken(String token) {
        // Stores the argument unchanged. A null token leaves Constants.DeviceInfo.token null and,
        // because putString with null removes a key, deletes "token"; getToken then returns "".
        Constants.DeviceInfo.token = token;
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("token", Constants.DeviceInfo.token);
        editor.commit();
    }

    public static void saveUserInfo(UserInfoEntity userInfoEntity) {
        // On the null path only the user id is cleared and "" is stored for the serialized copy,
        // so gender, weight, height and step type keep earlier values. For a user with sex "1",
        // weight "60" and height "170", the keys get "男", "60kg" and "170cm". Any other sex,
        // including "0" or null, saves "女".
        if (userInfoEntity == null) {
            setUserId("");
        } else {
            setUserId(userInfoEntity.getUserid());
            setGender(TextUtils.equals(userInfoEntity.getSex(),"1") ? "男" : "女");
            setWeight(userInfoEntity.getWeight() + "kg");
            setBodyHeight(userInfoEntity.getHeight() + "cm");
            // saveStepSettingType reads the raw entity fields, not the strings just saved with
            // units. A weight of "0" therefore still counts as missing even though "0kg" was
            // stored.
            saveStepSettingType(userInfoEntity);
        }
        // The serialized copy is written last in its own commit. The earlier setters each
        // committed separately, so the keys are not updated as one transaction.
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        settings.edit()
                .putString(USER_INFO_KEYS, userInfoEntity == null ? "" : ToastUtils.toJson(userInfoEntity))
                .commit();
    }

    // 0 = 年龄、体重、身高、性别任一项为 "0"；1 = 都不为 "0"
    private static void saveStepSettingType(UserInfoEntity userInfoEntity) {
        // Starts as "1", and any single field equal to "0" flips it to "0". Fields are compared as
        // exact strings, so null or "00" do not count. Example: age "25", weight "0", height "170"
        // and sex "1" give "0".
        String stepSettingType = "1";
        if (TextUtils.equals("0", userInfoEntity.getAge())) {
            stepSettingType = "0";
        }
        if (TextUtils.equals("0", userInfoEntity.getWeight())) {
            stepSettingType = "0";
        }
        if (TextUtils.equals("0", userInfoEntity.getHeight())) {
            stepSettingType = "0";
        }
        if (TextUtils.equals("0", userInfoEntity.getSex())) {
            stepSettingType = "0";
        }
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("StepSettingType", stepSettingType);
        editor.commit();
    }

    public static String getStepSettingType() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "0" when nothing was saved, the same value an incomplete profile produces.
        return settings.getString("StepSettingType", "0");
    }

    /**
     * 读取用户信息
     */
    public static UserInfoEntity getUserInfo() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String str = settings.getString(USER_INFO_KEYS, "");
        // An empty string means no user. saveUserInfo(null) writes "", so this returns null.
        // Otherwise the stored text is parsed back with ToastUtils.fromJson, the counterpart of
        // the toJson used when saving.
        if (TextUtils.isEmpty(str)) {
            return null;
        }
        return ToastUtils.fromJson(str, UserInfoEntity.class);
    }

    /**
     * 保存版本升级相关信息
     */
    public static String getCancelUpdateDate() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns "" when no cancel date has been saved.
        return settings.getString(CANCEL_UPDATE_DATE, "");
    }

    /**
     * Writes through the given Context while the getter uses AppContextHolder. Both open
     * PREFS_NAME, so they share one value.
     */
    public static void setCancelUpdateDate(Context ctx, String value) {
        SharedPreferences settings = ctx.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(CANCEL_UPDATE_DATE, value);
        editor.commit();
    }

    /**
     * 保存视频信息
     */
    public static void setVideoData(String json) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the string as given. A null value removes the key, and getVideoData then returns
        // "".
        editor.putString(VIDEO_DATA, json);
        editor.commit();
    }

    /**
     * 获取视频信息
     */
    public static String getVideoData() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(VIDEO_DATA, "");
    }

    /**
     * 新闻已读列表
     */
    public static String getReadNews() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The whole read-news list is one comma-separated string, and "" means nothing has been
        // read.
        return settings.getString(READ_NEWS, "");
    }

    /**
     * 把新闻加入已读列表（逗号分隔）
     *
     * @param data
     */
    public static void addReadNews(String data) {
        // Example: with list "" and data "12" the result is "12"; adding "34" gives "12,34";
        // adding "12" again returns early without writing. The duplicate check runs only when the
        // list is non-empty, because an empty list cannot hold a match.
        String key = getReadNews();
        if (!TextUtils.isEmpty(key)) {
            boolean isRead = isNewsRead(data);
            if (isRead) {
                return;
            }
            key = key + "," + data;
        } else {
            key = data;
        }
        // The instance access to MODE_PRIVATE reaches the same static Context constant, so this
        // opens the file that getReadNews reads.
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, AppContextHolder.getAppContext().MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(READ_NEWS, key);
        editor.commit();
    }

    public static boolean isNewsRead(String newsId) {
        // Matches whole ids only. With list "12,34", the ids "3" and "1" return false while "34"
        // returns true. A null newsId never matches, since split yields no null pieces.
        String newsReadHistory = getReadNews();
        if (TextUtils.isEmpty(newsReadHistory)) {
            return false;
        } else {
            String[] array = newsReadHistory.split(",");
            for (String id : array) {
                if (TextUtils.equals(newsId, id)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 阅读新闻时间
     */
    public static Long getNewsReadTime() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0L when unset, boxed into a Long from the primitive preferences value.
        return settings.getLong(NEWS_READ_TIME, 0L);
    }

    /**
     * 获取完成奖励的视频集合
     *
     * @return 已播放完的的视频
     */
    public static List<String> getRewardCompleteList() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Reads the REWARD_COMPLETE text, "" when unset, logs it under the tag "999999", and then
        // parses it as a list of VideoProgressEntity through ToastUtils.fromJsonList.
        String json = settings.getString(REWARD_COMPLETE, "");
        Log.d("999999", "json:" + json);
        return ToastUtils.fromJsonList(json, VideoProgressEntity.class);
    }

    /**
     * 设置下次看视频时观看的视频位置
     */
    public static void setNextLook(int index) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The index is stored as an int under NEXT_LOOK with no range check, so negative values
        // are saved as given.
        editor.putInt(NEXT_LOOK, index);
        editor.commit();
    }

    /**
     * 读取用户走过的步数
     */
    public static String getStepNum() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // The step count is kept as a string and is "" until something writes STEP_NUM.
        return settings.getString(STEP_NUM, "");
    }

    /**
     * 存储用户输入的年龄
     *
     * @param age
     */
    public static void setAge(String age) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The age is saved under the literal key "Age_s" exactly as given, with no check on its
        // format.
        editor.putString("Age_s", age);
        editor.commit();
    }

    /**
     * 获取用户保存的年龄
     */
    public static String getAge() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("Age_s", "");
    }

    public static void setGender(String gender) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The key is the literal "gender_s", not the value of GENDER_TYPE. saveUserInfo writes "男"
        // or "女" here.
        editor.putString("gender_s", gender);
        editor.commit();
    }

    public static String getGender() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("gender_s", "");
    }

    public static void setWeight(String weight) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // saveUserInfo passes the weight with a "kg" suffix, so readers of "Weight_s" may receive
        // "60kg" rather than "60".
        editor.putString("Weight_s", weight);
        editor.commit();
    }

    public static String getWeight() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("Weight_s", "");
    }

    public static void setBodyHeight(String height) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // saveUserInfo passes the height with a "cm" suffix, so "Height_s" may hold "170cm".
        editor.putString("Height_s", height);
        editor.commit();
    }

    public static String getBodyHeight() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("Height_s", "");
    }

    public static void setBmi(String bmi) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // The BMI is stored as a string under "bmi_s". Nothing in this class derives it from the
        // saved weight and height.
        editor.putString("bmi_s", bmi);
        editor.commit();
    }

    public static String getBmi() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("bmi_s", "");
    }

    public static void setRandom(String random) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Stores the given string under "Random" unchanged. getRandom returns "" until it is set.
        editor.putString("Random", random);
        editor.commit();
    }

    public static String getRandom() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("Random", "");
    }

    public static void setSignSessionId(String sessionId) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Saved as given. A null session id removes SIGN_SESSION_ID, after which getSignSessionId
        // returns "".
        editor.putString(SIGN_SESSION_ID, sessionId);
        editor.commit();
    }

    public static String getSignSessionId() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString(SIGN_SESSION_ID, "");
    }

    public static void setFirstLoginDialog(boolean isFirst) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(IS_FIRST_LOGIN_DIALOG, isFirst);
        editor.commit();
    }

    public static boolean isFirstLoginDialog() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to false, unlike the flags in the INIT_SETTING file, which default to true.
        return settings.getBoolean(IS_FIRST_LOGIN_DIALOG, false);
    }

    public static String getUuid() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // A new random UUID is generated on every call as the default argument, but it is used
        // only when "UUID" is missing. The value read is then written back, so the first call
        // fixes the id and later calls return the same one. Each call performs a commit.
        String uuid = settings.getString("UUID", UUID.randomUUID().toString());
        setUuid(uuid);//存储uuid不修改
        return uuid;
    }

    /**
     * Overwrites the stored id, so a different value replaces what getUuid returns from then on.
     */
    public static void setUuid(String uuid) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("UUID", uuid);
        editor.commit();
    }

    public static void setSaveSettingFlag(int flag) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("saveSettingFlag", flag);
        editor.commit();
    }

    public static int getSaveSettingFlag() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0x10 when no flag has been saved.
        return settings.getInt("saveSettingFlag", 0x10);
    }

    /**
     * 设备纬度
     */
    public static String getLat() {
        String value = Constants.DeviceInfo.lat;
        if (TextUtils.isEmpty(value)) {
            // Uses memory first, then the saved latitude, then "". There is no device-computed
            // fallback.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LAT, "");
        }
        return value;
    }

    /**
     * 设备纬度
     *
     * @param value
     */
    public static void setLat(String value) {
        // An empty value clears only memory. Example: after setLat("31.2") and then setLat(""),
        // memory holds "" and getLat returns "31.2" from preferences.
        Constants.DeviceInfo.lat = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.lat)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(LAT, Constants.DeviceInfo.lat);
            editor.commit();
        }
    }

    /**
     * 设备经度
     */
    public static String getLon() {
        String value = Constants.DeviceInfo.lon;
        if (TextUtils.isEmpty(value)) {
            // Uses the same lookup as getLat: memory, then the saved LON, then "".
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LON, "");
        }
        return value;
    }

    /**
     * 设备经度
     *
     * @param value
     */
    public static void setLon(String value) {
        // Like setLat, empty input leaves the last saved longitude in place for getLon to return.
        Constants.DeviceInfo.lon = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.lon)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(LON, Constants.DeviceInfo.lon);
            editor.commit();
        }
    }

    public static String getCity() {
        String value = Constants.DeviceInfo.city;
        if (TextUtils.isEmpty(value)) {
            // Returns memory, else the saved city, else "". The saved value is not cached back.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(CITY, "");
        }
        return value;
    }

    public static void setCity(String value) {
        // Only a non-empty city is committed, so clearing it here does not erase the saved one.
        Constants.DeviceInfo.city = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.city)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(CITY, Constants.DeviceInfo.city);
            editor.commit();
        }
    }

    public static String getLocationType() {
        String value = Constants.DeviceInfo.locationType;
        if (TextUtils.isEmpty(value)) {
            // Returns memory, else the saved location type, else "".
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(LOCATION_TYPE, "");
        }
        return value;
    }


    public static void setLocationType(String value) {
        Constants.DeviceInfo.locationType = TextUtils.isEmpty(value) ? "" : value;
        if (!TextUtils.isEmpty(Constants.DeviceInfo.locationType)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString(LOCATION_TYPE, Constants.DeviceInfo.locationType);
            editor.commit();
        }
    }


    public static String getDistrict() {
        String value = Constants.DeviceInfo.district;
        if (TextUtils.isEmpty(value)) {
            // The key is the literal "District", with a capital D, and setDistrict must use the
            // same spelling.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("District", "");
        }
        return value;
    }

    public static void setDistrict(String value) {
        Constants.DeviceInfo.district = TextUtils.isEmpty(value) ? "" : value;
        // Saves only non-empty values. An empty district clears memory but not the saved
        // "District".
        if (!TextUtils.isEmpty(Constants.DeviceInfo.district)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("District", Constants.DeviceInfo.district);
            editor.commit();
        }
    }


    public static String getStreet() {
        String value = Constants.DeviceInfo.street;
        if (TextUtils.isEmpty(value)) {
            // The key is the literal lowercase "street", shared with setStreet.
            value = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString("street", "");
        }
        return value;

    }


    public static void setStreet(String value) {
        Constants.DeviceInfo.street = TextUtils.isEmpty(value) ? "" : value;
        // Empty input leaves the saved street untouched, and getStreet then returns it.
        if (!TextUtils.isEmpty(Constants.DeviceInfo.street)) {
            SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();
            editor.putString("street", Constants.DeviceInfo.street);
            editor.commit();
        }
    }

    public static void saveTodayDate() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Overwrites "today_date" with ToastUtils.getCurrentDate() on every call. getTodayDate
        // returns "" until this has run once.
        editor.putString("today_date", ToastUtils.getCurrentDate());
        editor.commit();
    }

    public static String getTodayDate() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        return settings.getString("today_date", "");
    }

    public static void setTrackId(Long track_id) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // putLong takes a primitive, so the Long is unboxed and a null track_id throws
        // NullPointerException before anything is written.
        editor.putLong(TRACK_ID, track_id);
        editor.commit();
    }

    public static long getTrackId() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no track id has been saved.
        return settings.getLong(TRACK_ID, 0);
    }

    public static void setTerminalId(Long terminalId) {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        // Unboxes the Long, so the terminal id must not be null.
        editor.putLong(TERMINAL_ID, terminalId);
        editor.commit();
    }

    public static long getTerminalId() {
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Returns 0 when no terminal id has been saved.
        return settings.getLong(TERMINAL_ID, 0);
    }

    public static void setAppActivityShown() {
        // Sets a one-way flag: no method in this class writes false back to APP_ACTIVITY.
        AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().
                putBoolean(APP_ACTIVITY, true).commit();
    }

    public static boolean isAppActivityShown() {
        // Returns false until setAppActivityShown has been called once.
        return AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(APP_ACTIVITY, false);
    }

    // 设置 app id
    public static void setAppId(String appId) {
        // The parameter is stored both in Constants.appId and under APP_ID. A null value
        // removes the saved key.
        Constants.appId = appId;
        AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(APP_ID, Constants.appId).commit();
    }

    // 设置 app key
    public static void setAppKey(String key) {
        // The key is kept in Constants.appKey and saved under APP_KEY. A null key removes the
        // saved entry.
        Constants.appKey = key;
        AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(APP_KEY, Constants.appKey).commit();
    }

    public static String getAppId() {
        // Unlike the device getters, a saved id is copied into Constants.appId, so later calls
        // skip preferences. An empty saved value leaves "" in memory, and the lookup repeats.
        if (TextUtils.isEmpty(Constants.appId)) {
            Constants.appId = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(APP_ID, "");
        }
        return Constants.appId;
    }

    /**
     * The WeChat app id is the app id from the pay info.
     */
    public static String getWechatAppId() {
        // Returns the same value as getAppId, including its caching into Constants.appId.
        return getAppId();
    }

    public static String getAppKey() {
        // Caches the saved key into Constants.appKey, the same as getAppId does for the id.
        if (TextUtils.isEmpty(Constants.appKey)) {
            Constants.appKey = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(APP_KEY, "");
        }
        return Constants.appKey;
    }

    public static boolean isShowDialog() {
        // Returns false until setShowDialog has been called. The key "is_show_dialog" is a
        // literal.
        return AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean("is_show_dialog", false);
    }

    public static void setShowDialog() {
        // Sets a one-way flag to true. No method here clears it.
        SharedPreferences settings = AppContextHolder.getAppContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("is_show_dialog", true);
        editor.commit();
    }
}

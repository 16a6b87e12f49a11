/*
 * Static helpers that store small settings and session values in SharedPreferences, with one
 * getter and setter pair per value. Each pair uses its own private preferences file whose name
 * equals the key stored inside it. Every write uses commit(), which blocks the calling thread
 * until the write finishes and discards its boolean result. Getters return a fixed default ("", 0,
 * false or a fixed coordinate pair) when nothing was saved. The service category JSON is kept only
 * in a static in-memory HashMap, so it is lost when the process ends.
 */
package com.dratetix.passenger.cache;

import android.content.Context;
import android.content.SharedPreferences;

import com.dratetix.passenger.model.LatLng;

import java.util.HashMap;

public class AppCache {

    private static final String PASSENGER = "passenger";
    private static final String LOCATION = "location";
    private static final String UID = "uid";
    private static final String TOKEN = "token";
    private static final String REFRESH_TOKEN = "refresh_token";
    private static final String SCHEMA = "Schema";
    private static final String TRAFFIC = "TrafficEnabled";
    /**
     * The string serves as both file name and key, so changing it makes values saved under the old
     * string unreachable through these methods.
     */
    private static final String HISTORY_CITY = "history_city2";
    private static final String HISTORY_CONTACT = "history_contact";
    private static final String READED_NOTICE_ID = "readed_notice_id";
    private static final String HISTORY_POI = "history_poi";
    private static final String VOICE = "voice";
    private static final String VOICE_TOKEN = "voiceToken";
    private static final String VOICE_TIME = "voiceTime";
    private static final String CAR_POINT = "car_point";
    private static final String UPDATE_TIME = "updateTime";
    //城际地图标记
    public static final String KEY_INTER_MARK = "inter_mark";
    //选择的热门城市
    public static final String KEY_HOT_NATIONS = "search_city_hot_";
    //搜索历史记录
    public static final String KEY_SEARCH_CITY_HISTORY = "search_city_history";

    public static final String SERVICECATEGORY = "serviceCategory";

    public static final String AGREEMENT = "agreement";
    /**
     * Public and static, so it lives as long as the process and every class shares the same map.
     */
    public static final HashMap<String, String> navigatorModelCache = new HashMap<>();

    public static void savePoiHistory(Context cxt, String poiHistory) {
        SharedPreferences pre = cxt.getSharedPreferences(HISTORY_POI, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // Passing null here removes the entry, after which getPoiHistory returns "".
        editor.putString(HISTORY_POI, poiHistory);
        editor.commit();
    }

    public static String getPoiHistory(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(HISTORY_POI, Context.MODE_PRIVATE);
        return pre.getString(HISTORY_POI, "");
    }

    public static void saveUpdateTime(Context cxt, long updateTime) {
        SharedPreferences pre = cxt.getSharedPreferences(UPDATE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(UPDATE_TIME, updateTime);
        editor.commit();
    }

    public static long getUpdateTime(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(UPDATE_TIME, Context.MODE_PRIVATE);
        // Returns 0 when no update time has been saved.
        return pre.getLong(UPDATE_TIME, 0);
    }

    public static void saveCarPointState(Context cxt, boolean state) {
        SharedPreferences pre = cxt.getSharedPreferences(CAR_POINT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(CAR_POINT, state);
        editor.commit();
    }

    /**
     * 是否开启车辆标记
     */
    public static boolean getCarPointState(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(CAR_POINT, Context.MODE_PRIVATE);
        // Returns false until saveCarPointState(true) has been called.
        return pre.getBoolean(CAR_POINT, false);
    }


    public static void saveVoiceToken(Context cxt, String token) {
        SharedPreferences pre = cxt.getSharedPreferences(VOICE_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(VOICE_TOKEN, token);
        editor.commit();
    }

    public static String getVoiceToken(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(VOICE_TOKEN, Context.MODE_PRIVATE);
        // Returns "" when no voice token has been saved.
        return pre.getString(VOICE_TOKEN, "");
    }

    public static void saveVoiceTokenTime(Context cxt, long time) {
        SharedPreferences pre = cxt.getSharedPreferences(VOICE_TIME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putLong(VOICE_TIME, time);
        editor.commit();
    }

    public static long getVoiceTokenTime(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(VOICE_TIME, Context.MODE_PRIVATE);
        // Returns 0 when no token time has been saved.
        return pre.getLong(VOICE_TIME, 0);
    }

    public static void saveVoiceState(Context cxt, boolean state) {
        SharedPreferences pre = cxt.getSharedPreferences(VOICE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(VOICE, state);
        editor.commit();
    }

    public static boolean getVoiceState(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(VOICE, Context.MODE_PRIVATE);
        return pre.getBoolean(VOICE, false);
    }

    public static void saveSchema(Context cxt, boolean state) {
        SharedPreferences pre = cxt.getSharedPreferences(SCHEMA, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(SCHEMA, state);
        editor.commit();
    }

    public static boolean getSchema(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(SCHEMA, Context.MODE_PRIVATE);
        // Returns false when nothing has been saved.
        return pre.getBoolean(SCHEMA, false);
    }

    public static void savePassenger(Context cxt, boolean passenger) {
        SharedPreferences pre = cxt.getSharedPreferences(PASSENGER, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(PASSENGER, passenger);
        editor.commit();
    }

    public static boolean getPassenger(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(PASSENGER, Context.MODE_PRIVATE);
        // Returns false until savePassenger(true) has been called.
        return pre.getBoolean(PASSENGER, false);
    }

    public static void saveTrafficEnabled(Context cxt, boolean isEnabled) {
        SharedPreferences pre = cxt.getSharedPreferences(TRAFFIC, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(TRAFFIC, isEnabled);
        editor.commit();
    }

    public static boolean getTrafficEnabled(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(TRAFFIC, Context.MODE_PRIVATE);
        // Traffic display counts as off until it is explicitly saved as enabled.
        return pre.getBoolean(TRAFFIC, false);
    }

    public static void saveLocation(Context cxt, LatLng location) {
        SharedPreferences pre = cxt.getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        // location must not be null. Coordinates are narrowed from double to float, so for a
        // longitude near 117 the smallest step between stored values is about 7.6e-6 degrees.
        // Unlike the other pairs, the keys here differ from the file name.
        editor.putFloat("locationlat", (float) location.getLat());
        editor.putFloat("locationlon", (float) location.getLng());
        editor.commit();
    }

    public static LatLng getLocation(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(LOCATION, Context.MODE_PRIVATE);
        // Latitude and longitude each fall back to their own default separately. The float is
        // widened to double on return, so the value read back carries float rounding rather than
        // the exact decimal that was saved.
        double lat = pre.getFloat("locationlat", 39.13192F);
        double lon = pre.getFloat("locationlon", 117.21095F);
        // Builds a new LatLng on each call, so changing the result does not affect what is stored.
        LatLng l = new LatLng();
        l.setLat(lat);
        l.setLng(lon);
        return l;
    }

    public static void saveUserId(Context cxt, String userId) {
        SharedPreferences pre = cxt.getSharedPreferences(UID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(UID, userId);
        editor.commit();
    }

    public static String getUserId(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(UID, Context.MODE_PRIVATE);
        // Returns "" when no user id has been saved, the same as for the token getters below.
        return pre.getString(UID, "");
    }

    public static void saveUserToken(Context cxt, String userToken) {
        SharedPreferences pre = cxt.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(TOKEN, userToken);
        editor.commit();
    }

    public static String getUserToken(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(TOKEN, Context.MODE_PRIVATE);
        return pre.getString(TOKEN, "");
    }

    public static void saveRefreshToken(Context cxt, String refreshToken) {
        SharedPreferences pre = cxt.getSharedPreferences(REFRESH_TOKEN, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(REFRESH_TOKEN, refreshToken);
        editor.commit();
    }

    public static String getRefreshToken(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(REFRESH_TOKEN, Context.MODE_PRIVATE);
        return pre.getString(REFRESH_TOKEN, "");
    }

    /**
     * Overwrites the whole stored string, so callers must merge new entries with the value from
     * getHistoryCity themselves.
     */
    public static void savHistoryCity(Context cxt, String value) {
        SharedPreferences pre = cxt.getSharedPreferences(HISTORY_CITY, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(HISTORY_CITY, value);
        editor.commit();
    }

    public static String getHistoryCity(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(HISTORY_CITY, Context.MODE_PRIVATE);
        return pre.getString(HISTORY_CITY, "");
    }

    public static void savHistoryContact(Context cxt, String value) {
        SharedPreferences pre = cxt.getSharedPreferences(HISTORY_CONTACT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(HISTORY_CONTACT, value);
        editor.commit();
    }

    public static String getHistoryContact(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(HISTORY_CONTACT, Context.MODE_PRIVATE);
        return pre.getString(HISTORY_CONTACT, "");
    }

    /**
     * Holds a single string, and each save replaces the previous one.
     */
    public static void savReadedNoticeId(Context cxt, String value) {
        SharedPreferences pre = cxt.getSharedPreferences(READED_NOTICE_ID, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(READED_NOTICE_ID, value);
        editor.commit();
    }

    public static String getReadedNoticeId(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(READED_NOTICE_ID, Context.MODE_PRIVATE);
        return pre.getString(READED_NOTICE_ID, "");
    }

    public static void saveStringData(Context cxt, String key, String value) {
        // The key names both the file and the entry inside it, so each key gets its own
        // preferences file. Passing a key equal to one of the constants above, such as "token",
        // reads and writes the same entry as that value's dedicated method.
        SharedPreferences pre = cxt.getSharedPreferences(key, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public static String getStringData(Context cxt, String key, String defValue) {
        SharedPreferences pre = cxt.getSharedPreferences(key, Context.MODE_PRIVATE);
        // defValue is returned only when the key is absent from its file.
        return pre.getString(key, defValue);
    }

    public static void saveAgreement(Context cxt, boolean state) {
        SharedPreferences pre = cxt.getSharedPreferences(AGREEMENT, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pre.edit();
        editor.putBoolean(AGREEMENT, state);
        editor.commit();
    }

    public static boolean getAgreement(Context cxt) {
        SharedPreferences pre = cxt.getSharedPreferences(AGREEMENT, Context.MODE_PRIVATE);
        return pre.getBoolean(AGREEMENT, false);
    }

    public static void saveServiceCategory(Context cxt, String jsonModel) {
        // The context is not used; the JSON goes only into the static map and is never written to
        // preferences.
        navigatorModelCache.put(SERVICECATEGORY, jsonModel);
    }

    public static String getServiceCategory(Context cxt) {
        // Returns null when nothing has been saved in the current process, unlike the "" default
        // of the stored string getters.
        return navigatorModelCache.get(SERVICECATEGORY);
    }
}

/*
 * Wraps Android SharedPreferences with one named file per feature: city history, train search, car
 * addresses, flight and hotel dates, approval id and shop search. It also provides generic typed
 * get, put and clear helpers. Each feature key is prefixed with the UserCell string read from the
 * "EnterPrise_UserInfo" file, so each phone number keeps its own entries in a shared file; with no
 * stored cell the prefix is empty. All writes go through commit(), which writes synchronously on
 * the calling thread; its boolean result is ignored. Clearing the user-info file therefore changes
 * which keys later reads and writes address.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceStore {

    /**
     * 清除用户信息等缓存
     *
     */
    public static void clearUserSession(Context context, boolean isForceLogout) {
        // A forced logout also wipes the login file; a normal one keeps it, while both clear the
        // user info and company files.
        if (isForceLogout) {
            clearPreferences(context, "EnterPrise_UserLogin");
        }
        // Clearing UserInfo removes UserCell, so later history calls use keys with an empty
        // prefix; the previous user's entries stay in their files under the old prefix.
        clearPreferences(context, "EnterPrise_UserInfo");
        clearPreferences(context, "EnterPrise_UserCompany");
    }

    /**
     * 保存用户搜索的历史城市
     *
     */
    public static void saveCityHistory(Context context, String cityHistory) {
        // Key is UserCell + "_City_History", e.g. cell "123" gives "123_City_History" and no
        // stored cell gives "_City_History"; the value replaces any earlier string under that key.
        context.getSharedPreferences("EnterPrise_City_History", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_City_History", cityHistory).commit();
    }

    /**
     * 获取用户搜索的历史城市
     *
     */
    public static String getCityHistory(Context context) {
        // Returns "" when nothing was saved for the current cell, including right after the user
        // info was cleared.
        return context.getSharedPreferences("EnterPrise_City_History", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_City_History", "");
    }

     /**
      * Two-part keys let one file hold many histories per user: cell "123", cityKey "a",
      * cityHistoryKey "b" give "123_City_History_a_b". These keys share the file with
      * saveCityHistory's key, so clearing that file removes both.
      */
     public static void saveCityHistoryEntry(Context context, String cityKey, String cityHistoryKey, String cityHistory) {
        context.getSharedPreferences("EnterPrise_City_History", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_City_History_" + cityKey + "_" + cityHistoryKey, cityHistory).commit();
    }

    /**
     * 获取用户搜索的历史城市
     *
     */
    public static String getCityHistoryEntry(Context context, String cityKey, String cityHistoryKey) {
        // Reads the key built exactly as in saveCityHistoryEntry, so both key parts must match the
        // ones used when saving; otherwise "" is returned.
        return context.getSharedPreferences("EnterPrise_City_History", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_City_History_" + cityKey + "_" + cityHistoryKey, "");
    }

    /**
     * 用户车票查询的历史记录
     *
     */
    public static void saveTrainSearch(Context context, String trainSearch) {
        // Same per-user pattern in its own file, with key UserCell + "_Train_Search"; each save
        // overwrites the previous string.
        context.getSharedPreferences("EnterPrise_Train_Search", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Train_Search", trainSearch).commit();
    }

    /**
     * 用户车票查询的历史记录
     *
     */
    public static String getTrainSearch(Context context) {
        return context.getSharedPreferences("EnterPrise_Train_Search", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Train_Search", "");
    }

    /**
     * 用户用车历史地址
     *
     */
    public static void saveUseCarAddress(Context context, String address) {
        context.getSharedPreferences("EnterPrise_Use_Car_Address", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Use_Car_Address", address).commit();
    }

    /**
     * 用户用车历史地址
     *
     */
    public static String getUseCarAddress(Context context) {
        return context.getSharedPreferences("EnterPrise_Use_Car_Address", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Use_Car_Address", "");
    }

    /**
     * 用户订机票的历史城市
     *
     */
    public static void savePlaneCityHistory(Context context, String cityHistory) {
        // The key suffix is the lowercase "_plane_city_list_history", and save and get must keep
        // exactly the same spelling to meet.
        context.getSharedPreferences("EnterPrise_Plane_CityList_History", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_plane_city_list_history", cityHistory).commit();
    }

    /**
     * 用户订机票的历史城市
     *
     */
    public static String getPlaneCityHistory(Context context) {
        return context.getSharedPreferences("EnterPrise_Plane_CityList_History", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_plane_city_list_history", "");
    }

    /**
     * 保存国际机票城市列表
     *
     */
    public static void saveInternationalCityHistory(Context context, String cityHistory) {
        // This file is not in clearAllPreferences' list, so its entries survive that call as well
        // as clearUserSession.
        context.getSharedPreferences("EnterPrise_International_Flight_CityList_History", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_international_flight_city_list_history", cityHistory).commit();
    }

    /**
     * 获取用户订国际机票的历史城市
     *
     */
    public static String getInternationalCityHistory(Context context) {
        return context.getSharedPreferences("EnterPrise_International_Flight_CityList_History", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_international_flight_city_list_history", "");
    }

    /**
     * 保存国际机票用户选择日期
     *
     */
    public static void saveInternationalFlightDate(Context context, String data) {
        context.getSharedPreferences("EnterPrise_International_Flight_Date", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_international_flight_date", data).commit();
    }

    /**
     * Alias of saveInternationalFlightDate; both names write the same key.
     */
    public static void putInternationalFlightDate(Context context, String data) { saveInternationalFlightDate(context, data); }

    /**
     * 获取国际机票用户选择日期
     *
     */
    public static String getInternationalFlightDate(Context context) {
        return context.getSharedPreferences("EnterPrise_International_Flight_Date", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_international_flight_date", "");
    }

    /**
     * 保存国内机票用户选择日期
     *
     */
    public static void saveFlightDate(Context context, String data) {
        context.getSharedPreferences("EnterPrise_Flight_Date", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_flight_date", data).commit();
    }

    /**
     * 获取国内机票用户选择日期
     *
     */
    public static String getFlightDate(Context context) {
        // Domestic and international dates live in separate files and keys, so saving one never
        // changes the other.
        return context.getSharedPreferences("EnterPrise_Flight_Date", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_flight_date", "");
    }

    /**
     * 保存酒店用户选择日期
     *
     */
    public static void saveHotelStartDate(Context context, String data) {
        // The start and end dates are separate keys (_hotel_date1, _hotel_date2) in one file and must
        // be saved together by callers that need both dates to match.
        context.getSharedPreferences("EnterPrise_Hotel_Date", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_hotel_date1", data).commit();
    }

    /**
     * 获取酒店用户选择日期
     *
     */
    public static String getHotelStartDate(Context context) {
        // Returns "" until saveHotelStartDate has run for the current cell; the end date is a
        // separate key read by getHotelEndDate.
        return context.getSharedPreferences("EnterPrise_Hotel_Date", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_hotel_date1", "");
    }

    /**
     * 保存酒店用户选择日期
     *
     */
    public static void saveHotelEndDate(Context context, String data) {
        // Writes only the _hotel_date2 key; the start-date key is left untouched.
        context.getSharedPreferences("EnterPrise_Hotel_Date", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_hotel_date2", data).commit();
    }

    /**
     * 获取酒店用户选择日期
     *
     */
    public static String getHotelEndDate(Context context) {
        return context.getSharedPreferences("EnterPrise_Hotel_Date", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_hotel_date2", "");
    }

    /**
     * 保存审批流程的审批编号
     *
     */
    public static void saveApprovalId(Context context, String approvalId) {
        // Holds a single id per user; each save overwrites the last.
        context.getSharedPreferences("EnterPrise_Approval_Id", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Approval_Id", approvalId).commit();
    }

    /**
     * 获取审批流程的审批编号
     *
     */
    public static String getApprovalId(Context context) {
        return context.getSharedPreferences("EnterPrise_Approval_Id", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Approval_Id", "");
    }

    /**
     * 用户商城搜索的历史记录
     *
     */
    public static void saveShoppingSearch(Context context, String trainSearch) {
        // The parameter named trainSearch carries the shop search text, which goes to the
        // _Shopping_Search key in the "EnterPrise_Shopping_Type" file.
        context.getSharedPreferences("EnterPrise_Shopping_Type", Context.MODE_PRIVATE).edit().putString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Shopping_Search", trainSearch).commit();
    }

    /**
     * saveSearchHistory and getSearchHistory are aliases for the shopping search pair, so they
     * share its file and key.
     */
    public static void saveSearchHistory(Context context, String search) { saveShoppingSearch(context, search); }
    public static String getSearchHistory(Context context) { return getShoppingSearch(context); }

    /**
     * 用户商城搜索的历史记录
     *
     */
    public static String getShoppingSearch(Context context) {
        return context.getSharedPreferences("EnterPrise_Shopping_Type", Context.MODE_PRIVATE).getString(getStringPreference(context, "EnterPrise_UserInfo", "UserCell", "") + "_Shopping_Search", "");
    }

    /**
     * 设置SharedPreferences值
     *
     * @param prefName      SharedPreferences 名称
     * @param preferenceKey SharedPreferences key
     * @param value         Shared Preferences value
     */
    public static void putPreferenceValue(Context context, String prefName, String preferenceKey, Object value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // 判断值得类型
        if (value instanceof String) {
            editor.putString(preferenceKey, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(preferenceKey, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(preferenceKey, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(preferenceKey, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(preferenceKey, (Long) value);
        } else {
            editor.putString(preferenceKey, value.toString());
        }
        editor.commit(); // 提交保存
    }

    /**
     * Typed shortcut for booleans; unlike putPreferenceValue it never falls back to a string.
     */
    public static void putBooleanPreference(Context context, String prefName, String preferenceKey, boolean value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putBoolean(preferenceKey, value);

        editor.commit(); // 提交保存
    }

    /**
     * A null value removes the key, since putString with null acts as a removal.
     */
    public static void putStringPreference(Context context, String prefName, String preferenceKey, String value) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();

        editor.putString(preferenceKey, value);

        editor.commit(); // 提交保存
    }

    public static void putString(Context context, String prefName, String preferenceKey, String value) { putStringPreference(context, prefName, preferenceKey, value); }

    /**
     * Returns defaultValue when the key is absent; a key stored with another type makes getBoolean
     * throw ClassCastException.
     */
    public static boolean getBooleanPreference(Context context, String prefName, String preferenceKey, boolean defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getBoolean(preferenceKey, defaultValue);
    }

    /**
     * Every per-user method calls this to read UserCell; a missing key gives defaultValue, and a
     * non-string value under the key throws ClassCastException.
     */
    public static String getStringPreference(Context context, String prefName, String preferenceKey, String defaultValue) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        return pref.getString(preferenceKey, defaultValue);
    }

    public static String getString(Context context, String prefName, String preferenceKey, String defaultValue) { return getStringPreference(context, prefName, preferenceKey, defaultValue); }
    /**
     * The short form defaults to "" rather than null.
     */
    public static String getString(Context context, String prefName, String preferenceKey) { return getStringPreference(context, prefName, preferenceKey, ""); }

    /**
     * 清空prefName下的SharedPreferences
     */
    public static void clearPreferences(Context context, String prefName) {
        SharedPreferences pref = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // clear() drops every key in the named file, and commit() writes that before returning.
        editor.clear();
        editor.commit(); // 提交保存
    }

    /**
     * 清空所有的SharedPreferences
     */
    public static void clearAllPreferences(Context context) {
        // Clears these eleven files, including first-start and location; the international city,
        // international date, domestic flight date and hotel date files are not in the list and
        // keep their values.
        clearPreferences(context, "EnterPrise_first_start");
        clearPreferences(context, "EnterPrise_UserLogin");
        clearPreferences(context, "EnterPrise_Location");
        clearPreferences(context, "EnterPrise_UserInfo");
        clearPreferences(context, "EnterPrise_UserCompany");
        clearPreferences(context, "EnterPrise_City_History");
        clearPreferences(context, "EnterPrise_Train_Search");
        clearPreferences(context, "EnterPrise_Use_Car_Address");
        clearPreferences(context, "EnterPrise_Plane_CityList_History");
        clearPreferences(context, "EnterPrise_Approval_Id");
        clearPreferences(context, "EnterPrise_Shopping_Type");
    }
}

/*
 * Thin static wrappers over the Umeng MobclickAgent analytics SDK. initAnalytics configures the
 * SDK (phone device type, SDK logging off, uncaught exceptions collected). Activities report
 * resume and pause through it, optionally with a page name. Code records events by id. The onEvent
 * helpers read the current UserInfo from the context and build a string map with the click time
 * and, for a user with a phone number, company, name and cell. They then hand that map to the
 * three-argument map overload. No state is kept here beyond what the SDK and UserInfo hold.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;

import com.elrevex.enterprisehouse100.bean.user.UserInfo;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

/**
 * 统计数据
 *
 */
public class AnalyticsUtil {

    public static void initAnalytics(Context context) {
        UMConfigure.init(context, null, null, UMConfigure.DEVICE_TYPE_PHONE, "");
        UMConfigure.setLogEnabled(false);
        MobclickAgent.setSessionContinueMillis(180L);
        MobclickAgent.setScenarioType(context, MobclickAgent.EScenarioType.E_UM_NORMAL);
        MobclickAgent.setCatchUncaughtExceptions(true);
    }

    public static void setDebugMode(boolean debug) {
        MobclickAgent.setDebugMode(debug);
    }

    public static void onProfileSignIn(String userId) {
        MobclickAgent.onProfileSignIn(userId);
    }

    public static void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }

    public static void onKillProcess(Context activity) {
        MobclickAgent.onKillProcess(activity);
    }

    public static void onResume(Context activity) {
        MobclickAgent.onResume(activity);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The page name is the runtime class's simple name, so onPauseWithPage reports a matching name
     * only when given an instance of the same class; the page start is reported before the session
     * resume.
     */
    public static void onResumeWithPage(Context activity) {
        MobclickAgent.onPageStart(activity.getClass().getSimpleName());
        MobclickAgent.onResume(activity);
    }

    public static void onPauseWithPage(Context activity) {
        MobclickAgent.onPageEnd(activity.getClass().getSimpleName());
        MobclickAgent.onPause(activity);
    }

    /**
     * Sends the bare event id with no attributes, unlike onEvent(Context, String), which attaches
     * the click time and user fields.
     */
    public static void trackEvent(Context context, String eventId) {
        MobclickAgent.onEvent(context, eventId);
    }

    /**
     * Builds two views of the same data: separate map entries (ClickTime, Company, UserName,
     * UserCell) and one readable summary under "param". The user fields are added only when
     * UserInfo exists and its cell passes StringUtil.isNotEmpty, so a logged-out user yields just
     * ClickTime and param.
     */
    public static void onEvent(Context context, String eventId) {
        UserInfo userInfo = UserInfo.getUserInfo(context);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ClickTime",
                DateTimeUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        StringBuffer param = new StringBuffer();
        param.append("触发时间 = " + DateTimeUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        if (userInfo != null && StringUtil.isNotEmpty(userInfo.cell)) {
            paramsMap.put("Company", userInfo.organization);
            paramsMap.put("UserName", userInfo.name);
            paramsMap.put("UserCell", userInfo.cell);
            param.append(", 公司名称 = " + userInfo.organization);
            param.append(", 用户名 = " + userInfo.name);
            param.append(", 用户手机 = " + userInfo.cell);
        }
        paramsMap.put("param", param.toString());
        onEvent(context, eventId, paramsMap);
    }

    /**
     * Argument order is (context, param, eventId), with param second, unlike trackEvent; the
     * caller's text is appended after the trigger summary, separated by ", ".
     */
    public static void onEvent(Context context, String param, String eventId) {
        UserInfo userInfo = UserInfo.getUserInfo(context);
        HashMap<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("ClickTime",
                DateTimeUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        StringBuffer triggerInfo = new StringBuffer();
        triggerInfo.append("触发时间 = " + DateTimeUtil.formatMillis(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"));
        if (userInfo != null && StringUtil.isNotEmpty(userInfo.cell)) {
            paramsMap.put("Company", userInfo.organization);
            paramsMap.put("UserName", userInfo.name);
            paramsMap.put("UserCell", userInfo.cell);
            triggerInfo.append(", 公司名称 = " + userInfo.organization);
            triggerInfo.append(", 用户名 = " + userInfo.name);
            triggerInfo.append(", 用户手机 = " + userInfo.cell);
        }
        // 超过256字节时从末尾逐段截掉逗号后的内容，最多三次
        String realParam = triggerInfo.toString() + ", " + param;
        // getBytes() uses the platform default charset, UTF-8 on Android, so each Chinese
        // character in the summary counts three bytes toward the 256 limit.
        if (realParam.getBytes().length >= 256) {
            // The cut keeps param up to and including its last comma, e.g. "a,b,c" becomes "a,b,";
            // a param with no comma gives lastIndexOf -1, so substring(0, 0) leaves it empty.
            String subParam = param.substring(0, param.lastIndexOf(",") + 1);
            realParam = triggerInfo.toString() + ", " + subParam;
            if (realParam.getBytes().length >= 256) {
                subParam = subParam.substring(0, subParam.lastIndexOf(",") + 1);
                realParam = triggerInfo.toString() + ", " + subParam;
                if (realParam.getBytes().length >= 256) {
                    subParam = subParam.substring(0, subParam.lastIndexOf(",") + 1);
                    realParam = triggerInfo.toString() + ", " + subParam;
                }
            }
        }
        paramsMap.put("param", realParam);
        onEvent(context, eventId, paramsMap);
    }

    /**
     * Every map-building overload ends here, and the map is handed to the SDK as built.
     */
    public static void onEvent(Context context, String eventId, HashMap<String, String> paramsMap) {
        MobclickAgent.onEvent(context, eventId, paramsMap);
    }

}

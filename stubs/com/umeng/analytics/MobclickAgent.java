// Stand-in for Umeng's MobclickAgent (an analytics service): every call is a no-op; nothing is
// recorded or sent. The one-letter members are the names AnalyticsUtil calls them by.
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void a(long millis) {
    }

    public static void a(Context context, EScenarioType type) {
    }

    public static void a(boolean catchUncaughtExceptions) {
    }

    public static void b(boolean debug) {
    }

    public static void a(String page) {
    }

    public static void b(String page) {
    }

    public static void c(String page) {
    }

    public static void a() {
    }

    public static void a(Context context) {
    }

    public static void b(Context context) {
    }

    public static void c(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
    }
}

/*
 * Both methods return a new, empty, mutable map on each call, so a caller can add tips without
 * touching another caller's map.
 */
package com.elrevex.enterprisehouse100.view.calendar;

import java.util.HashMap;

/**
 * The tip map a calendar screen is started with (CalendarSelectLauncher's "TipArray": date key to
 * the text shown under that date). The default configuration adds no tips.
 */
public class CalendarConfig {

    public static HashMap<String, String> defaultConfig() {
        return new HashMap<>();
    }

    public static HashMap<String, String> getDefaultConfig() {
        return defaultConfig();
    }
}

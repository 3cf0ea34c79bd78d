/*
 * Turns Chinese text into lower-case toneless pinyin with pinyin4j, one character at a time, and
 * reuses that single conversion as a search key and as a city code. The three wrappers only
 * delegate to toPinyin, so a search key and a city code for the same name are always equal. The
 * output format is one shared static object, configured once when the class loads and then only
 * read.
 */
package com.elrevex.enterprisehouse100.flight.city;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Spelling of names for search and city codes. A city's code is the full pinyin of its name, as
 * City(name, pinyin) and UnifiedBase(city_name, pinyin_full) hold it: "北京" gives "beijing".
 */
public class CityCodes {
    private static final HanyuPinyinOutputFormat FORMAT = new HanyuPinyinOutputFormat();

    static {
        FORMAT.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        FORMAT.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V spells ü as the letter v, so every Chinese character converts to plain ASCII
        // letters.
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Chinese character becomes its pinyin (lower case, no tone, the first reading of a
     * character with several); other characters stay as they are. null gives "".
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                // pinyin4j gives null for a character that is not Chinese, and the append below
                // then copies it unchanged; for example "北京A" gives "beijingA".
                readings = PinyinHelper.toHanyuPinyinStringArray(c, FORMAT);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                // the format above is a valid combination
            }
            sb.append(readings != null && readings.length > 0 ? readings[0] : String.valueOf(c));
        }
        return sb.toString();
    }

    public static String toSpellingKey(String text) {
        return toPinyin(text);
    }

    public static String getCode(String cityName) {
        return toPinyin(cityName);
    }

    public static String getCityCode(String cityName) {
        return getCode(cityName);
    }
}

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
        FORMAT.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /**
     * Each Chinese character becomes its pinyin (lower case, no tone); a character with several
     * readings takes the one pinyin4j's word list gives it in a listed word ("重庆" gives
     * "chongqing"), else its first; other characters stay as they are. null gives "".
     */
    public static String toPinyin(String text) {
        if (text == null) {
            return "";
        }
        try {
            return PinyinHelper.toHanYuPinyinString(text, FORMAT, "", true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            // the format above is a valid combination
            return text;
        }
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

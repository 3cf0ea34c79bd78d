/*
 * Static helpers for the flight screens. They shorten airport and airline names by stripping fixed
 * Chinese words, map certificate-type codes and carrier codes to Chinese display names, and test
 * whether a date string, moved forward by a number of years, compares to today in a given way. For
 * empty input the string helpers return "" and the date check returns false.
 */
package com.elrevex.enterprisehouse100.flight.inland.activity;

import android.text.TextUtils;

import com.elrevex.enterprisehouse100.unified.calendar.CalendarDate;
import com.elrevex.enterprisehouse100.util.StringUtil;

public class PlaneUtils {

    /**
     * 获取简短名称
     * @param name 输入的名称
     * @return 去除了"机场"、开头的"中国"以及"公司"后的名称
     */
    public static String cleanAirportName(String name){
        // Null is treated like empty, so callers get "" instead of null.
        if(TextUtils.isEmpty(name)){
            name = "";
        }else{
            if(name.contains("机场")){
                // replace removes every occurrence of 机场, wherever it appears, not just a trailing
                // one.
                name = name.replace("机场","");
            }
            if(name.startsWith("中国")){
                // Only a leading 中国 is dropped; substring(2) skips exactly its two characters.
                name = name.substring(2,name.length());
            }
            if(name.endsWith("公司")){
                // endsWith only gates the step, and replace then removes every 公司 in the string.
                name=name.replace("公司","");
            }
        }
        return name;
    }

    /**
     * 获取乘机人证件类型名称
     *
     * @return 返回证件类型
     */
    public static String certificateTypeName(String type) {
        String codeValue = "";
        if (TextUtils.isEmpty(type)) {
            return "";
        } else {
            // Only "NI" and "PP" get specific names; "ID" and any unknown code both give 其他.
            if ("NI".equals(type)) {
                codeValue = "身份证";
            } else if ("ID".equals(type)) {
                codeValue = "其他";
            } else if ("PP".equals(type)) {
                codeValue = "护照";
            } else {
                codeValue = "其他";
            }
        }
        return codeValue;
    }

    /**
     * 根据航司代码获取航空公司名称
     */
    public static String airlineName(String type) {

        // contains is used rather than equals, so a full flight number such as "MU5101" also
        // matches its carrier. Checks run top to bottom, the first hit wins, and an unmatched code
        // gives "".
        return TextUtils.isEmpty(type) ? "" :
                type.contains("KN") ? "联合航空" :
                type.contains("HU") ? "海南航空":
                type.contains("HO") ? "吉祥航空":
                type.contains("NS") ? "河北航空":
                type.contains("ZH") ? "深圳航空":
                type.contains("9C") ? "春秋航空":
                type.contains("KY") ? "昆明航空":
                type.contains("MU") ? "东方航空":
                type.contains("AQ") ? "九元航空":
                type.contains("G5") ? "华夏航空":
                type.contains("JR") ? "幸福航空":
                type.contains("Y8") ? "金鹏航空":
                type.contains("CA") ? "国际航空":
                type.contains("CZ") ? "南方航空":
                type.contains("3U") ? "四川航空":
                type.contains("MF") ? "厦门航空":
                type.contains("ZH") ? "深圳航空":
                type.contains("SC") ? "山东航空":
                type.contains("JD") ? "首都航空":
                type.contains("QW") ? "青岛航空":
                type.contains("PN") ? "西部航空":
                type.contains("GY") ? "多彩贵州航空":
                type.contains("GX") ? "北部湾航空":
                type.contains("GT") ? "桂林航空":
                type.contains("GJ") ? "长龙航空":
                type.contains("FU") ? "福州航空": "";
    }

    /**
     * 将日期加上指定年数后与当前日期比较
     */
    public static boolean isExpiredAfterYears(String time, int years) {
        boolean expired = false;
        if (!StringUtil.isEmpty(time)) {
            CalendarDate currentCalendar = new CalendarDate();
            // The parsed date is shifted in place by years before the comparison with today.
            CalendarDate expiredCalendar = CalendarDate.parseDate(time);
            expiredCalendar.setYear(expiredCalendar.getYear() + years);
            // expired is set only when CalendarDate.compare(current, shifted) returns 2; any other
            // result leaves it false.
            if (CalendarDate.compare(currentCalendar, expiredCalendar) == 2) {
                expired = true;
            }
        }
        return expired;
    }

}

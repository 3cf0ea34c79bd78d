/*
 * Static string helpers: emptiness tests that accept null and also treat the literal texts "null"
 * and "(null)" as empty, number formatting built on DecimalFormat, and fixed-position grouping of
 * card numbers.
 */
package com.elrevex.enterprisehouse100.util;

import java.text.DecimalFormat;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil{

     /**
      * The equals calls on constants never dereference value, so null only fails them; null, "",
      * "null" and "(null)" count as empty, but " " does not.
      */
     public static boolean isEmpty(String value) {
         return "".equals(value) || value == null || "null".equals(value) || "(null)".equals(value);
     }

     public static boolean isNotEmpty(String value) {
         return !"".equals(value) && value != null && !"null".equals(value) && !"(null)".equals(value);
     }

     /**
      * Like isNotEmpty, but also rejects any value that contains one of the four listed Chinese
      * words anywhere in the text.
      */
     public static boolean isValidValue(String value) {
         return !"".equals(value) && value != null && !"null".equals(value) && !"(null)".equals(value)
                 && !value.contains("不确定") && !value.contains("未知") && !value.contains("其他")
                 && !value.contains("其它");
     }
     
     public static boolean isEmptyOrDash(String value) {
         return "".equals(value) || value == null || "null".equals(value) || "(null)".equals(value) || "--".equals(value);
     }

    /**
     * Empty-like values compare equal to each other, so "" and "null" give true; otherwise the
     * result is a case-sensitive equals.
     */
    public static boolean equalsOrBothEmpty(String value1, String value2) {
        if (isEmpty(value1)) {
            return isEmpty(value2);
        } else {
            if (isEmpty(value2)) {
                return isEmpty(value1);
            } else {
                return value1.equals(value2);
            }
        }
    }

     public static boolean isChineseOnly(String zifu)
     {
         // matches() needs the whole string to match, so every character has to be in the range
         // 一 to 龥.
         Pattern p = Pattern.compile("[\u4e00-\u9fa5]+");
         // An empty string gives false because + needs at least one character; a null argument
         // makes matcher throw NullPointerException.
         Matcher m = p.matcher(zifu);
         return m.matches();//匹配是否全匹配了
     }

    /**
     * Builds "#" or "#." followed by decimal '#' marks. Decimal 2 gives "#.##", so 3.456 becomes
     * "3.46" and 3.4 stays "3.4" with no trailing zeros; decimal 0 gives "#", turning 3.6 into
     * "4". The separators follow the default locale.
     */
    public static String formatDecimal(double num, int decimal) {
        StringBuffer format = new StringBuffer();
        if (decimal <= 0)
            format.append("#");
        else
            format.append("#.");
        for (int i = 0; i < decimal; i++) {
            format.append("#");
        }
        DecimalFormat df = new DecimalFormat(format.toString());
        return df.format(num);
    }

    public static String formatNumber(String value, int decimal) {
        if (isEmpty(value))
            return "0";
        // Non-numeric text such as "abc" makes Double.valueOf throw NumberFormatException.
        return formatDecimal(Double.valueOf(value), decimal);
    }

    public static String formatTwoDecimals(double value) {
        return formatDecimal(value, 2);
    }

    public static String formatAmount(double value) { return formatTwoDecimals(value); }

    public static String formatTwoDecimalString(String value) {
        return formatNumber(value, 2);
    }

    /**
     * Inserts a space after the 3rd and 7th characters, so "ABCDEFGHIJ" becomes "ABC DEFG HIJ"; a
     * three-character input ends with a trailing space.
     */
    public static String formatCardNumber(String cardNumber) {
        if (isEmpty(cardNumber))
            return "";
        StringBuffer sb = new StringBuffer();
        char[] chars = cardNumber.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            sb.append(chars[i]);
            if (i == 2 || i == 6)
                sb.append(" ");
        }
        return sb.toString();
    }
}

/*
 * Regex checks for user input: email, mobile numbers, 15- or 18-character ID numbers, and Chinese
 * or English names. Helpers also pull the birth date and gender out of an ID number. Methods that
 * first check StringUtil.isEmpty return false on empty input; the others pass the argument
 * straight to a matcher.
 */
package com.elrevex.enterprisehouse100.util;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ValidateUtil {
    //验证邮箱
    public static boolean isValidEmail(String email) {
        // The local part allows letters, digits, _, - and dots; the domain needs at least one
        // dot-separated label after the first.
        String check = "^([a-zA-Z0-9_-]|[\\.])+@[a-zA-Z0-9_-]+(\\.[a-zA-Z0-9_-]+)+$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(email);
        boolean isMatched = matcher.matches();
        return isMatched;
    }

    //验证手机号码
    public static boolean isValidPhone(String phone) {
        // An optional prefix of 0, 86 or 17951 may come before an 11-digit number starting with 1.
        String check = "^(0|86|17951)?(1)[0-9]{10}$";
        Pattern regex = Pattern.compile(check);
        Matcher matcher = regex.matcher(phone);
        boolean isMatched = matcher.matches();
        return isMatched;
    }

    //验证身份证号码
    public static boolean isValidIdCardStrict(String idcard) {
        // Accepts only the 18-character form: 17 digits, then a digit or an uppercase X; the digit
        // groups are not checked further.
        String check = "^(\\d{6})(\\d{4})(\\d{2})(\\d{2})(\\d{3})([0-9]|X)$";
        Pattern pattern = Pattern.compile(check);
        Matcher matcher = pattern.matcher(idcard);
        return matcher.matches();
    }

    //判断字符是否为数字
    public static boolean isNumeric(String str){
        // matches needs the whole string to fit, so "" gives false and a null argument throws.
        Pattern pattern = Pattern.compile("\\d+");
        Matcher isNum = pattern.matcher(str);
        return isNum.matches();
    }

    // 判断字符是否为字母
    public static boolean isAlphabetic(String str){
        Pattern pattern = Pattern.compile("[a-zA-Z]+");
        Matcher isAlpha = pattern.matcher(str);
        return isAlpha.matches();
    }

    // 判断字符串是否全为特殊字符
    public static boolean containsSpecialChars(String str){
        // True only when every character comes from this punctuation set, so "@#" passes and "a@"
        // does not.
        Pattern pattern = Pattern.compile("[-`=\\\\\\[\\];',./~!@#$%^&*()_+|{}:\"<>?]+");
        Matcher isSChar = pattern.matcher(str);
        return isSChar.matches();
    }


    /**
     * 验证身份证号码
     */
    public static boolean isValidIdNumber(String idnumber) {
        if (StringUtil.isEmpty(idnumber)) {
            return false;
        }

        // 15位或18位

        String strPattern = "^(\\d{14}|\\d{17})(\\d|[xX])$";
        // Accepts 15 or 18 characters ending in a digit, x or X; only length and character shape
        // are checked.
        if (!Pattern.matches(strPattern, idnumber)) {
            return false;
        }

        return true;
    }

    /**
     * 从身份证上获取出生日期（根据身份证号）
     * <p/>
     * yyyy-MM-dd
     *
     * @return
     */
    public static String getBirthDateFromId(String idNumber) {
        if (isValidIdNumber(idNumber)) {
            // 18-character numbers hold yyyyMMdd at 6–13; 15-character numbers hold yyMMdd at 6–11, all in the 1900s.
            String birth = idNumber.length() == 15 ? "19" + idNumber.substring(6, 12) : idNumber.substring(6, 14);

            // The 8 digits are reformatted through DateTimeUtil's shared formatter, which returns
            // "" if they do not parse.
            return DateTimeUtil.convertDateFormat(birth, "yyyyMMdd", "yyyy-MM-dd");
        }

        return "";
    }

    /**
     * 从身份证上获取性别（根据身份证号）
     * <p/>
     * 1,男
     * 0,女
     * -1,身份证号有误
     *
     * @return
     */
    public static int getGenderFromId(String idNumber) {
        if (isValidIdNumber(idNumber)) {
            // The gender digit is at index 16 in 18-character numbers and at index 14 in 15-character numbers.
            // Character codes for digits have the same parity as the digit.
            char gender = idNumber.toCharArray()[idNumber.length() == 15 ? 14 : 16];
            // 是第十七位奇数，表示男
            if (gender % 2 == 1) {
                return 1;
            }
            return 0;
        }

        return -1;
    }

    /**
     * 验证手机号合法性
     *
     * @param mobiles
     * @return
     */
    public static boolean isValidMobile(String mobiles) {
        if (StringUtil.isEmpty(mobiles)) {
            return false;
        }

        // Unlike isValidPhone, no prefix is allowed: exactly a 1 followed by 10 digits.
        String strPattern = "^1\\d{10}$";
        return mobiles.matches(strPattern);
    }

    /**
     * 验证中文姓名合法性
     *
     * @param chinese
     * @return
     */
    public static boolean isValidChineseName(String chinese) {
        if (StringUtil.isEmpty(chinese)) {
            return false;
        }

        // Accepts 2 to 10 characters from the common CJK range, plus '.' and the middle dot '·'.
        String strPattern = "^[\\u4e00-\\u9fa5\\.\\·]{2,10}$";
        return chinese.matches(strPattern);
    }

    /**
     * 验证英文姓名合法性
     *
     * @param english
     * @return
     */
    public static boolean isValidEnglishName(String english) {
        if (StringUtil.isEmpty(english)) {
            return false;
        }

        // Spaces are not allowed, so names with several words fail.
        String strPattern = "^[a-zA-Z]{2,30}$";
        return english.matches(strPattern);

    }

    /**
     * 验证是否为2到10个汉字，不允许有英文字母和键盘其他特殊符号
     *
     * @param chinese
     * @return
     */
    public static boolean isChineseOnly(String chinese) {
        if (StringUtil.isEmpty(chinese)) {
            return false;
        }

        // Same as isValidChineseName but without the two dot characters.
        String strPattern = "^[\\u4e00-\\u9fa5]{2,10}$";
        return chinese.matches(strPattern);
    }
}

/*
 * Hashes a string with MD5 and returns the 16-byte digest as 32 lowercase hex characters,
 * alongside a public, mutable signKey string.
 */
package com.elrevex.enterprisehouse100.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 加密
 */
public class Md5Util {

    // 签名密钥
    public static String signKey = "YOUR_SIGN_KEY";

    /**
     * md5 编码
     *
     * @param des
     * @return
     */
    public static String md5(String des) {

        // Empty input returns an empty string instead of a hash.
        if (StringUtil.isEmpty(des)) {
            return "";
        }

        // getBytes uses the platform default charset, so the digest of non-ASCII text depends on
        // that charset.
        try {
            // 1，拿到一个MD5转换器（如果想要SHA1参数换成”SHA1”）
            MessageDigest messageDigest = MessageDigest.getInstance("MD5");
            // 2，输入的字符串转换成字节数组
            messageDigest.update(des.getBytes());
            // 3，转换并返回结果，也是字节数组，包含16个元素
            byte[] byteArray = messageDigest.digest();
            // 4,字符数组转换成字符串返回
            StringBuffer md5StrBuff = new StringBuffer();
            for (int i = 0; i < byteArray.length; i++) {
                // toHexString drops leading zeros, so bytes below 0x10 get a leading "0" to keep
                // two characters each; 0xFF & widens the signed byte to 0–255.
                if (Integer.toHexString(0xFF & byteArray[i]).length() == 1) {
                    md5StrBuff.append("0").append(
                            Integer.toHexString(0xFF & byteArray[i]));
                } else {
                    md5StrBuff.append(Integer.toHexString(0xFF & byteArray[i]));
                }
            }

            return md5StrBuff.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return "";
        }
    }
}

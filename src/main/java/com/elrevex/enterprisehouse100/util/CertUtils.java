/*
 * Every public method funnels into the private encrypt/decrypt pair, and they differ only in the
 * key seed: the package name for the inner layer, Md5Util.signKey for the outer. cipher turns the
 * seed into an AES key and sets up CBC with the given IV. encrypt puts a fresh IV in front of the
 * ciphertext, and decrypt splits it off again. Decryption never throws: empty, malformed or
 * foreign input all come back as an empty string.
 */
package com.elrevex.enterprisehouse100.util;

import android.content.Context;
import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * The cipher of 12306 credentials (account, password, certificate numbers). They travel in two
 * layers: the inner one keyed to this app (encrypt(Context, String)), the outer one keyed with the
 * sign key (encrypt(String)); so a value is sent as encrypt(encrypt(context, text)) and read back
 * as decrypt(context, decrypt(value)). Each layer is AES with a random IV, in Base64.
 */
public class CertUtils {

    public static String encrypt(Context context, String text) {
        return encrypt(context.getPackageName(), text);
    }

    public static String encrypt(String text) {
        return encrypt(Md5Util.signKey, text);
    }

    /**
     * "" when the value is empty or was not made by the same layer.
     */
    public static String decrypt(Context context, String value) {
        return decrypt(context.getPackageName(), value);
    }

    public static String decrypt(String value) {
        return decrypt(Md5Util.signKey, value);
    }

    /**
     * Opens the outer layer of a certificate number, as decrypt(String) does.
     */
    public static String convertCertNo(String value) {
        return decrypt(value);
    }

    /**
     * The certificate number (inner layer opened) for showing: all but its first and last four
     * characters masked, e.g. "1101**********1234".
     */
    public static String getDisplayCertNo(Context context, String value) {
        String certNo = decrypt(context, value);
        // Values of up to eight characters are returned unmasked, and this also passes through the
        // empty string of a failed decrypt.
        if (certNo.length() <= 8) {
            return certNo;
        }
        char[] masked = new char[certNo.length() - 8];
        Arrays.fill(masked, '*');
        return certNo.substring(0, 4) + new String(masked) + certNo.substring(certNo.length() - 4);
    }

    private static String encrypt(String keySeed, String text) {
        if (StringUtil.isEmpty(text)) {
            return "";
        }
        try {
            byte[] iv = new byte[16];
            // A random IV per call makes the same text encrypt to a different value each time, so
            // stored values can't be compared for equality.
            new SecureRandom().nextBytes(iv);
            byte[] data = cipher(Cipher.ENCRYPT_MODE, keySeed, iv).doFinal(text.getBytes(StandardCharsets.UTF_8));
            byte[] out = Arrays.copyOf(iv, iv.length + data.length);
            System.arraycopy(data, 0, out, iv.length, data.length);
            // The layout is 16 IV bytes followed by the ciphertext. An 18-byte text pads to 32
            // bytes, giving 48 bytes in all and 64 Base64 characters.
            return Base64.encodeToString(out, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String decrypt(String keySeed, String value) {
        if (StringUtil.isEmpty(value)) {
            return "";
        }
        try {
            byte[] in = Base64.decode(value, Base64.NO_WRAP);
            // Sixteen bytes or fewer leave no room for any ciphertext after the IV.
            if (in.length <= 16) {
                return "";
            }
            byte[] data = cipher(Cipher.DECRYPT_MODE, keySeed, Arrays.copyOf(in, 16)).doFinal(in, 16, in.length - 16);
            return new String(data, StandardCharsets.UTF_8);
        } catch (GeneralSecurityException | IllegalArgumentException e) {
            return "";
        }
    }

    private static Cipher cipher(int mode, String keySeed, byte[] iv) throws GeneralSecurityException {
        // MD5 yields 16 bytes, so the key is AES-128.
        byte[] key = MessageDigest.getInstance("MD5").digest(keySeed.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
    }
}

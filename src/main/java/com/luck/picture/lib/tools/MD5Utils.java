/*
 * Builds hex MD5 digests of strings, either directly or as a 30-character key from a string plus a
 * width and height. getMD5Value composes the input, hashes it through getStringMD5 and trims the
 * result; byte2String is a separate uppercase hex encoder for raw bytes.
 */
package com.luck.picture.lib.tools;

import android.text.TextUtils;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class MD5Utils {

    /**
     * 由一个字符串和宽高产生其对应的唯一标识 MD5 值
     *
     * @param key    Key
     * @param width  Width
     * @param height Height
     * @return value
     */
    public static String getMD5Value(String key, int width, int height) {
        if (key == null) {
            return null;
        }
        // Appending the size makes one key hash differently per size, e.g. key "a" at 100 by 200
        // hashes "a_100x200".
        key = key + "_" + width + "x" + height;
        try {
            String md5 = getStringMD5(key);
            // A null digest skips trimming and is returned as null.
            if (!TextUtils.isEmpty(md5)) {
                int maxLength = 30;
                // getStringMD5 yields 32 digits, so keeping the last 30 drops the first two.
                if (md5.length() > maxLength) {
                    md5 = md5.substring(md5.length() - maxLength);
                }
            }
            return md5;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 二进制转十六进制字符串
     */
    private static String byte2String(byte[] b) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; b != null && i < b.length; i++) {
            // Masking with 0xFF maps negative bytes into 0 to 255, and a single digit gets a
            // leading zero so each byte takes two characters, e.g. 0x0A becomes "0A".
            String hex = Integer.toHexString(b[i] & 0xFF);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString().toUpperCase(Locale.CHINA);
    }

    public static String getStringMD5(String keyName) {
        String string = null;
        try {
            MessageDigest algorithm = MessageDigest.getInstance("MD5");
            // keyName must be non-null, as getMD5Value checks first; getBytes() uses the platform
            // default charset.
            byte[] md5 = algorithm.digest(keyName.getBytes());
            // Signum 1 makes BigInteger read the digest as positive, and %032x restores leading
            // zeros it would drop, giving 32 lowercase digits.
            string = String.format("%032x", new BigInteger(1, md5));
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return string;
    }
}

/*
 * Checks MD5Utils string digests against an MD5 computed here with MessageDigest. Also checks the
 * key-plus-size form, which drops the first two hex digits, and a null key.
 */
package com.luck.picture.lib.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.security.MessageDigest;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MD5UtilsTest {

    /**
     * Builds lowercase hex from the UTF-8 bytes, always two digits per byte. For example, byte
     * 0x0c gives "0c", so leading zeros survive.
     */
    private static String md5Hex(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))) {
            // The high nibble comes first, then the low one. The mask removes the sign bits that
            // the shift keeps for negative bytes.
            hex.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return hex.toString();
    }

    @Test
    public void digestsMatchAnIndependentMd5() throws Exception {
        assertEquals(md5Hex("picture.jpg"), MD5Utils.getStringMD5("picture.jpg"));
        // "a" digests to 0cc175b9...: the leading zero must stay
        assertEquals("0cc175b9c0f1b6a831c399e269772661", MD5Utils.getStringMD5("a"));
        // key_WxH, then the last 30 hex digits
        assertEquals(md5Hex("http://x/p.png_120x80").substring(2), MD5Utils.getMD5Value("http://x/p.png", 120, 80));
        // A null key yields null, not a digest.
        assertNull(MD5Utils.getMD5Value(null, 1, 1));
    }
}

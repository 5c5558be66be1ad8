/*
 * Returns the MD5 digest of text's bytes, in the platform default charset, as 32 lowercase hex
 * digits. It returns an empty string if MD5 is unavailable. text must not be null.
 */
package com.velrania.gfPay.image;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5Utils {
    public static String md5(String text) {
        String md5Value = "";
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            byte[] result = md.digest();
            StringBuffer buffer = new StringBuffer("");
            for (int i = 0; i < result.length; i++) {
                int b = result[i];

                // Java bytes are signed, so -128..-1 map to 128..255; for example, -1 becomes 255,
                // which gives "ff".
                if (b < 0)
                    b += 256;
                if (b < 16)// 小于16要补零
                    buffer.append("0");

                // After the zero padding above, 10 gives "0a", so every byte takes exactly two
                // digits.
                buffer.append(Integer.toHexString(b));
            }

            md5Value = buffer.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return md5Value;
    }
}

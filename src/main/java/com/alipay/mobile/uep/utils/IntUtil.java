package com.alipay.mobile.uep.utils;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class IntUtil {
    private static final char[] DIGITS =
            "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ+/".toCharArray();

    /**
     * Writes the value in base 64, six bits per digit, most significant first. A negative value is
     * taken as its unsigned 64-bit form, so every value gives its own string.
     */
    public static String c10to64(long value) {
        char[] buf = new char[11];
        int pos = buf.length;
        do {
            buf[--pos] = DIGITS[(int) (value & 63)];
            value >>>= 6;
        } while (value != 0);
        return new String(buf, pos, buf.length - pos);
    }
}

/*
 * Static comparison predicates for numbers, objects and strings, including membership tests over
 * varargs lists.
 */
package com.alipay.mobile.uep.dataset.udf;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class LogicUDF {

    public static boolean greaterThan(double num1, double num2) {
        return num1 > num2;
    }

    public static boolean lessThan(double num1, double num2) {
        return num1 < num2;
    }

    public static boolean equal(Object v1, Object v2) {
        // Two nulls are equal; a null against a non-null is not.
        if (v1 == null) {
            return v2 == null;
        }
        // Relies on v1's equals, so an Integer 1 and a Long 1 are not equal.
        return v1.equals(v2);
    }

    public static boolean contain(String v1, String v2) {
        // Both null and "" for v1 give false, even when v2 is empty.
        if (TextUtils.isEmpty(v1)) {
            return false;
        }
        return v1.contains(v2);
    }

    /**
     * Exact, case-sensitive match; a null or empty candidate list yields false, and a null
     * candidate never matches.
     */
    public static boolean in(String v1, String... in) {
        if (in == null || in.length == 0) {
            return false;
        }

        for (String tmp : in) {
            if (tmp != null && tmp.equals(v1)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same contract as the String overload, using primitive equality.
     */
    public static boolean in(int v1, int... in) {
        if (in == null || in.length == 0) {
            return false;
        }

        for (int tmp : in) {
            if (v1 == tmp) {
                return true;
            }
        }
        return false;
    }

    public static boolean in(double v1, double... in) {
        if (in == null || in.length == 0) {
            return false;
        }

        for (double tmp : in) {
            // Exact == comparison: NaN never matches, and 0.1 + 0.2 does not match 0.3.
            if (v1 == tmp) {
                return true;
            }
        }
        return false;
    }
}

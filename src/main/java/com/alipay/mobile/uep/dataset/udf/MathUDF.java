/*
 * Static double arithmetic used as UDFs; each method takes two doubles, returns one and keeps no
 * state.
 */
package com.alipay.mobile.uep.dataset.udf;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MathUDF {

    /**
     * Integer inputs come back as doubles, so add(2, 3) gives 5.0.
     */
    public static double add(double num1, double num2) {
        return num1 + num2;
    }

    public static double minus(double num1, double num2) {
        return num1 - num2;
    }

    public static double multiply(double num1, double num2) {
        return num1 * num2;
    }

    /**
     * Uses Math.pow, so pow(2, 3) gives 8.0, and a negative base with a fractional exponent gives
     * NaN.
     */
    public static double pow(double num1, double num2) {
        return Math.pow(num1, num2);
    }

    /**
     * Division by zero gives Infinity or NaN.
     */
    public static double divide(double num1, double num2) {
        return num1 / num2;
    }
}

/*
 * A function that formats a stream value as a string.
 */
package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface PrintFunction<T> extends Function {
    String format(T value);
}

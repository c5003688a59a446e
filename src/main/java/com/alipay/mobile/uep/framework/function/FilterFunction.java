package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface FilterFunction<T> extends Function {
    /**
     * True keeps the value, false drops it.
     */
    boolean filter(T value);
}

package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface MapFunction<IN, OUT> extends Function {
    /**
     * A null result is dropped by the operator.
     */
    OUT map(IN value);
}

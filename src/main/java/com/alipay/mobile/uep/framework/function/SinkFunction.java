package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.sink.Sinkable;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface SinkFunction<IN> extends Function {
    /**
     * A null result means nothing is emitted for this value.
     */
    Sinkable sink(IN value);
}

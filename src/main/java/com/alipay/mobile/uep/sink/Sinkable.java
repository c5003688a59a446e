package com.alipay.mobile.uep.sink;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * An output that knows how to deliver itself.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface Sinkable {
    void sink();
}

package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * Picks the key of an element; elements with equal keys share keyed state.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface KeySelector<KEY, IN> extends Function {
    KEY getKey(IN value);
}

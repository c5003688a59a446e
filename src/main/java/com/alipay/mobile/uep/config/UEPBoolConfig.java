package com.alipay.mobile.uep.config;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * Bool switches kept in the config service: "yes" is on.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface UEPBoolConfig {

    boolean queryBoolConfig(String key, boolean defaultValue);

    boolean queryBoolConfig(String key, boolean defaultValue, boolean observeChange);
}

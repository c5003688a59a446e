package com.alipay.mobile.uep.config;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPageEvent;

/**
 * Torch rules: IPV pages (uep_ipv_page_config), app id blacklist (ipv_appid_black_list) and the
 * default path step (torch_gpath_step).
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface UEPTorchConfig {

    boolean isIPVPage(UEPPageEvent pageEvent);

    boolean isInAppIdBlacklist(String appId);

    int getTorchGPathStep();
}

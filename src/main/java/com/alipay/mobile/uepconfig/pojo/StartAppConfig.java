/*
 * Decides whether start-app events are tracked for an app: tracking needs enable set to "yes" in
 * any letter case, and the app must be absent from ignoreList, where a null list ignores none.
 */
package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPConfig;

import java.util.List;

@UEPConfig.Key("uep_startapp_event_config")
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class StartAppConfig implements UEPConfig.Value {
    public String enable = "yes";
    public List<String> ignoreList;

    public boolean isStartAppTrackEnable(String appId) {
        return "yes".equalsIgnoreCase(enable) && (ignoreList == null || !ignoreList.contains(appId));
    }
}

/*
 * After a mini app loads, and only when UEP runs in combine mode, this decides from
 * CombineModeConfig whether to set the start param "uepCombineMode" to true. defaultValue applies
 * to every app id not in exceptApps, and listed apps get the opposite. If no config is found,
 * every app gets the flag. Any exception is logged as a warning instead of reaching the load
 * callback.
 */
package com.alipay.mobile.uep.jsapi;

import com.alibaba.ariver.app.api.App;
import com.alibaba.ariver.app.api.AppLoadResult;
import com.alibaba.ariver.app.api.point.app.AppOnLoadResultPoint;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uepconfig.pojo.CombineModeConfig;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPAppExtension implements AppOnLoadResultPoint {

    @Override
    public void onLoadResult(App app, AppLoadResult result) {
        try {
            String appId = app.getAppId();
            if (UEP.isCombineMode()) {
                CombineModeConfig combineModeConfig = UEP.getConfig().get(CombineModeConfig.class);
                if (combineModeConfig != null) {
                    // This is "listed XOR defaultValue". With defaultValue true and exceptApps
                    // {"A"}, app "B" is flagged and "A" is not; with defaultValue false it is the
                    // other way round.
                    if (
                            (!combineModeConfig.exceptApps.contains(appId) && combineModeConfig.defaultValue) ||
                                    (combineModeConfig.exceptApps.contains(appId) && !combineModeConfig.defaultValue)
                            ) {
                        LoggerFactory.getTraceLogger().debug("UEPAppExtension", "onLoadResult, appId = " + app.getAppId() + ", appType = " + app.getAppType());
                        app.getStartParams().putBoolean("uepCombineMode", true);
                    }
                } else {
                    LoggerFactory.getTraceLogger().debug("UEPAppExtension", "onLoadResult, appId = " + app.getAppId() + ", appType = " + app.getAppType());
                    app.getStartParams().putBoolean("uepCombineMode", true);
                }
            }
        } catch (Throwable throwable) {
            LoggerFactory.getTraceLogger().warn("UEPAppExtension", throwable);
        }
    }

    @Override
    public void onInitialized() {

    }

    @Override
    public void onFinalized() {

    }
}

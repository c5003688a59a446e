package com.alipay.mobile.uepconfig.pojo;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.config.UEPConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Which apps get the combine-mode start flag: defaultValue for every app, the opposite for the
 * apps in exceptApps.
 */
@UEPConfig.Key("uep_combine_mode_config")
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class CombineModeConfig implements UEPConfig.Value {
    public boolean defaultValue = true;
    public List<String> exceptApps = new ArrayList<>();

    public CombineModeConfig() {
    }
}

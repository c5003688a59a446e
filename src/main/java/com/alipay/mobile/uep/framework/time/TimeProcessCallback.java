package com.alipay.mobile.uep.framework.time;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface TimeProcessCallback {
    /**
     * @param timestamp the scheduled time on the process clock
     */
    void onProcessingTime(long timestamp);
}

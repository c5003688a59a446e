/*
 * Process-time clock plus one-shot timers; each callback receives its scheduled time through
 * TimeProcessCallback.onProcessingTime.
 */
package com.alipay.mobile.uep.framework.time;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface TimeService {
    /**
     * Calls back once, delayMs milliseconds from now.
     */
    void registerTimer(long delayMs, TimeProcessCallback callback);

    long currentProcessTime();
}

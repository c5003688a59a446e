/*
 * Names two time modes and parses one from a string.
 */
package com.alipay.mobile.uep.framework.time;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public enum TimeCharacteristic {
    EventTime,
    ProcessingTime;

    /**
     * Only the exact string EventTime maps to EventTime, and any other string falls back to
     * ProcessingTime. A null string makes the switch throw NullPointerException.
     */
    public static TimeCharacteristic from(String str) {
        TimeCharacteristic tc;
        switch (str) {
            case "EventTime":
                tc = EventTime;
                break;
            default:
                tc = ProcessingTime;
        }
        return tc;
    }
}

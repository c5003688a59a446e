package com.alipay.mobile.appvisit;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.dataset.annotation.Dimension;
import com.alipay.mobile.uep.framework.dataset.annotation.Measure;

/**
 * One data set point of AppVisitJob: visits (b) of an app (a), summed per app and day.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class AppVisitRecord {
    /**
     * app id
     */
    @Dimension
    public String a;
    /**
     * visit count
     */
    @Measure(Measure.Type.Sum)
    public int b;

    public AppVisitRecord() {
    }
}

/*
 * Runtime annotation on a record type that picks its time bucket, by hour or by day.
 */
package com.alipay.mobile.uep.framework.dataset.annotation;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The time bucket records are kept in.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface Partition {
    /**
     * Without an explicit value, records fall into day buckets.
     */
    Period value() default Period.Day;

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    enum Period {
        Hour,
        Day
    }
}

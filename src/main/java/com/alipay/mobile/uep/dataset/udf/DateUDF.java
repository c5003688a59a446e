/*
 * Static helpers that extract calendar fields from a millisecond timestamp, all in the device's
 * default time zone.
 */
package com.alipay.mobile.uep.dataset.udf;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.Calendar;
import java.util.Date;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DateUDF {

    /**
     * Input timstamp in ms
     */
    public static int toHour(long timestamp) {
        Date date = new Date(timestamp);
        // Local hour from 0 to 23.
        return date.getHours();
    }

    /**
     * Input timstamp in ms
     */
    public static int toMonth(long timestamp) {
        Date date = new Date(timestamp);
        // Months are 0-based here, January being 0 and December 11, unlike the 1-based day fields
        // below.
        return date.getMonth();
    }

    /**
     * Input timstamp in ms
     * @return 1~7
     */
    public static int dayOfWeek(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Calendar.SUNDAY is 1 and SATURDAY is 7.
        return calendar.get(Calendar.DAY_OF_WEEK);
    }

    /**
     *  Input timstamp in ms
     */
    public static int dayOfMonth(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     *  Input timstamp in ms
     */
    public static int weekOfYear(long timestamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timestamp);
        // Week numbering follows the default locale's first day of week and minimal days in the
        // first week, so one timestamp can give different weeks on different devices.
        return calendar.get(Calendar.WEEK_OF_YEAR);
    }
}

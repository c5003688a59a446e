// Stand-in for the host time-series store's query result (outside code that no registry serves): whether the query ran, and the points found by timestamp key in query order.
package com.alipay.mobile.aptsdb;

import java.util.LinkedHashMap;

public class APTSDBRecordComplete<T> {
    private final boolean ok;
    private final LinkedHashMap<String, T> values;
    private final Throwable error;

    APTSDBRecordComplete(boolean ok, LinkedHashMap<String, T> values, Throwable error) {
        this.ok = ok;
        this.values = values;
        this.error = error;
    }

    public boolean isOK() {
        return ok;
    }

    public LinkedHashMap<String, T> getValues() {
        return values;
    }

    /** Why the query failed, when isOK is false. */
    public Throwable getError() {
        return error;
    }
}

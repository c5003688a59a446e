// Stand-in for the host time-series store's query options (outside code that no registry serves): a time range in ms (0 or less: open), order, a count limit (0 or less: none) and a filter that returns true to leave a point out.
package com.alipay.mobile.aptsdb;

public class APTSDBFilter {
    public long beginTime;
    public long endTime;
    public int limit;
    public boolean ascend = true;
    public CustomFilter customFilter;

    public interface CustomFilter<T> {
        /** timestamp is the point's key: its append time in nanoseconds, as decimal text. True leaves the point out. */
        boolean filter(String timestamp, T value);
    }
}

// Stand-in for the host time-series store's access handle (outside code that no registry serves): appends Sliceable points to its store and answers filtered time-range queries, reading points back through the class's SLICE_CREATOR.
package com.alipay.mobile.aptsdb;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class APTSDBProxy<T> {
    private final APTSDBFactory.Store store;
    private final Class<T> clazz;

    APTSDBProxy(APTSDBFactory.Store store, Class<T> clazz) {
        this.store = store;
        this.clazz = clazz;
    }

    /** Stores the point serialized, keyed by the append time. The point must be Sliceable. */
    public void appendPoint(T point) {
        Slice slice = new Slice();
        ((Sliceable) point).writeToSlice(slice);
        store.append(slice.toByteArray());
    }

    /**
     * Points in [beginTime, endTime] (ms; 0 or less leaves that end open), oldest or newest first
     * as filter.ascend says, without those the custom filter leaves out, at most filter.limit.
     */
    @SuppressWarnings("unchecked")
    public APTSDBRecordComplete<T> queryRecordsViaOptions(APTSDBFilter filter) {
        LinkedHashMap<String, T> values = new LinkedHashMap<>();
        try {
            Sliceable.Creator<?> creator = (Sliceable.Creator<?>) clazz.getField("SLICE_CREATOR").get(null);
            long end = toNanos(filter.endTime, Long.MAX_VALUE);
            // The end millisecond is included whole.
            end = end == Long.MAX_VALUE ? end : end + TimeUnit.MILLISECONDS.toNanos(1) - 1;
            List<Map.Entry<Long, byte[]>> points = store.range(toNanos(filter.beginTime, Long.MIN_VALUE), end, filter.ascend);
            for (Map.Entry<Long, byte[]> point : points) {
                if (filter.limit > 0 && values.size() >= filter.limit) {
                    break;
                }
                String timestamp = String.valueOf(point.getKey());
                T value = clazz.cast(creator.createFromSlice(new Slice(point.getValue())));
                if (filter.customFilter == null || !filter.customFilter.filter(timestamp, value)) {
                    values.put(timestamp, value);
                }
            }
        } catch (Throwable t) {
            return new APTSDBRecordComplete<>(false, new LinkedHashMap<String, T>(), t);
        }
        return new APTSDBRecordComplete<>(true, values, null);
    }

    /** ms to ns; 0 or less, or too large for ns, gives open. */
    private static long toNanos(long ms, long open) {
        return ms <= 0 || ms >= Long.MAX_VALUE / 1_000_000L ? open : TimeUnit.MILLISECONDS.toNanos(ms);
    }
}

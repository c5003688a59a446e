// Stand-in for the host time-series store's point interface (outside code that no registry serves): a point writes itself to a Slice, and its class's static SLICE_CREATOR reads it back.
package com.alipay.mobile.aptsdb;

public interface Sliceable {
    void writeToSlice(Slice slice);

    /** The type of a point class's public static SLICE_CREATOR field. */
    interface Creator<T> {
        Object createFromSlice(Slice slice);
    }
}

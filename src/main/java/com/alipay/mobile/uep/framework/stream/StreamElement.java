/*
 * Wraps a value with a timestamp and orders elements by that timestamp. Ties are broken by a
 * creation sequence, so elements with equal timestamps keep their creation order.
 */
package com.alipay.mobile.uep.framework.stream;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * 流处理的数据元素
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class StreamElement<T> implements Comparable<StreamElement> {
    private static long sequenceCounter = 0L;

    /**
     * The next number from a static counter shared by all instances, so later-created elements get
     * larger numbers.
     */
    private long sequence = sequenceCounter ++;

    private T element;
    private long timestamp;

    /**
     * The one-argument constructor leaves timestamp at 0.
     */
    public StreamElement(T element, long timestamp) {
        this(element);
        this.timestamp = timestamp;
    }

    public StreamElement(T element) {
        this.element = element;
    }

    /**
     * Mutates and returns this same object through an unchecked cast, so the sequence and
     * timestamp carry over to the new value.
     */
    public <X> StreamElement<X> replace(X element){
        this.element = (T) element;
        return (StreamElement<X>) this;
    }

    public T getElement() {
        return element;
    }

    public long getTimestamp() {
        return timestamp;
    }

    @Override
    public int compareTo(StreamElement o) {
        int result = Long.valueOf(getTimestamp()).compareTo(o.getTimestamp());
        if(result == 0){
            result = Long.valueOf(sequence).compareTo(o.sequence);
        }
        return result;
    }
}

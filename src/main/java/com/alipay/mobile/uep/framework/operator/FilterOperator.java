/*
 * Passes each incoming element downstream unchanged when the filter function accepts its payload,
 * and drops it otherwise.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.FilterFunction;
import com.alipay.mobile.uep.framework.stream.StreamElement;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class FilterOperator<T> extends Operator<T, T> {

    private FilterFunction<T> filterFunction;

    public FilterOperator(FilterFunction filterFunction) {
        this.filterFunction = filterFunction;
    }

    @Override
    public void processElement(StreamElement<T> element) {
        // Forwards the original StreamElement object instead of rewrapping the payload, so the
        // element reaches downstream as received.
        if (filterFunction.filter(element.getElement())) {
            collect(element);
        }
    }
}

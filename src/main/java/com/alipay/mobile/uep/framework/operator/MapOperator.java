/*
 * Transforms each element's payload with the map function and forwards the non-null results
 * downstream.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.MapFunction;
import com.alipay.mobile.uep.framework.stream.StreamElement;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MapOperator<IN, OUT> extends Operator<IN, OUT> {

    private MapFunction<IN, OUT> mapFunction;

    public MapOperator(MapFunction<IN, OUT> mapFunction) {
        this.mapFunction = mapFunction;
    }

    @Override
    public void processElement(StreamElement<IN> element) {
        OUT map = mapFunction.map(element.getElement());
        // A null result drops the element; a non-null one goes through collect(OUT), which wraps
        // it in a new StreamElement for each downstream operator.
        if (map != null) {
            collect(map);
        }
    }
}

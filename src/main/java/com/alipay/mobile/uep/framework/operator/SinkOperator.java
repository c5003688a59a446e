/*
 * Turns each element into a Sinkable with the sink function and hands non-null results to the
 * runtime context; nothing is collected downstream.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.SinkFunction;
import com.alipay.mobile.uep.framework.stream.StreamElement;
import com.alipay.mobile.uep.sink.Sinkable;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class SinkOperator<IN> extends Operator<IN, Sinkable> {

    private SinkFunction<IN> sinkFunction;
    private RuntimeContext runtimeCtx;

    public SinkOperator(SinkFunction sinkFunction) {
        this.sinkFunction = sinkFunction;
    }

    @Override
    public void processElement(StreamElement<IN> element) {
        Sinkable sinkable = sinkFunction.sink(element.getElement());
        if (sinkable != null) {
            // runtimeCtx is set only in open, so elements must not arrive before open has run.
            runtimeCtx.sink(sinkable);
        }
    }

    @Override
    public void open(RuntimeContext runtimeCtx) {
        super.open(runtimeCtx);
        // Assigned after super.open, which opens any downstream operators first.
        this.runtimeCtx = runtimeCtx;
    }
}

/*
 * The entry stream of a job's pipeline, wrapping a single SourceOperator. It forwards elements,
 * watermarks, snapshot, open and close calls to that operator. Every call checks for a null
 * operator and does nothing when it is absent, so callers never have to check first.
 */
package com.alipay.mobile.uepbiz.framework;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.operator.RuntimeContext;
import com.alipay.mobile.uep.framework.operator.SourceOperator;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.stream.StreamElement;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class SourceStream<OUT> extends DataStream<OUT> {
    public SourceStream(SourceOperator<OUT> operator) {
        super(true, operator, 1);
    }

    public final void emitElement(StreamElement<OUT> element) {
        if (operator != null) {
            operator.processElement(element);
        }
    }

    public final void emitWatermark(long timestamp) {
        if (operator != null) {
            operator.processWatermark(timestamp);
        }
    }

    public final void takeSnapshot() {
        if (operator != null) {
            operator.snapshotState();
        }
    }

    public final void openOperator(RuntimeContext runtimeContext) {
        if (operator != null) {
            operator.open(runtimeContext);
        }
    }

    public final void closeOperator() {
        if (operator != null) {
            operator.close();
        }
    }

}

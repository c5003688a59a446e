/*
 * Logs each element to the trace logger under the given tag, using the print function's format
 * when one is set and the payload's toString otherwise.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.PrintFunction;
import com.alipay.mobile.uep.framework.stream.StreamElement;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class PrintOperator<T> extends Operator<T, T> {

    private String tag;
    private PrintFunction printFunction;

    public PrintOperator(String tag, PrintFunction printFunction) {
        this.tag = tag;
        this.printFunction = printFunction;
    }

    @Override
    public void processElement(StreamElement<T> element) {
        String str = printFunction != null ? printFunction.format(element.getElement()) : element.getElement().toString();
        // Nothing is collected, so operators added downstream of this one receive no elements.
        LoggerFactory.getTraceLogger().print(tag, str);
    }
}

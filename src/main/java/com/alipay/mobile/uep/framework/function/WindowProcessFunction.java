/*
 * Base class for a function on windowed elements: like ProcessFunction it has empty open and close
 * hooks and an abstract processElement, but its Context is keyed by the window type W.
 */
package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.window.Window;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class WindowProcessFunction<IN, OUT, W extends Window> implements RichFunction {

    @Override
    public void open(RichFunction.Context context) {
    }

    @Override
    public void close() {
    }

    /**
     * Unlike KeyedProcessFunction, there is no open(Context) hand-on here, so
     * open(RichFunction.Context) is the only open hook.
     */
    public abstract void processElement(IN value, Collector<OUT> out);

    /**
     * The window is the key of a windowed context.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public interface Context<W> extends KeyedProcessFunction.Context<W> {
        W currentWindow();
    }
}

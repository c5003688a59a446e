/*
 * Holds a window assigner and an optional trigger between the window call and process. trigger
 * stores its argument and returns this for chaining. process builds a WindowOperator from the
 * chained flag, the assigner, the stored trigger and the function, and appends it through
 * transform. trigger must therefore be called before process, because the operator gets whatever
 * is stored at that moment, including null.
 */
package com.alipay.mobile.uep.framework.stream;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.WindowProcessFunction;
import com.alipay.mobile.uep.framework.operator.Operator;
import com.alipay.mobile.uep.framework.window.Window;
import com.alipay.mobile.uep.framework.window.WindowOperator;
import com.alipay.mobile.uep.framework.window.assigner.WindowAssigner;
import com.alipay.mobile.uep.framework.window.trigger.Trigger;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class WindowedStream<T, W extends Window> extends DataStream<T> {
    private WindowAssigner<? super T, W>                 windowAssigner;
    private Trigger<? super T, ? super W> trigger;
    /**
     * This class's own copy of the constructor flag, and the one process reads.
     */
    private boolean                          chained;

    protected WindowedStream(boolean chained, Operator operator, WindowAssigner<? super T, W> windowAssigner,
                             int depth) {
        super(chained, operator, depth);
        this.chained = chained;
        this.windowAssigner = windowAssigner;
    }

    public WindowedStream<T, W> trigger(Trigger<? super T, ? super W> trigger) {
        this.trigger = trigger;
        return this;
    }

    public <OUT> DataStream<OUT> process(WindowProcessFunction<T, OUT, W> processFunction) {
        WindowOperator op = new WindowOperator(chained, windowAssigner, trigger, processFunction);
        return transform(op);
    }

}

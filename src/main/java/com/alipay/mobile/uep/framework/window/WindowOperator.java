/*
 * Wires a window assigner, a trigger and a window process function into a ProcessOperator. open
 * must run before any element arrives, because it builds the ContextImpl around the runtime
 * context, wraps that same context in a TriggerContextImpl and only then opens the process
 * function with it. processElement hands each element's value and timestamp to the assigner, which
 * may return one or several windows. ContextImpl reports its stored window both as the current
 * window and as the current key.
 */
package com.alipay.mobile.uep.framework.window;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.WindowProcessFunction;
import com.alipay.mobile.uep.framework.operator.ProcessOperator;
import com.alipay.mobile.uep.framework.operator.RuntimeContext;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.stream.StreamElement;
import com.alipay.mobile.uep.framework.window.assigner.WindowAssigner;
import com.alipay.mobile.uep.framework.window.trigger.Trigger;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class WindowOperator<IN, OUT, W extends Window> extends ProcessOperator<IN, OUT> {
    /**
     * These three are fixed at construction. The assigner maps an element to windows, the trigger
     * decides what to do with a window, and the function receives the window context.
     */
    private final WindowAssigner<IN, W> windowAssigner;
    private final Trigger<IN, W> trigger;
    private final WindowProcessFunction<IN, OUT, W> processFunction;

    /**
     * Both fields stay null until open(RuntimeContext) creates them.
     */
    private ContextImpl contextImpl;
    private Trigger.TriggerContext triggerContext;

    public WindowOperator(boolean chained,
                          WindowAssigner<IN, W> windowAssigner,
                          Trigger<IN, W> trigger,
                          WindowProcessFunction<IN, OUT, W> processFunction) {
        super(chained, null);
        this.windowAssigner = windowAssigner;
        this.trigger = trigger;
        this.processFunction = processFunction;
    }

    @Override
    public final void open(RuntimeContext runtimeContext) {
        super.open(runtimeContext);
        this.contextImpl = new ContextImpl(runtimeContext);
        // The trigger context wraps the very same ContextImpl, so the trigger and the process
        // function share one view of the current window.
        this.triggerContext = new TriggerContextImpl(contextImpl);
        processFunction.open(contextImpl);
    }

    /**
     * This overload has an empty body, and open(RuntimeContext) does not call it.
     */
    public void open(WindowProcessFunction.Context context) {

    }

    /**
     * The assigner context passed is null; GlobalWindows ignores it and returns a single shared
     * window for every element.
     */
    @Override
    public void processElement(StreamElement<IN> element) {
        // 一个元素可能分散在多个窗口中
        // 也有可能落入一个窗口
        for (W window : windowAssigner.assignWindows(element.getElement(), element.getTimestamp(), null)) {
        }
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public class ContextImpl extends ProcessOperator.ContextImpl implements WindowProcessFunction.Context<W> {
        private W window;

        public ContextImpl(RuntimeContext runtimeContext) {
            super(runtimeContext);
        }

        @Override
        public W currentWindow() {
            return window;
        }

        /**
         * The key is the window itself, so elements are grouped by window rather than by a
         * separate key.
         */
        @Override
        public W currentKey() {
            return window;
        }

    }


    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public class TriggerContextImpl implements Trigger.TriggerContext {
        private WindowProcessFunction.Context context;

        public TriggerContextImpl(WindowProcessFunction.Context context) {
            this.context = context;
        }

        @Override
        public StateStore getWindowedState() {
            return null;
        }

    }
}

/*
 * Runs a keyed process function once per element. The element's key is extracted and the state
 * store's current namespace is set from this operator's uid and that key. The function then runs
 * with this operator as its collector, so state read through the context during the call belongs
 * to that key.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.KeySelector;
import com.alipay.mobile.uep.framework.function.KeyedProcessFunction;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.stream.StreamElement;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class KeyedProcessOperator<KEY, IN, OUT> extends ProcessOperator<IN, OUT> {

    private final KeySelector<KEY, IN> keySelector;
    private final KeyedProcessFunction<KEY, IN, OUT> keyedProcessFunction;
    protected ContextImpl context;

    // we keep the current key here so that we can act as a keyed context
    protected KEY currentKey;

    public KeyedProcessOperator(boolean chainedState, KeySelector<KEY, IN> keySelector, KeyedProcessFunction<KEY, IN, OUT> keyedProcessFunction) {
        // The parent's process function is null; the overriding processElement below never reaches
        // the parent version that would call it.
        super(chainedState, null);
        this.keySelector = keySelector;
        this.keyedProcessFunction = keyedProcessFunction;
    }

    @Override
    public void open(RuntimeContext runtimeCtx) {
        super.open(runtimeCtx);
        // Created after super.open has opened downstream operators and set the chained flag; the
        // function gets this keyed context rather than the parent's.
        this.context = new ContextImpl(runtimeCtx);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void processElement(StreamElement<IN> element) {
        currentKey = keySelector.getKey(element.getElement());
        // The namespace stays set after the call returns, until the next element replaces it.
        getStateStore().setCurNamespace(new Namespace.KeyedNamespace<KEY>(getUid(), currentKey));
        keyedProcessFunction.open(context);
        keyedProcessFunction.processElement(element.getElement(), this);
        keyedProcessFunction.close();
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public class ContextImpl extends ProcessOperator.ContextImpl
            implements KeyedProcessFunction.Context<KEY> {

        public ContextImpl(RuntimeContext runtimeCtx) {
            super(runtimeCtx);
        }

        @Override
        public KEY currentKey() {
            return currentKey;
        }
    }
}

/*
 * Wraps a process function so it runs once per element with this operator as its collector, and
 * gives it state through an inner context. The context resolves three scopes: the plain getters
 * ask this operator's store with the flag true, the operator-level getters ask it with false, and
 * the job-level getters go to the runtime context. The chained flag given at construction is
 * written into the store on open.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.function.ProcessFunction;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.ListState;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.StreamElement;

import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class ProcessOperator<IN, OUT> extends Operator<IN, OUT> {

    private ProcessFunction<IN, OUT> processFunction;
    private ProcessFunction.Context context;
    private boolean chained;

    /**
     * The function may be null when a subclass overrides processElement, as KeyedProcessOperator
     * does.
     */
    public ProcessOperator(boolean chainedState, ProcessFunction<IN, OUT> processFunction) {
        this.processFunction = processFunction;
        this.chained = chainedState;
    }

    @Override
    public void open(RuntimeContext runtimeCtx) {
        super.open(runtimeCtx);
        // Requires this operator's store to be set already, which Operator.open does when this
        // operator is opened as a downstream of another; super.open runs first, so downstream
        // operators open before this flag is set.
        getStateStore().setChainedState(chained);

        context = new ContextImpl(runtimeCtx);
    }

    @Override
    public void close() {
        super.close();
    }

    @Override
    public void processElement(StreamElement<IN> element) {
        // The function is opened and closed around every single element, not once per operator
        // lifetime, and it emits by calling collect on this operator.
        processFunction.open(context);
        processFunction.processElement(element.getElement(), this);
        processFunction.close();
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public class ContextImpl implements ProcessFunction.Context {

        private RuntimeContext runtimeCtx;

        public ContextImpl(RuntimeContext runtimeCtx) {
            this.runtimeCtx = runtimeCtx;
        }

        @Override
        public <T> ValueState<T> getValueState(String name, Class<T> clazz, T defaultValue) {
            // The true flag separates these getters from the getOperator variants below, which
            // pass false for the same kinds of state.
            return getStateStore().getValueState(true, name, clazz, defaultValue);
        }

        @Override
        public <K, V> MapState<K, V> getMapState(String name, Class<K> typeKClazz, Class<V> typeVClazz) {
            return getStateStore().getMapState(true, name, typeKClazz, typeVClazz);
        }

        @Override
        public List<State> queryListStates(String name, int topN) {
            return getStateStore().queryListState(name, topN);
        }

        @Override
        public <T> ListState<T> getListState(String name, Class<T> clazz) {
            return getStateStore().getListState(true, name, clazz);
        }

        @Override
        public void clearState() {
            // Goes through the operator's clearState, so the current namespace is cleared in this
            // store and in every downstream operator's store too.
            ProcessOperator.this.clearState(true, getStateStore().getCurNamespace());
        }

        @Override
        public <T> ListState<T> getOperatorListState(String name, Class<T> clazz) {
            return getStateStore().getListState(false, name, clazz);
        }

        @Override
        public <T> ValueState<T> getOperatorValueState(String name, Class<T> clazz, T defaultValue) {
            return getStateStore().getValueState(false, name, clazz, defaultValue);
        }

        @Override
        public <K, V> MapState<K, V> getOperatorMapState(String name, Class<K> typeKClazz, Class<V> typeVClazz) {
            return getStateStore().getMapState(false, name, typeKClazz, typeVClazz);
        }

        @Override
        public void clearOperatorState() {
            // Unlike clearState, touches only this operator's store and does not recurse
            // downstream.
            getStateStore().clearState(false, getStateStore().getCurNamespace());
        }

        @Override
        public Job getJob() {
            // Job accessors and job-level state all come from the runtime context given at open,
            // not from this operator's store.
            return runtimeCtx.getJob();
        }

        @Override
        public JobOptions getJobOptions() {
            return runtimeCtx.getJobOptions();
        }

        @Override
        public <T> ListState<T> getJobListState(String name, Class<T> clazz) {
            return runtimeCtx.getJobListState(name, clazz);
        }

        @Override
        public <T> ValueState<T> getJobValueState(String name, Class<T> clazz, T defaultValue) {
            return runtimeCtx.getJobValueState(name, clazz, defaultValue);
        }

        @Override
        public <K, V> MapState<K, V> getJobMapState(String name, Class<K> typeKClazz, Class<V> typeVClazz) {
            return runtimeCtx.getJobMapState(name, typeKClazz, typeVClazz);
        }

        @Override
        public void clearJobState() {
            runtimeCtx.clearJobState();
        }
    }
}

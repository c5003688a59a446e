/*
 * Base class for a function called on each element: open and close are empty hooks a subclass may
 * override, and processElement gets each value with a Collector that passes results downstream.
 * Its Context adds value, map and list state on top of the job-wide state of JobContext.
 */
package com.alipay.mobile.uep.framework.function;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.operator.Collector;
import com.alipay.mobile.uep.framework.state.ListState;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.ValueState;

import java.util.List;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class ProcessFunction<IN, OUT> implements RichFunction {

    @Override
    public void open(RichFunction.Context context) {
    }

    @Override
    public void close() {
    }

    /**
     * A value may lead to any number of collect calls on out, including none.
     */
    public abstract void processElement(IN value, Collector<OUT> out);

    /**
     * The plain getters give state chained to the upstream namespaces; the operator variants give
     * state of this operator alone.
     */
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public interface Context extends RichFunction.Context {
        <T> ValueState<T> getValueState(String name, Class<T> clazz, T defaultValue);

        <K, V> MapState<K, V> getMapState(String name, Class<K> keyClazz, Class<V> valueClazz);

        <T> ListState<T> getListState(String name, Class<T> clazz);

        /**
         * Returns untyped State objects for a name, bounded by topN, rather than one typed state.
         */
        List<State> queryListStates(String name, int topN);

        /**
         * Clears the chained state reached by the plain getters; clearOperatorState below clears
         * the operator-only state.
         */
        void clearState();

        <T> ListState<T> getOperatorListState(String name, Class<T> clazz);

        <T> ValueState<T> getOperatorValueState(String name, Class<T> clazz, T defaultValue);

        <K, V> MapState<K, V> getOperatorMapState(String name, Class<K> keyClazz, Class<V> valueClazz);

        void clearOperatorState();
    }
}

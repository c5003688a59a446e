/*
 * Base of the operator graph. Each operator keeps a list of downstream operators and pushes
 * records, watermarks, open, close and state requests to them recursively, depth first. Opening a
 * parent creates each child's state store, passing the parent's store, before opening that child,
 * so a child's store is ready inside its own open. Subclasses implement processElement and call
 * collect to hand results on.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.stream.StreamElement;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class Operator<IN, OUT> implements Collector<OUT> {

    /**
     * Copy-on-write, so each traversal iterates over a snapshot, and a transform added during a
     * pass is not seen until the next one.
     */
    private final List<Operator> downstreamOperators = new CopyOnWriteArrayList<>();

    private StateStore stateStore;

    private String uid;

    public Operator() {
        // Defaults to the simple class name; it is passed to createStateStore and used in keyed
        // namespaces, so setUid must be called before open to change it.
        uid = this.getClass().getSimpleName();
    }

    public void transform(Operator transform) {
        downstreamOperators.add(transform);
    }

    public abstract void processElement(StreamElement<IN> element);

    public StateStore getStateStore() {
        return stateStore;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void open(RuntimeContext runtimeCtx) {
        for (Operator transform : downstreamOperators) {
            // The store must be assigned before transform.open, because subclasses such as
            // ProcessOperator read getStateStore inside open.
            transform.stateStore = runtimeCtx.createStateStore(transform.getUid(), getStateStore());
            transform.open(runtimeCtx);
        }
    }

    public void close() {
        for (Operator transform : downstreamOperators) {
            transform.close();
        }
    }

    @Override
    public final void collect(OUT record) {
        for (Operator transform : downstreamOperators) {
            // Each downstream operator receives its own new StreamElement wrapping the same
            // record.
            transform.processElement(new StreamElement<>(record));
        }
    }

    public final void collect(StreamElement<OUT> element) {
        for (Operator transform : downstreamOperators) {
            transform.processElement(element);
        }
    }

    public void processWatermark(long watermark) {
        for (Operator transform : downstreamOperators) {
            transform.processWatermark(watermark);
        }
    }

    public void snapshotState() {
        if (getStateStore() != null) {
            getStateStore().snapshotState();
        }
        for (Operator transform : downstreamOperators) {
            transform.snapshotState();
        }
    }

    public void queryState(String name, List<State> states) {
        if (getStateStore() != null) {
            // The full long range selects every record with this name, so states accumulates
            // results from this operator and from all operators below it.
            List<StateStore.StateRecord> stateRecords = getStateStore().queryStateRecords(name, Long.MIN_VALUE, Long.MAX_VALUE);
            for (StateStore.StateRecord record : stateRecords) {
                states.add(record.state);
            }
        }
        for (Operator transform : downstreamOperators) {
            transform.queryState(name, states);
        }
    }

    public void clearState(boolean isChainedState, Namespace curNamespace) {
        if (getStateStore() != null) {
            getStateStore().clearState(isChainedState, curNamespace);
        }
        for (Operator transform : downstreamOperators) {
            transform.clearState(isChainedState, curNamespace);
        }
    }
}

package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.List;

/**
 * Storage behind the state stores, keyed by operator uid, namespace and state name.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface StateBackend {
    /**
     * Null when nothing is stored.
     */
    State getState(String uid, Namespace namespace, String name);

    void addState(String uid, Namespace namespace, String name, State state);

    /**
     * With chain set, namespaces whose chain contains the given one are cleaned too.
     */
    void cleanState(boolean chain, String uid, Namespace namespace);

    /**
     * Appends the states of this name updated within [startTime, endTime] to stateRecords.
     */
    void queryState(String uid, String name, long startTime, long endTime, List<StateStore.StateRecord> stateRecords);

    /**
     * The latest count states of this name; may be null.
     */
    List<State> queryListState(String uid, String name, int count);
}

/*
 * Keeps an operator's states in memory, grouped first by namespace and then by name, with an
 * optional backend behind it. Each getter resolves a namespace, possibly chained across the parent
 * stores, fetches or creates the name map for it (loading a missing state from the backend), and
 * creates a fresh state when none of the requested kind exists. snapshotState writes states
 * flagged as updated to the backend and clears their flags; clearState empties persistent states
 * and drops the others in matching namespaces, then asks the backend to clean too. The query
 * methods read from memory and from the backend.
 */
package com.alipay.mobile.uep.framework.state;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class StateStore {

    /**
     * May stay null; each backend step is then skipped, queryStatesByUid and queryListState return
     * null, and queryStateRecords returns only in-memory records.
     */
    private StateBackend stateBackend;
    /**
     * ConcurrentHashMap iterators are weakly consistent, so the loops below can run while other
     * threads add or remove namespaces without a ConcurrentModificationException.
     */
    private Map<Namespace, Map<String, State>> namespaceStates = new ConcurrentHashMap<Namespace, Map<String, State>>();
    private final String uid;
    private final StateStore parent;
    private boolean chainedState;
    private Namespace curNamespace;

    public StateStore(String uid, StateStore parent) {
        this.uid = uid;
        this.parent = parent;
        // Chaining starts enabled, so dependency-resolved lookups include this store's namespace
        // until setChainedState(false).
        this.chainedState = true;
        this.curNamespace = new Namespace.OperatorNamespace(uid);
    }

    public void setStateBackend(StateBackend stateBackend) {
        this.stateBackend = stateBackend;
    }

    public void setCurNamespace(Namespace namespace) {
        if (null == namespace) {
            throw new IllegalArgumentException("namespace is null");
        }
        this.curNamespace = namespace;
    }

    public Namespace getCurNamespace() {
        return this.curNamespace;
    }

    /**
     * 状态快照，将已更新的状态写入后端
     */
    public void snapshotState() {
        if (null != this.stateBackend) {
            // Only states whose flag is set are written, and the flag is reset only after addState
            // returns, so a state changed again later is written on the next snapshot.
            for (Namespace ns : namespaceStates.keySet()) {
                Map<String, State> stringStateMap = namespaceStates.get(ns);
                if (null != stringStateMap) {
                    for (String name : stringStateMap.keySet()) {
                        State state = stringStateMap.get(name);
                        if (null != state && state.isUpdated()) {
                            this.stateBackend.addState(this.uid, ns, name, state);
                            state.resetUpdated();
                        }
                    }
                }
            }
        }
    }

    public void setChainedState(boolean dependency) {
        this.chainedState = dependency;
    }

    /**
     * Example: store C (namespace c) has parent B (namespace b, chaining on), whose parent A has
     * chaining off. With dependency true, this returns a node holding b whose parent holds c; the
     * walk stops at A. A new chain is built on every call, but since chain equality and hash are
     * structural, repeated calls find the same state group.
     */
    private Namespace resolveNamespace(boolean dependency) {
        Namespace curNamespace = this.curNamespace;
        if (dependency && this.chainedState) {
            Namespace.ChainedNamespace chainedNamespace = new Namespace.ChainedNamespace(curNamespace);
            curNamespace = chainedNamespace;
            StateStore pStateStore = this.parent;
            // The walk ends at the first ancestor with chaining off, so chained stores above that
            // one are left out.
            while (pStateStore != null && pStateStore.chainedState) {
                chainedNamespace = chainedNamespace.chain(pStateStore.curNamespace);
                curNamespace = chainedNamespace;
                pStateStore = pStateStore.parent;
            }
        }
        return curNamespace;
    }

    public <T> ValueState<T> getValueState(boolean dependency, String name, Class<T> clz, T defValue) {
        Map<String, State> stringStateMap = getStateMap(resolveNamespace(dependency), name);
        State state = stringStateMap.get(name);
        // A state of another kind stored under this name, for example a ListState, is replaced by
        // a fresh empty ValueState and its contents are dropped.
        if (null == state || !(state instanceof ValueState)) {
            state = new ValueState(clz);
            stringStateMap.put(name, state);
        }
        ValueState vs = (ValueState<T>) state;
        // The default is overwritten on every call, so the default from the latest call applies to
        // everyone holding this ValueState.
        vs.setDefValue(defValue);
        return vs;
    }

    public <T> ListState<T> getListState(boolean dependency, String name, Class<T> clz) {
        Map<String, State> stringStateMap = getStateMap(resolveNamespace(dependency), name);
        State state = stringStateMap.get(name);
        if (null == state || !(state instanceof ListState)) {
            state = new ListState<T>(clz);
            stringStateMap.put(name, state);
        }
        return (ListState<T>) state;
    }

    public <K, V> MapState<K, V> getMapState(boolean dependency, String name, Class<K> key, Class<V> value) {
        Map<String, State> stringStateMap = getStateMap(resolveNamespace(dependency), name);
        State state = stringStateMap.get(name);
        if (null == state || !(state instanceof MapState)) {
            state = new MapState<K, V>(key, value);
            stringStateMap.put(name, state);
        }
        return (MapState<K, V>) state;
    }

    /**
     * With dependency true, a group matches when its key contains the namespace, which reaches
     * every chained key that has it as an element; with false, only the exactly equal key matches.
     * The backend is asked to clean even when no group matched.
     */
    public void clearState(boolean dependency, Namespace namespace) {
        for (Namespace ns : namespaceStates.keySet()) {
            boolean clear = false;

            if (dependency) {
                if (ns.contains(namespace)) {
                    clear = true;
                }
            } else {
                if (ns.equals(namespace)) {
                    clear = true;
                }
            }

            if (clear) {
                Map<String, State> stringStateMap = namespaceStates.get(ns);
                if (null != stringStateMap) {
                    Iterator<String> iterator = stringStateMap.keySet().iterator();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        State state = stringStateMap.get(key);
                        // A persistent state is emptied and kept, and its clear() flags it when it
                        // held data, so the next snapshot writes the empty value; every other
                        // state is removed from the group.
                        if (null != state && state.isPersistent()) {
                            state.clear();
                        } else {
                            iterator.remove();
                        }
                    }
                }
            }
        }
        if (null != this.stateBackend) {
            this.stateBackend.cleanState(dependency, uid, namespace);
        }
    }

    /**
     * Creates the name map for a namespace on first use. The backend is asked only when the name
     * is missing in memory; if it returns null, the caller creates a new state.
     */
    private Map<String, State> getStateMap(Namespace namespace, String name) {
        Map<String, State> stringStateMap = this.namespaceStates.get(namespace);
        if (null == stringStateMap) {
            stringStateMap = new ConcurrentHashMap<String, State>();
            this.namespaceStates.put(namespace, stringStateMap);
        }
        if (!stringStateMap.containsKey(name) && null != this.stateBackend) {
            State state = this.stateBackend.getState(this.uid, namespace, name);
            if (null != state) {
                stringStateMap.put(name, state);
            }
        }
        return stringStateMap;
    }

    /**
     * 根据operator id查询所有该operator的状态数据
     * @param uid operator id
     * @param name state name
     * @param num 指定条数
     * @return
     */
    public List<State> queryStatesByUid(String uid,String name, int num) {
        // The uid argument may name any operator, not just this store's own.
        if (this.stateBackend != null) {
            return this.stateBackend.queryListState(uid, name, num);
        }
        return null;
    }

    /**
     * 查询当前operator的状态数据
     * @param name state name
     * @param num 指定条数
     * @return
     */
    public List<State> queryListState(String name, int num) {
        if (this.stateBackend != null) {
            return this.stateBackend.queryListState(this.uid, name, num);
        }
        return null;
    }

    /**
     * 查询时间范围内指定名称的所有状态数据
     * @param name
     * @param startTimestamp
     * @param endTimestamp
     * @return
     */
    public List<StateRecord> queryStateRecords(String name, long startTimestamp, long endTimestamp) {
        // In-memory matches come first, and the backend then appends its own records to the same
        // list. Both bounds are inclusive: with a range of 1000 to 2000, states updated at 1000 or
        // 2000 are included.
        List<StateRecord> records = new ArrayList<StateRecord>();
        // A null name returns an empty list without asking the backend.
        if (null != name) {
            for (Namespace ns : namespaceStates.keySet()) {
                Map<String, State> stringStateMap = namespaceStates.get(ns);
                if (null != stringStateMap) {
                    State state = stringStateMap.get(name);
                    if (null != state) {
                        long updateTime = state.getUpdateTime();
                        if (updateTime >= startTimestamp && updateTime <= endTimestamp) {
                            // Only the namespace's hash code is kept, so different namespaces with
                            // equal hashes cannot be told apart in the results.
                            records.add(new StateRecord(ns.hashCode(), state));
                        }
                    }
                }
            }
            if (null != stateBackend) {
                stateBackend.queryState(uid, name, startTimestamp, endTimestamp, records);
            }
        }
        return records;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static class StateRecord {

        public int namespace;
        public State state;

        public StateRecord(int namespace, State state) {
            this.namespace = namespace;
            this.state = state;
        }
    }

}

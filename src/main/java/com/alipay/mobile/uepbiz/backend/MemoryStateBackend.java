/*
 * Keeps job state in memory as a concurrent map keyed by a (uid, namespace) pair, whose value is a
 * concurrent map from state name to State. addState creates the inner map on demand and marks each
 * stored state persistent, and getState reads back through the same two-level lookup. cleanState
 * drops whole (uid, namespace) entries, and queryState appends states updated within a time range,
 * at most one per namespace hash. Both map levels are bounded by the job's state capacity: once a
 * level holds more entries than that, it is cleared wholesale and reported before the new state
 * goes in.
 */
package com.alipay.mobile.uepbiz.backend;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.StateBackend;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.tuple.Tuple2;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class MemoryStateBackend implements StateBackend {

    private String jobName;
    private JobOptions jobOptions;
    /**
     * Each lookup builds a fresh Tuple2, so finding an entry rests on Tuple2 equality and hashing
     * over both uid and namespace.
     */
    private Map<Tuple2<String, Namespace>, Map<String, State>> stateMaps = new ConcurrentHashMap<>();

    public MemoryStateBackend(String jobName, JobOptions jobOptions) {
        this.jobName = jobName;
        this.jobOptions = jobOptions;
    }

    @Override
    public State getState(String uid, Namespace namespace, String name) {
        // Stays null when the pair or the name was never added or has since been cleared by a
        // capacity overflow or cleanState.
        State state = null;
        Map<String, State> namespaceStates = stateMaps.get(new Tuple2<String, Namespace>(uid, namespace));
        if (namespaceStates != null) {
            state = namespaceStates.get(name);
        }
        return state;
    }

    @Override
    public void addState(String uid, Namespace namespace, String name, State state) {
        if (name == null || state == null) {
            return;
        }
        // The check uses >, so the map can reach capacity plus one. With capacity 100, it grows to
        // 101 pairs, and the next call clears every uid and namespace, even when its own pair was
        // among them.
        if (stateMaps.size() > jobOptions.getStateCapacity()) {
            UEPUtils.mtBizReport("state_add_fail", jobName, null);
            stateMaps.clear();
        }
        Map<String, State> namespaceStates = stateMaps.get(new Tuple2<String, Namespace>(uid, namespace));
        if (namespaceStates == null) {
            namespaceStates = new ConcurrentHashMap<>();
            stateMaps.put(new Tuple2<String, Namespace>(uid, namespace), namespaceStates);
        }
        // The same bound applies per pair: once one pair holds more names than the capacity, all
        // its names are dropped before this one is put.
        if (namespaceStates.size() > jobOptions.getStateCapacity()) {
            UEPUtils.mtBizReport("state_put_fail", jobName, null);
            namespaceStates.clear();
        }
        // A put under an existing name replaces the earlier state.
        namespaceStates.put(name, state);
        state.setPersistent(true);
    }

    @Override
    public void cleanState(boolean chain, String uid, Namespace namespace) {
        // Removal goes through the key-set iterator, which ConcurrentHashMap permits while other
        // threads change the map.
        Iterator<Tuple2<String, Namespace>> iterator = stateMaps.keySet().iterator();
        while (iterator.hasNext()) {
            Tuple2<String, Namespace> next = iterator.next();
            // A key matches on uid and then on either an equal namespace or, when chain is true, a
            // key namespace whose contains accepts the given one. Keys with a null uid or
            // namespace are never removed.
            if (next.f1 != null && next.f2 != null &&
                    next.f1.equals(uid) &&
                    (next.f2.equals(namespace) || chain && next.f2.contains(namespace))) {
                iterator.remove();
            }
        }
    }

    @Override
    public void queryState(String uid, String name, long startTime, long endTime, List<StateStore.StateRecord> stateRecords) {
        // Hashes already in stateRecords are seeded first so the caller's existing records are not
        // duplicated. Each hash added below is recorded too, so a later key with the same
        // namespace hash is skipped.
        Set<Integer> namespaces = new HashSet<>();
        for (StateStore.StateRecord record : stateRecords) {
            namespaces.add(record.namespace);
        }
        for (Tuple2<String, Namespace> key : stateMaps.keySet()) {
            if (!uid.equals(key.f1)) continue;
            State state = stateMaps.get(key).get(name);
            // Both bounds are inclusive: with startTime 1000 and endTime 2000, updates at 1000 or
            // 2000 qualify and one at 2001 does not.
            if (state != null && state.getUpdateTime() >= startTime && state.getUpdateTime() <= endTime) {
                if (key.f2 != null && !namespaces.contains(key.f2.hashCode())) {
                    namespaces.add(key.f2.hashCode());
                    stateRecords.add(new StateStore.StateRecord(key.f2.hashCode(), state));
                }
            }
        }
    }

    @Override
    public List<State> queryListState(String uid, String name, int stateCount) {
        // Callers receive null, not an empty list.
        return null;
    }
}

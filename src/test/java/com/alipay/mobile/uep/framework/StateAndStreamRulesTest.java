/*
 * Each test builds framework objects directly and checks one rule on them: state stores that share
 * one in-memory backend under different uids, a data set that merges hit records over a state
 * store, a keyed source stream, and the trigger result constants. No test shares objects with
 * another. The state test needs its calls in order, because an update reaches the backend only
 * through snapshotState, and later asserts rely on that.
 */
package com.alipay.mobile.uep.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alipay.mobile.uep.framework.dataset.DataSet;
import com.alipay.mobile.uep.framework.dataset.annotation.Dimension;
import com.alipay.mobile.uep.framework.dataset.annotation.Measure;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.operator.SourceOperator;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.DataStream;
import com.alipay.mobile.uep.framework.stream.KeyedStream;
import com.alipay.mobile.uep.framework.window.trigger.TriggerResult;
import com.alipay.mobile.uepbiz.backend.MemoryStateBackend;
import com.alipay.mobile.uepbiz.framework.SourceStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/** Rules of the stream framework that jobs rest on: keyed state in a store and its backend, data set merges, streams, triggers. */
@RunWith(RobolectricTestRunner.class)
public class StateAndStreamRulesTest {

    /**
     * Binds a store with the given uid to the shared backend, so several stores can write into one
     * backend. The second constructor argument is left null in every test here.
     */
    private static StateStore store(MemoryStateBackend backend, String uid) {
        StateStore store = new StateStore(uid, null);
        store.setStateBackend(backend);
        return store;
    }

    @Test
    public void updatedStatesReachTheBackendQueriedPerUidAndPersistentOnesAreEmptiedNotDroppedByClear() {
        // One backend with two uids. The store for other-uid writes 9 under the same state name
        // "value", and that must not show up in job-uid's records.
        MemoryStateBackend backend = new MemoryStateBackend("job", JobOptions.newJobOptions().build());
        StateStore store = store(backend, "job-uid");
        store.getMapState(false, "map", String.class, String.class).update(Map.of("k", "v"));
        ValueState<Integer> value = store.getValueState(false, "value", Integer.class, 0);
        value.update(1);
        // snapshotState pushes the updated map and value states to the backend. The fresh job-uid
        // store made below reads "v" only because of this push.
        store.snapshotState();
        StateStore other = store(backend, "other-uid");
        other.getValueState(false, "value", Integer.class, 0).update(9);
        other.snapshotState();
        // A new StateStore object with the same uid finds the map entry, so the state comes from
        // the backend and not from the first store's memory.
        assertEquals("v", store(backend, "job-uid").getMapState(false, "map", String.class, String.class).get("k"));
        // Over the whole time range, "value" yields one record for job-uid even though other-uid
        // also snapshotted a "value". Records are therefore kept per uid.
        assertEquals(1, store.queryStateRecords("value", 0, Long.MAX_VALUE).size());

        // Stored once, so persistent: an update and a clear later, the holder's state is still the store's.
        value.update(2);
        store.clearState(false, store.getCurNamespace());
        // The store hands back the same ValueState object after the clear, so holders that kept a
        // reference stay valid.
        assertSame(value, store.getValueState(false, "value", Integer.class, 0));
        // The clear reset the value from 2 to the default given at creation (0) instead of
        // removing the state.
        assertEquals(Integer.valueOf(0), value.value());
    }

    /** One hit of a page; a stored record counts the hits merged into it. */
    public static class Hits {
        /**
         * Records with the same page are merged into one.
         */
        @Dimension
        public String page;
        /**
         * Starts at 1, so an unmerged record counts one hit, and merging adds these counts.
         */
        @Measure(Measure.Type.Count)
        public int n = 1;
    }

    @Test
    public void countMeasuresOfStoredRecordsAddUpAcrossDays() {
        DataSet<Hits> dataSet = new DataSet<>(Hits.class);
        // This store has no backend, so the records live only in the store.
        dataSet.setStateStore(new StateStore("hits", null));
        long day = TimeUnit.DAYS.toMillis(1);
        // Two hits on day 1 and two on day 2, each pair one second apart, all for page "home".
        for (long ts : new long[]{day, day + 1000, 2 * day, 2 * day + 1000}) {
            Hits hit = new Hits();
            hit.page = "home";
            dataSet.addDataRecord(ts, hit);
        }
        // Querying from 0 to Long.MAX_VALUE covers both days. The four hits come back as one
        // record with n = 1+1+1+1 = 4, so the merge goes across the day boundary.
        List<Hits> merged = dataSet.queryDataRecord(0, Long.MAX_VALUE);
        assertEquals(1, merged.size());
        assertEquals(4, merged.get(0).n);
    }

    @Test
    public void mappingAKeyedStreamKeepsItKeyed() {
        // A source stream over a plain source operator is enough to build a stream graph. No data
        // is pushed through it.
        DataStream<String> source = new SourceStream<>(new SourceOperator<String>(JobOptions.newJobOptions().build()));
        // The key is the string length, so the key type is Integer.
        KeyedStream<Integer, String, String> keyed = source.keyBy(String::length);
        // map on a keyed stream must return a KeyedStream, so later keyed operations still apply
        // after a map.
        assertTrue(keyed.map(String::trim) instanceof KeyedStream);
    }

    @Test
    public void mergingTriggerResultsLeavesTheConstantsAsTheyAre() {
        // and() combines the two flags into a result that both fires and purges.
        TriggerResult firePurge = TriggerResult.FIRE.and(TriggerResult.PURGE);
        assertTrue(firePurge.isFire() && firePurge.isPurge());
        // Combining did not change the FIRE constant: it still does not purge.
        assertFalse(TriggerResult.FIRE.isPurge());
        // CONTINUE combined with FIRE gives back the FIRE instance itself, not a copy.
        assertSame(TriggerResult.FIRE, TriggerResult.CONTINUE.and(TriggerResult.FIRE));
        // CONTINUE is also left unchanged by the combine.
        assertFalse(TriggerResult.CONTINUE.isFire());
    }
}

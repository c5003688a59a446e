/*
 * Persists per-job aggregate states in the shared SQLite database through the ORMLite DAO for
 * StateData, one row per uid, state name, namespace hash and timestamp. addState upserts a row
 * holding the value's JSON, while getState reads the first matching row back and queryListState
 * reads every row newer than a cutoff. Both readers rebuild the typed value with createEntity,
 * which picks the entity class from the state name's prefix. The first lookup miss in a backend
 * also deletes this job's rows at or before the max-age cutoff. Failures are reported through
 * UEPUtils.mtBizReport and not thrown, so callers see null or nothing written.
 */
package com.alipay.mobile.uep.dataset.state;

import com.alibaba.j256.ormlite.dao.Dao;
import com.alibaba.j256.ormlite.stmt.DeleteBuilder;
import com.alibaba.j256.ormlite.stmt.UpdateBuilder;
import com.alibaba.j256.ormlite.stmt.Where;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.quinox.utils.ContextHolder;
import com.alipay.mobile.uep.dataset.functions.aggregate.AvgAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.ConcatAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.CountAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.FirstAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.LastAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.MaxAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.MinAggregateFunction;
import com.alipay.mobile.uep.dataset.functions.aggregate.SumAggregateFunction;
import com.alipay.mobile.uep.dataset.utils.Utils;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.StateBackend;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SQlite backend
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class DataSQLiteBackend implements StateBackend {

    /**
     * Process-wide helper from StateDBHelper.getInstance, so all backends share one database and
     * one DAO cache.
     */
    private StateDBHelper dbHelper;
    private String jobName;
    /**
     * Together with unit, passed to Utils.getFromTime to get the cutoff timestamp at or below
     * which this job's rows are deleted in getState.
     */
    private int maxAge;
    private String unit;
    /**
     * Set once an expiry delete has run, so each backend instance deletes expired rows at most
     * once; it stays false while the cutoff is 0.
     */
    private boolean cleaned = false;

    public DataSQLiteBackend(String jobName, JobOptions jobOpts) {
        this.dbHelper  = StateDBHelper.getInstance(ContextHolder.getContext());
        this.jobName = jobName;
        maxAge = jobOpts.getStateMaxAge();
        unit = jobOpts.getUnit();
    }

    @Override
    public State getState(String uid, Namespace namespace, String name) {
        try {
            Dao<StateData, Integer> stateDao = dbHelper.getDao(StateData.class);

            Map<String, Object> args = new HashMap<String, Object>();
            args.put("jobname", jobName);
            args.put("uid", uid);
            args.put("name", name);
            // The namespace is stored as its hashCode, the same key addState writes, so namespaces
            // with equal hash codes share rows.
            args.put("namespace", String.valueOf(namespace.hashCode()));
            List<StateData> stateList = stateDao.queryForFieldValuesArgs(args);
            if (stateList != null && stateList.size() > 0) {
                // Only the first matching row is used; rows that differ only by timestamp are not
                // merged.
                StateData sd = stateList.get(0);
                State state = new ValueState<AggregateStateValue>(AggregateStateValue.class);

                AggregateStateValue stateValue = createEntity(name, sd);
                ((ValueState) state).update(stateValue);
                return state;
            } else if (!cleaned) {
                // Drop this job's expired states once
                long from = Utils.getFromTime(unit, maxAge);
                // A cutoff of 0 skips the delete and leaves cleaned false, so a later miss tries
                // again.
                if (from != 0) {
                    DeleteBuilder<StateData, Integer> sqlDelete = stateDao.deleteBuilder();
                    // Removes every row of this job whose timestamp is at or before the cutoff,
                    // across all uids and names.
                    sqlDelete.where().eq("jobname", jobName).and().le("timestamp", from);
                    sqlDelete.delete();
                    cleaned = true;
                }
            }
        } catch (Throwable te) {
            UEPUtils.mtBizReport("sql_getsate_fail", this.getClass().getSimpleName(), te);
        }
        // Reached on a miss, including the one that ran the cleanup, and after any failure, so
        // callers must handle null.
        return null;
    }

    @Override
    public void addState(String uid, Namespace namespace, String name, State state) {
        try {
            StateData sd = new StateData();
            sd.jobName = this.jobName;
            sd.uid = uid;
            sd.name = name;
            sd.timestamp = state.getTimeSeries();
            sd.nameSpace = namespace.hashCode();
            // The state must be a ValueState holding an AggregateStateValue; any other type fails
            // the cast and is only reported.
            sd.content = ((ValueState<AggregateStateValue>) state).value().toJSON();

            // replace to support update
            Dao<StateData, Integer> dao = dbHelper.getDao(StateData.class);

            // Looks for an existing row with the same five key columns; the timestamp is part of
            // the key, so each time slot gets its own row.
            Where<StateData, Integer> where = dao.queryBuilder().where().eq("uid", sd.uid).and()
                    .eq("name", sd.name).and().eq("timestamp", sd.timestamp).and().eq("namespace", sd.nameSpace).and()
                    .eq("jobName",this.jobName);
            List<StateData> list = where.query();
            if(null == list || list.size() == 0){
                // add
                dao.create(sd);
            }
            else{
                // update
                UpdateBuilder  updateBuilder = dao.updateBuilder();
                updateBuilder.where().eq("uid", sd.uid).and()
                        .eq("name", sd.name).and().eq("jobName",this.jobName)
                        .and().eq("namespace", sd.nameSpace).and().eq("timestamp",sd.timestamp);
                // Only content is rewritten, since the key columns already match.
                updateBuilder.updateColumnValue("content",sd.content);
                updateBuilder.update();
            }
        } catch (Throwable te) {
            UEPUtils.mtBizReport("sql_addsate_fail", this.getClass().getSimpleName(), te);
        }
    }

    @Override
    public void cleanState(boolean shared, String uid, Namespace filter) {
    }

    @Override
    public void queryState(String uid, String stateName, long timeFrom, long timeTo, List<StateStore.StateRecord> result) {

    }

    @Override
    public List<State> queryListState(String uid, String stateName, int length) {
        try {
            // length is interpreted in the job's unit through Utils.getFromTime, the same call
            // getState makes with maxAge.
            long from = Utils.getFromTime(unit, length);
            Where<StateData, Integer> where =  dbHelper.getDao(StateData.class)
                    .queryBuilder().where().eq("uid", uid).and()
                    .eq("name", stateName)
                    .and().eq("jobname", this.jobName).and()
                    .gt("timestamp",from);
            List<StateData> list= where.query();
            List<State> result = new ArrayList<State>();
            if (list != null && list.size() > 0) {

                StateData sd = null;
                for(int i = 0; i < list.size(); i++) {
                    sd = list.get(i);
                    State state = new ValueState<AggregateStateValue>(AggregateStateValue.class);

                    AggregateStateValue stateValue = createEntity(stateName, sd);

                    ((ValueState) state).update(stateValue);
                    result.add(state);
                }
            }
            // An empty list means no rows matched; null is returned only after a failure.
            return result;
        } catch (Throwable te) {
            UEPUtils.mtBizReport("sql_querystatefrom_fail", this.getClass().getSimpleName(), te);
        }
        return null;
    }

    /**
     * Chooses the entity type by the first listed prefix the state name starts with, then fills it
     * from the stored JSON and restores its name.
     */
    private static AggregateStateValue createEntity(String stateName, StateData sd) {
        AggregateStateValue stateValue = null;
        if (stateName.startsWith("count")) {
            stateValue = new CountAggregateFunction.CountEntity();
        } else if (stateName.startsWith("contact")) {
            stateValue = new ConcatAggregateFunction.ConcatEntity();
        } else if(stateName.startsWith("sum")){
            stateValue = new SumAggregateFunction.SumEntity();
        } else if(stateName.startsWith("avg")){
            stateValue = new AvgAggregateFunction.AvgEntity();
        } else if(stateName.startsWith("first")){
            stateValue = new FirstAggregateFunction.FirstEntity();
        } else if(stateName.startsWith("last")){
            stateValue = new LastAggregateFunction.LastEntity();
        } else if(stateName.startsWith("max")){
            stateValue = new MaxAggregateFunction.MaxEntity();
        } else if(stateName.startsWith("min")){
            stateValue = new MinAggregateFunction.MinEntity();
        }
        stateValue.fromJSON(sd.content);
        // mName comes from the row, which equals the requested name for rows found by the queries
        // above.
        stateValue.mName = sd.name;
        return stateValue;
    }
}

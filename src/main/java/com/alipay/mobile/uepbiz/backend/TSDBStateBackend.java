/*
 * Stores job state in an aptsdb time-series store: each addState appends a new TSDBPoint instead
 * of replacing one, and reads search stored points in descending order through custom filters. The
 * constructor opens one proxy per job, tagged with business "uep", the job name and the job
 * version, and limited by the job's state max age and state capacity. If opening fails, proxy
 * stays null; getState then returns null, addState drops the state and queryState leaves the list
 * unchanged. getState takes the newest point matching uid, namespace hash and name, and queryState
 * gathers the newest point per namespace hash within a time range. cleanState does nothing in this
 * backend.
 */
package com.alipay.mobile.uepbiz.backend;

import com.alipay.mobile.aptsdb.APTSDBFactory;
import com.alipay.mobile.aptsdb.APTSDBFilter;
import com.alipay.mobile.aptsdb.APTSDBOptions;
import com.alipay.mobile.aptsdb.APTSDBProxy;
import com.alipay.mobile.aptsdb.APTSDBRecordComplete;
import com.alipay.mobile.aptsdb.BizConfig;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.Namespace;
import com.alipay.mobile.uep.framework.state.State;
import com.alipay.mobile.uep.framework.state.StateBackend;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class TSDBStateBackend implements StateBackend {

    /**
     * Kept for the closeAPTSDBExcludeLatestProxy call that queryState makes after each query.
     */
    private BizConfig config;
    /**
     * This is null when opening failed, so each method that uses it checks it first.
     */
    private APTSDBProxy<TSDBPoint> proxy;

    public TSDBStateBackend(String jobName, JobOptions jobOptions) {
        try {

            BizConfig.Builder cfgBuilder = new BizConfig.Builder();
            cfgBuilder.setBusiness("uep").setContext(jobName).setVersion(jobOptions.getVersion());
            config = cfgBuilder.build();
            APTSDBOptions.Builder builder = new APTSDBOptions.Builder();
            // The limits come from the job: the maximum state age, and the same state capacity
            // MemoryStateBackend uses to bound its maps.
            builder.setTtl(jobOptions.getStateMaxAge()).setNum(jobOptions.getStateCapacity());
            proxy = APTSDBFactory.openAPTSDBProxyViaBusiness(config, TSDBPoint.class, builder.build());
        } catch (Throwable t) {
            UEPUtils.mtBizReport("tsdb_open_fail", t);
        }
    }

    @Override
    public State getState(String uid, Namespace namespace, String name) {
        State state = null;
        // Null inputs return early, since the filter below dereferences all three.
        if (uid == null || namespace == null || name == null) {
            return null;
        }
        if (proxy == null) {
            LoggerFactory.getTraceLogger().debug("TSDBStateBackend", "apTSDBProxy is null");
        } else {
            final APTSDBFilter filter = new APTSDBFilter();
            // A limit of 1 in descending order asks only for the newest matching point, so a later
            // addState for the same key supersedes earlier ones on read.
            filter.limit = 1;
            filter.ascend = false;
            filter.customFilter = new APTSDBFilter.CustomFilter<TSDBPoint>() {
                @Override
                public final boolean filter(String timestamp, TSDBPoint value) {
                    // Returning true excludes a point, so any point with another uid, namespace
                    // hash or name is skipped. Two namespaces with equal hashCode cannot be told
                    // apart here.
                    return isOtherRecord(value);
                }

                private boolean isOtherRecord(TSDBPoint record) {
                    return record == null
                            || !uid.equals(record.getUid())
                            || namespace.hashCode() != record.getNamespaceHash()
                            || !name.equals(record.getName());
                }
            };
            APTSDBRecordComplete<TSDBPoint> complete = null;
            try {
                complete = proxy.queryRecordsViaOptions(filter);

            } catch (Throwable t) {
                UEPUtils.mtBizReport("tsdb_query_fail", t);
            }
            if (complete != null && complete.isOK()) {
                LinkedHashMap<String, TSDBPoint> values = complete.getValues();
                if (values != null && !values.isEmpty()) {
                    // Only the first entry is used; the loop breaks after it.
                    for (Map.Entry<String, TSDBPoint> entry : values.entrySet()) {
                        TSDBPoint record = entry.getValue();
                        if (record != null) {
                            state = record.getState();
                        }
                        LoggerFactory.getTraceLogger().debug("TSDBStateBackend", "queryRecord:" + record);
                        break;
                    }
                }
            }
        }
        return state;
    }

    @Override
    public void addState(String uid, Namespace namespace, String name, State state) {
        // Without a proxy, the state is dropped with no report.
        if (proxy == null) {
            return;
        }
        TSDBPoint point = new TSDBPoint();
        point.setUid(uid);
        point.setName(name);
        point.setNamespace(namespace);
        point.setState(state);
        LoggerFactory.getTraceLogger().debug("TSDBStateBackend", "appendPoint:" + point);
        try {
            // A new point is appended even when one with the same uid, namespace and name exists,
            // and getState then returns the newest.
            proxy.appendPoint(point);
        } catch (Throwable t) {
            UEPUtils.mtBizReport("tsdb_append_fail", t);
        }
    }

    @Override
    public void cleanState(boolean chain, String uid, Namespace namespace) {
    }

    @Override
    public void queryState(String uid, String name, long startTime, long endTime, List<StateStore.StateRecord> stateRecords) {

        if (uid == null || name == null || proxy == null) {
            return;
        }

        final APTSDBFilter filter = new APTSDBFilter();
        // No count limit applies, so the time bounds and the custom filter alone decide which
        // points come back.
        filter.limit = Integer.MAX_VALUE;
        filter.ascend = false;
        filter.beginTime = startTime;
        filter.endTime = endTime;
        // Seeding with the caller's hashes lets existing records win, and the filter adds each
        // hash it accepts. In descending order this keeps only the latest point per namespace
        // within the range.
        final Set<Integer> namespaces = new HashSet<>();
        for (StateStore.StateRecord record : stateRecords) {
            namespaces.add(record.namespace);
        }
        filter.customFilter = new APTSDBFilter.CustomFilter<TSDBPoint>() {
            @Override
            public final boolean filter(String timestamp, TSDBPoint value) {
                return isFilteredOut(timestamp, value);
            }

            private boolean isFilteredOut(String timestamp, TSDBPoint record) {
                boolean filtered = false;
                if (record == null || !uid.equals(record.getUid()) || !name.equals(record.getName())) {
                    filtered = true;
                } else {
                    // The timestamp is treated as nanoseconds and divided by 1,000,000 to give
                    // milliseconds, so 1500000000 becomes 1500. It is then compared inclusively
                    // with startTime and endTime.
                    long recordTime = Long.parseLong(timestamp) / TimeUnit.MILLISECONDS.toNanos(1);
                    if (recordTime < startTime || recordTime > endTime) {
                        filtered = true;
                    } else {
                        // The set grows as points are accepted, so which point wins for a
                        // namespace depends on the order in which the filter sees the points.
                        if (namespaces.contains(record.getNamespaceHash())) {
                            filtered = true;
                        } else {
                            namespaces.add(record.getNamespaceHash());
                        }
                    }
                }
                return filtered;
            }
        };
        APTSDBRecordComplete<TSDBPoint> complete = null;
        try {
            complete = proxy.queryRecordsViaOptions(filter);

        } catch (Throwable t) {
            UEPUtils.mtBizReport("tsdb_query_fail", t);
        } finally {
            // This runs after every query, whether it succeeded or threw, before the results are
            // read.
            APTSDBFactory.closeAPTSDBExcludeLatestProxy(config);
            LoggerFactory.getTraceLogger().debug("TSDBStateBackend", "closeAPTSDBExcludeLatestProxy");
        }
        if (complete != null && complete.isOK()) {
            LinkedHashMap<String, TSDBPoint> values = complete.getValues();
            if (values != null && !values.isEmpty()) {
                for (Map.Entry<String, TSDBPoint> entry : values.entrySet()) {
                    TSDBPoint record = entry.getValue();
                    State recordState = null;
                    if (record != null) {
                        recordState = record.getState();
                    }
                    if (recordState != null) {
                        // Records whose state could not be rebuilt, for example because a class
                        // did not resolve, are skipped.
                        stateRecords.add(new StateStore.StateRecord(record.getNamespaceHash(), recordState));
                    }
                }
            }
        }
    }

    @Override
    public List<State> queryListState(String uid, String name, int stateCount) {
        return null;
    }
}

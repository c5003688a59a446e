/*
 * Gives a job one DataSet per record class, cached in a concurrent map and bound to the job's
 * state store. onCreate must run first, because getDataSet casts the saved context to
 * RuntimeContext and reads its state store on each call.
 */
package com.alipay.mobile.uep.framework.dataset;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobContext;
import com.alipay.mobile.uep.framework.operator.RuntimeContext;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class DataSetJob<T> extends Job<T> {
    private JobContext jobContext;

    private Map<Class, DataSet> dataSets = new ConcurrentHashMap<>();

    @Override
    public void onCreate(JobContext context) {
        jobContext = context;
    }

    protected final <T> DataSet<T> getDataSet(Class<T> t) {
        @SuppressWarnings("unchecked")
        DataSet<T> result = dataSets.get(t);
        if (result == null) {
            result = new DataSet<>(t);
            dataSets.put(t, result);
        }
        // Rebinding on every call points a cached data set at whatever store the context returns
        // now.
        result.setStateStore(((RuntimeContext) jobContext).getJobStateStore());
        return result;
    }

}

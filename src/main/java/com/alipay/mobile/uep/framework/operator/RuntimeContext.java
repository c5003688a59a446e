/*
 * Extends JobContext with what an operator needs while its job runs: the job's process clock, its
 * job-level state store, stores created under a parent store, and sink, which takes finished
 * output.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.job.JobContext;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.time.TimeService;
import com.alipay.mobile.uep.sink.Sinkable;

/**
 * What a running job offers its operators.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface RuntimeContext extends JobContext {
    TimeService timerService();

    StateStore getJobStateStore();

    StateStore createStateStore(String uniqueId, StateStore parent);

    void sink(Sinkable sinkable);

    /**
     * Routes the job's watermarks back to it.
     */
    int getJobId();
}

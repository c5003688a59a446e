/*
 * Runs one Job. open sets up the state backend and the job-level state store, lets the job build
 * its pipeline on a SourceStream, and then opens the source operator. processEvent and
 * processWatermark push data into that stream. The same object is handed to the job through
 * onCreate and to the operator through openOperator, giving both access to state, the time service
 * and sinks. open must run before processEvent, processWatermark, takeSnapshot or destroy, because
 * sourceStream and stateStore are unset until then.
 */
package com.alipay.mobile.uepbiz.framework;

import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.dataset.DataSetJob;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.function.SourceFunction;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobContext;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.operator.RuntimeContext;
import com.alipay.mobile.uep.framework.operator.SourceOperator;
import com.alipay.mobile.uep.framework.state.ListState;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.StateBackend;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.state.ValueState;
import com.alipay.mobile.uep.framework.stream.StreamElement;
import com.alipay.mobile.uep.framework.time.TimeCharacteristic;
import com.alipay.mobile.uep.framework.time.TimeService;
import com.alipay.mobile.uep.framework.time.Watermark;
import com.alipay.mobile.uep.sink.Sinkable;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class JobRuntime<T> implements SourceFunction, JobContext, RuntimeContext {
    private final Job<T> job;
    private final JobOptions options;
    private SourceStream sourceStream;

    /**
     * Shared across every instance: the first runtime gets id 0 and the next gets 1. JobCluster
     * compares these ids with a Watermark's job id.
     */
    private static int jobIdCounter = 0;
    private final int jobId;
    private StateBackend stateBackend;
    private StateStore stateStore;

    public JobRuntime(Job job, JobOptions options) {
        this.job = job;
        this.jobId = jobIdCounter++;
        this.options = options;
    }

    public final void processEvent(UEPEvent uepEvent) {
        // A null from job.source drops the event. Otherwise the result moves on carrying the
        // event's own timestamp.
        T ret = job.source(uepEvent);
        if (ret != null) {
            sourceStream.emitElement(new StreamElement<>(ret, uepEvent.getTimestamp()));
        }
    }

    public final void processWatermark(long watermark) {
        // Watermarks go to the pipeline only for event-time jobs; under any other time
        // characteristic they are ignored.
        if (options.getTimeCharacteristic() == TimeCharacteristic.EventTime) {
            sourceStream.emitWatermark(watermark);
        }
    }

    public final void takeSnapshot() {
        long st = System.currentTimeMillis();
        sourceStream.takeSnapshot();
        stateStore.snapshotState();
        // The logged cost is the snapshot's wall-clock time in milliseconds.
        LoggerFactory.getTraceLogger().info("JobRuntime", "snapshot:" + job.getClass().getName() + ",cost:" + (System.currentTimeMillis() - st));
    }

    public final JobRuntime<T> open() {
        // The job name, or the class name if the name is empty, keys both the state backend and
        // the root state store.
        String jobUniqueId = options.getJobName();
        if (TextUtils.isEmpty(jobUniqueId)) {
            jobUniqueId = job.getClass().getName();
        }
        stateBackend = UEP.getEnvironment().getStateBackend(jobUniqueId, options);
        // The store exists before onCreate so the job can read its state there. The pipeline is
        // built by execute before openOperator opens it.
        stateStore = createStateStore(jobUniqueId, null);
        job.onCreate(this);
        sourceStream = new SourceStream<T>(new SourceOperator<T>(options));
        job.execute(sourceStream);
        sourceStream.openOperator(this);
        if (job instanceof DataSetJob) {
            // DataSetJob额外发送一个Watermark
            sourceStream.emitElement(new StreamElement(new Watermark()));
        }
        return this;
    }

    @Override
    public Object source(UEPEvent event) {
        return job.source(event);
    }

    /**
     * The operator is closed, then it and the job's state store are snapshotted, and only after
     * that is the job told it is destroyed.
     */
    public final void destroy() {
        LoggerFactory.getTraceLogger().debug("JobRuntime", "destroy:" + this.job.getClass().getName());
        sourceStream.closeOperator();
        sourceStream.takeSnapshot();
        stateStore.snapshotState();
        job.onDestroy();
    }

    @Override
    public TimeService timerService() {
        return UEP.getEnvironment().getTimeService();
    }

    @Override
    public StateStore getJobStateStore() {
        return stateStore;
    }

    @Override
    public StateStore createStateStore(String uniqueId, StateStore parent) {
        StateStore ret = new StateStore(uniqueId, parent);
        ret.setStateBackend(stateBackend);
        return ret;
    }

    @Override
    public void sink(Sinkable sinkable) {
        sinkable.sink();
    }

    @Override
    public Job getJob() {
        return job;
    }

    @Override
    public JobOptions getJobOptions() {
        return options;
    }

    @Override
    public <T> ListState<T> getJobListState(String uniqueId, Class<T> valueClazz) {
        return stateStore.getListState(false, uniqueId, valueClazz);
    }

    @Override
    public <T> ValueState<T> getJobValueState(String uniqueId, Class<T> valueClazz, T defValue) {
        return stateStore.getValueState(false, uniqueId, valueClazz, defValue);
    }

    @Override
    public <K, V> MapState<K, V> getJobMapState(String uniqueId, Class<K> keyClazz, Class<V> valueClazz) {
        return stateStore.getMapState(false, uniqueId, keyClazz, valueClazz);
    }

    @Override
    public void clearJobState() {
        stateStore.clearState(false, stateStore.getCurNamespace());
    }

    @Override
    public int getJobId() {
        return jobId;
    }

}

/*
 * A worker thread that feeds queued events to a set of job runtimes. Other threads call
 * enqueueEvent to fill a bounded queue, and run drains it, passing each event to dispatchEvent.
 * The run loop ends when the cluster is stopped, interrupted, or idle for idleTimeout seconds, and
 * then every job is removed. addJob, removeJob and snapshotAllJobs synchronize on the cluster
 * while changing or walking the concurrent jobRuntimes map. The stopped flag is set by interrupt,
 * by run's exit, and by removeJob when the last job leaves.
 */
package com.alipay.mobile.uepbiz.framework;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.time.Watermark;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class JobCluster extends Thread {
    /**
     * Once set, collectRunningJobs reports nothing and run leaves its loop at the next check.
     */
    private final AtomicBoolean stopped = new AtomicBoolean(false);
    private final long idleTimeout;
    private Map<Job, JobRuntime> jobRuntimes = new ConcurrentHashMap<>();
    private final BlockingQueue<UEPEvent> eventQueue;
    private final String clusterName;
    boolean statsEnabled = false;
    /**
     * Plain fields written only from run, in milliseconds, and only while statsEnabled is true.
     */
    int processingTimeTotal;
    int maxProcessingTime;

    public JobCluster(String name, int index, int queueSize, long idleTimeout) {
        super("cluster-" + index + "-" + name);
        // Capacity is at least 100: a request of 20 becomes 100, and 500 stays 500.
        queueSize = queueSize < 100 ? 100 : queueSize;
        this.eventQueue = new ArrayBlockingQueue<UEPEvent>(queueSize);
        // The idle timeout has a floor of 10; run's poll reads it as seconds.
        this.idleTimeout = idleTimeout < 10 ? 10 : idleTimeout;
        this.clusterName = name;

    }

    @Override
    public void interrupt() {
        stopped.set(true);
        super.interrupt();
        LoggerFactory.getTraceLogger().info("JobCluster", clusterName + " interrupt");
    }

    public final boolean isStopped() {
        return stopped.get();
    }

    @Override
    public void start() {
        super.start();
        LoggerFactory.getTraceLogger().info("JobCluster", clusterName + " start");
    }

    /**
     * Adds the current job keys to the caller's set, or nothing once the cluster is stopped.
     */
    public final void collectRunningJobs(Set<Job> set) {
        if (!stopped.get()) {
            set.addAll(jobRuntimes.keySet());
        }
    }

    /**
     * A job already present is left untouched. If open throws, the runtime is never stored, so the
     * job is not registered and a later addJob will try again.
     */
    public final synchronized void addJob(Job job, JobOptions jobOptions) {
        JobRuntime runtime = jobRuntimes.get(job);
        if (runtime == null) {
            runtime = new JobRuntime(job, jobOptions);
            try {
                jobRuntimes.put(job, runtime.open());
            } catch (Throwable t) {
                UEPUtils.mtBizReport("job_create_fail", job.getClass().getSimpleName(), t);
            }
        }
    }

    public final synchronized void removeJob(Job job) {
        // The snapshot is taken before destroy, and destroy runs even if the snapshot fails. A
        // failure in either is reported and the job stays removed.
        JobRuntime runtime = jobRuntimes.remove(job);
        if (runtime != null) {
            try {
                try {
                    runtime.takeSnapshot();
                } finally {
                    runtime.destroy();
                }
            } catch (Throwable t) {
                UEPUtils.mtBizReport("job_destroy_fail", job.getClass().getSimpleName(), t);
            }
        }
        // 所有作业已移除，清理Cluster
        if (jobRuntimes.isEmpty()) {
            ((EnvironmentImpl) UEP.getEnvironment()).destroyJobCluster(this.clusterName);
            stopped.set(true);
        }
    }

    public final void enqueueEvent(UEPEvent uepEvent) {
        try {
            // offer does not block. When the queue is full, every pending event is dropped, not
            // just the new one, after the thread state and queue size are reported.
            if (!eventQueue.offer(uepEvent)) {
                UEPUtils.mtBizReport("event_queue_full", this.clusterName, new Exception(getState() + "," + eventQueue.size() + ",StackTrace:" + UEPUtils.getThreadStackTrace(this)));
                eventQueue.clear();
            }
        } catch (Throwable t) {
            eventQueue.clear();
            UEPUtils.mtBizReport("send_event_fail", this.clusterName, t);
        }
    }

    @Override
    public void run() {
        try {
            while (!this.stopped.get()) {
                // Returns null when nothing arrives within idleTimeout seconds, and that idle exit
                // leads to removeAllJobs. An interrupt makes poll throw, and that is caught below.
                UEPEvent event = eventQueue.poll(idleTimeout, TimeUnit.SECONDS);
                if (event == null) {
                    break;
                }
                long timestamp = 0;
                if (statsEnabled) {
                    // 处理统计
                    timestamp = System.currentTimeMillis();
                }
                dispatchEvent(event);
                if (statsEnabled) {
                    // For example, a start at 1000 ms and an end at 1003 ms add 3 to the total.
                    int gap = (int) (System.currentTimeMillis() - timestamp);
                    processingTimeTotal += gap;
                    if (gap > maxProcessingTime) {
                        maxProcessingTime = gap;
                    }
                }
            }
        } catch (Throwable e) {
            LoggerFactory.getTraceLogger().warn("JobCluster", e);
        } finally {
            // 线程结束时移除全部Job
            removeAllJobs();
            this.stopped.set(true);
        }
    }

    private void dispatchEvent(UEPEvent event) {
        // An ordinary event goes to every runtime, and a failure in one does not stop the rest. A
        // watermark skips runtimes whose id differs; the loop stops at the break after the first
        // matching runtime handles it without throwing.
        for (JobRuntime jobRuntime : jobRuntimes.values()) {
            try {
                if (!(event instanceof Watermark)) {
                    jobRuntime.processEvent(event);
                    continue;
                }
                // 仅仅处理当前Job Watermark
                Watermark watermark = (Watermark) event;
                if (jobRuntime.getJobId() != watermark.getJobId()) {
                    continue;
                }
                jobRuntime.processWatermark(watermark.getTimestamp());
            } catch (Throwable t) {
                UEPUtils.mtBizReport("job_handle_fail", jobRuntime.getJob().getClass().getSimpleName(), t);
                continue;
            }
            break;
        }
    }

    private synchronized void removeAllJobs() {
        LoggerFactory.getTraceLogger().info("JobCluster", clusterName + " idle:" + jobRuntimes.size());
        // Removing from a ConcurrentHashMap while iterating its key set throws no
        // ConcurrentModificationException. The removeJob calls re-enter this lock, which Java
        // allows.
        for (Job job : jobRuntimes.keySet()) {
            removeJob(job);
        }
    }

    /**
     * Each job is snapshotted on its own, so one failing job still lets the others be saved.
     */
    public final synchronized void snapshotAllJobs() {
        for (JobRuntime jobRuntime : jobRuntimes.values()) {
            try {
                jobRuntime.takeSnapshot();
            } catch (Throwable t) {
                UEPUtils.mtBizReport("job_snapshot_fail", jobRuntime.getJob().getClass().getSimpleName(), t);
            }
        }
    }

}

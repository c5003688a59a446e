/*
 * Buffers or forwards incoming elements according to the job's time characteristic. Under
 * processing time, elements are forwarded at once. Under event time they wait in a priority queue
 * and are released when a watermark reaches their timestamp. A timer at the job's auto-watermark
 * interval publishes the current watermark to the environment and advances it to the largest
 * timestamp seen, going idle once no newer element has arrived; the three synchronized methods
 * share the queue and both timestamps.
 */
package com.alipay.mobile.uep.framework.operator;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.StateStore;
import com.alipay.mobile.uep.framework.stream.StreamElement;
import com.alipay.mobile.uep.framework.time.TimeCharacteristic;
import com.alipay.mobile.uep.framework.time.TimeProcessCallback;
import com.alipay.mobile.uep.framework.time.Watermark;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.Queue;
import java.util.concurrent.PriorityBlockingQueue;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class SourceOperator<T> extends Operator<T, T> implements TimeProcessCallback {

    private Queue<StreamElement<T>> queue;
    private long maxTimestamp;
    private long currentWatermark;
    private RuntimeContext runtimeCtx;
    private final JobOptions jobOptions;

    public SourceOperator(JobOptions jobOptions) {
        queue = new PriorityBlockingQueue<>();
        this.jobOptions = jobOptions;
    }

    @Override
    public void open(RuntimeContext runtimeCtx) {
        super.open(runtimeCtx);
        this.runtimeCtx = runtimeCtx;
        maxTimestamp = Long.MIN_VALUE;
        currentWatermark = Long.MIN_VALUE;
    }

    @Override
    public StateStore getStateStore() {
        // Uses the job-wide store, so operators opened below this one get it as their parent
        // store; null before open.
        return runtimeCtx != null ? runtimeCtx.getJobStateStore() : null;
    }

    @Override
    public synchronized void processElement(StreamElement<T> streamElement) {
        TimeCharacteristic tc = jobOptions.getTimeCharacteristic();
        switch (tc) {
            case EventTime:
                maxTimestamp = Math.max(maxTimestamp, streamElement.getTimestamp());
                // Once more than 4096 elements are waiting, the whole backlog is discarded and
                // reported before the new element is added.
                if (queue.size() > 4096L) {
                    queue.clear();
                    UEPUtils.mtBizReport("reach_max_queue_size", null);
                }
                queue.add(streamElement);
                // MIN_VALUE marks the idle state: the first element after idling sets the
                // watermark to the largest timestamp and arms the timer.
                if (currentWatermark == Long.MIN_VALUE) {
                    currentWatermark = maxTimestamp;
                    LoggerFactory.getTraceLogger().debug("SourceOperator", "active");
                    runtimeCtx.timerService().registerTimer(jobOptions.getAutoWatermarkInterval(), this);
                }
                break;
            case ProcessingTime:
                collect(streamElement);
                break;
        }
    }

    @Override
    public synchronized void processWatermark(long curWatermarkTs) {
        if (jobOptions.getTimeCharacteristic() == TimeCharacteristic.EventTime) {
            int queueSize = queue.size();
            long t = System.currentTimeMillis();
            StreamElement<T> element = queue.peek();
            // Releases elements from the queue head while their timestamp is at most the
            // watermark; the logged size is the count before draining.
            while (element != null && element.getTimestamp() <= curWatermarkTs) {
                collect(element);
                queue.remove(element);
                element = queue.peek();
            }
            LoggerFactory.getTraceLogger().debug("SourceOperator", "processWatermark:" + curWatermarkTs + ", queueSize:" + queueSize + ", cost:" + (System.currentTimeMillis() - t));
            // Downstream operators see the watermark only after the released elements.
            super.processWatermark(curWatermarkTs);
        }
    }

    @Override
    public void close() {
        LoggerFactory.getTraceLogger().debug("SourceOperator", "close");
        // MAX_VALUE releases everything still buffered, before super.close closes the downstream
        // operators.
        processWatermark(Long.MAX_VALUE);
        super.close();
        // Reset to the idle markers, so a later element arms the timer again.
        currentWatermark = Long.MIN_VALUE;
        maxTimestamp = Long.MIN_VALUE;
    }

    @Override
    public synchronized void onProcessingTime(long timestamp) {
        UEP.getEnvironment().injectEvent(new Watermark(runtimeCtx.getJobId(), currentWatermark));
        // Example: elements at 100 then 150 give watermark 100 and max 150; the first tick
        // publishes 100 and advances to 150 with a new timer, the next publishes 150 and, with
        // nothing newer, resets both to MIN_VALUE.
        if (currentWatermark < maxTimestamp) {
            LoggerFactory.getTraceLogger().debug("SourceOperator", "cur:" + currentWatermark + ",max:" + maxTimestamp);
            currentWatermark = maxTimestamp;
            runtimeCtx.timerService().registerTimer(jobOptions.getAutoWatermarkInterval(), this);
        } else {
            LoggerFactory.getTraceLogger().debug("SourceOperator", "cur:" + currentWatermark + ",idle");
            currentWatermark = Long.MIN_VALUE;
            maxTimestamp = Long.MIN_VALUE;
        }
    }
}

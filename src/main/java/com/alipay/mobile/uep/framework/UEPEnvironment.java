package com.alipay.mobile.uep.framework;

import android.app.Application;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.job.Job;
import com.alipay.mobile.uep.framework.job.JobOptions;
import com.alipay.mobile.uep.framework.state.StateBackend;
import com.alipay.mobile.uep.framework.time.TimeService;

/**
 * The running environment of the component: takes events in, keeps the registered jobs and hands
 * out the timer and state backends they use.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface UEPEnvironment {
    void init(Application app);

    /**
     * Asynchronous: the event is queued and handled on another thread.
     */
    void injectEvent(UEPEvent event);

    void registerJob(Job job, JobOptions jobOptions);

    void unregisterJob(Job job);

    /**
     * Returns the registered instance of exactly this class, started if no cluster holds it, or
     * null when none is registered.
     */
    <T extends Job> T runJob(Class<T> jobClass);

    TimeService getTimeService();

    /**
     * Null when the options name no backend.
     */
    StateBackend getStateBackend(String jobName, JobOptions jobOptions);
}

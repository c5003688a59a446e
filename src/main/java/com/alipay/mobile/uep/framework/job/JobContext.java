/*
 * Gives a function its job, the job's options and state shared across the whole job, in list,
 * value and map forms.
 */
package com.alipay.mobile.uep.framework.job;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.state.ListState;
import com.alipay.mobile.uep.framework.state.MapState;
import com.alipay.mobile.uep.framework.state.ValueState;

/**
 * The job and its job-wide state.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public interface JobContext {
    Job getJob();

    JobOptions getJobOptions();

    <T> ListState<T> getJobListState(String name, Class<T> clazz);

    <T> ValueState<T> getJobValueState(String name, Class<T> clazz, T defaultValue);

    <K, V> MapState<K, V> getJobMapState(String name, Class<K> keyClazz, Class<V> valueClazz);

    /**
     * Clears the job-wide state reached through the three getters above.
     */
    void clearJobState();
}

/*
 * Base of a processing job: onCreate and onDestroy are optional lifecycle hooks, source turns each
 * UEPEvent into the job's element type, and execute wires the resulting stream.
 */
package com.alipay.mobile.uep.framework.job;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPEvent;
import com.alipay.mobile.uep.framework.stream.DataStream;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public abstract class Job<T> {
    public void onCreate(JobContext context) {
    }

    public void onDestroy() {
    }

    abstract public T source(UEPEvent value);

    /**
     * 描述事件如何被处理
     * @param stream 事件流
     */
    abstract public void execute(DataStream<T> stream);
}

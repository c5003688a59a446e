package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.UEP;
import com.alipay.mobile.uep.framework.UEPEnvironment;
import com.alipay.mobile.uep.utils.UEPUtils;

/**
 * Base class of all event classes
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
        Level = "base-component")
public abstract class UEPEvent implements Parcelable {
    protected static final String TAG = "UEPEvent";
    private long timestamp; // 事件动作发生的时间戳
    private String process; // 事件动作发生的进程名(别名--logging代码中定义的别名)

    protected UEPEvent(Builder builder) {
        this.timestamp = builder.timestamp;
        // Taken from the static name cached by the builder, not from the builder instance.
        this.process = Builder.processName;
    }

    /**
     * initial an empty event
     *
     * @param tms the time to trigger event
     */
    public UEPEvent(long tms) {
        this.timestamp = tms;
    }

    protected UEPEvent() {

    }

    /**
     * get the time stamp when trigger the event
     */
    public long getTimestamp() {
        return timestamp;
    }

    /**
     * get the process where trigger the event.
     */
    public String getProcess() {
        return process;
    }

    /**
     * The base events have no type and return an empty string. Behaviors override this with their
     * builder type.
     */
    public String getType() {
        return "";
    }

    /**
     * checks the timestamp; child classes override this to add their own checks
     */
    public boolean verify() {
        // Zero or negative timestamps fail. Subclasses call this last, after their own checks.
        if (timestamp <= 0) {
            LoggerFactory.getTraceLogger().warn(TAG, "timestamp is wrong");
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer("timestamp=");
        sb.append(this.timestamp);
        sb.append(", process='").append(this.process).append('\'');
        return sb.toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as writeToParcel: the timestamp first, then the process.
     */
    protected UEPEvent(Parcel in) {
        this.timestamp = in.readLong();
        this.process = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.timestamp);
        dest.writeString(this.process);
    }

    /**
     * the builder class for UEPEvent. you can find the timestamp setter in this class
     *
     * @param <T>
     */
    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static abstract class Builder<T extends Builder<T>> {
        /**
         * Static and shared by all builder subclasses, so the process alias is looked up once, by
         * the first builder created.
         */
        protected static String processName;
        protected long timestamp;

        public Builder(long tms) {
            this.timestamp = tms;
            if (processName == null) {
                processName = LoggerFactory.getProcessInfo().getProcessAlias();
            }
        }

        public Builder(UEPEvent event) {
            // Only the timestamp is taken from the event. The process comes from the cached static
            // name.
            this(event.getTimestamp());
        }

        public T timestamp(long val) {
            this.timestamp = val;
            return (T) this;
        }

        /**
         * build and inject the event; a failed verify is only logged
         */
        public void emit() {
            try {
                UEPEnvironment env = UEP.getEnvironment();
                // Without an environment the event is not even built.
                if (env != null) {
                    UEPEvent event = build();
                    // A failed verify is only logged, and the event is still injected.
                    if (!event.verify()) {
                        LoggerFactory.getTraceLogger().error(TAG, "event verify fail!");
                    }
                    env.injectEvent(event);
                }
            } catch (Throwable e) {
                UEPUtils.mtBizReport("emit_event_fail", e);
            }
        }

        /**
         * build UEPEvent class. this function should be overridden by the child class
         */
        public abstract UEPEvent build();
    }

}

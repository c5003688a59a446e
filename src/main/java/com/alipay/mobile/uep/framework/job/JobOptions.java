/*
 * Settings for a job, built only through Builder because the constructor is private.
 * newJobOptions() starts from the builder defaults, and newJobOptions(copy) starts from an
 * existing options object. Getters expose each setting. equals and hashCode use only version,
 * backend type, time characteristic and watermark interval, so options that differ only in
 * filters, capacity, max age, unit or job name compare equal and hash alike.
 */
package com.alipay.mobile.uep.framework.job;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.framework.time.TimeCharacteristic;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class JobOptions {

    /**
     * Named unit strings; Builder.unit accepts any string, these included.
     */
    public static final String DAY_UNIT = "day";
    public static final String HOUR_UNIT = "hour";
    
    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public enum BackendType {
        BackendTypeNone,
        BackendTypeTSDB,
        BackendTypeSQLITEDB,
        BackendTypeMemory;

        /**
         * Maps a config name to a backend by exact, case-sensitive match. Unknown names give
         * BackendTypeNone, and a null name throws NullPointerException from the string switch.
         */
        public static BackendType from(String name) {
            switch (name) {
                case "TSDB":
                    return BackendTypeTSDB;
                case "SQLITEDB":
                    return BackendTypeSQLITEDB;
                case "Memory":
                    return BackendTypeMemory;
                default:
                    return BackendTypeNone;
            }
        }
    }

    private String version;

    private BackendType backendType;

    private TimeCharacteristic timeCharacteristic;

    private long autoWatermarkInterval; //ms

    private List<String> eventFilters;

    private int stateCapacity;

    private int stateMaxAge;

    private String unit;

    private String jobName;

    /**
     * Copies every builder field, so later changes to the builder's scalar settings do not affect
     * options already built.
     */
    private JobOptions(Builder builder) {
        version = builder.version;
        backendType = builder.backendType;
        stateMaxAge = builder.stateMaxAge;
        stateCapacity = builder.stateCapacity;
        timeCharacteristic = builder.timeCharacteristic;
        autoWatermarkInterval = builder.autoWatermarkInterval;
        eventFilters = builder.eventFilters;
        unit = builder.unit;
        jobName = builder.jobName;
    }

    public static Builder newJobOptions() {
        return new Builder();
    }

    public static Builder newJobOptions(JobOptions copy) {
        return new Builder(copy);
    }

    public String getVersion() {
        return version;
    }

    public int getStateMaxAge() {
        return stateMaxAge;
    }

    public BackendType getBackendType() {
        return backendType;
    }

    public TimeCharacteristic getTimeCharacteristic() {
        return timeCharacteristic;
    }

    public long getAutoWatermarkInterval() {
        return autoWatermarkInterval;
    }

    public List<String> getEventFilters() {
        return eventFilters;
    }

    public int getStateCapacity() {
        return stateCapacity;
    }

    public String getUnit() {
        return unit;
    }

    public String getJobName() {
        return jobName;
    }

    @Override
    public String toString() {
        return "JobOptions{" +
                "version='" + version + '\'' +
                ", eventFilters=" + eventFilters +
                ", backendType=" + backendType +
                ", stateCapacity=" + stateCapacity +
                ", stateMaxAge=" + stateMaxAge +
                ", timeCharacteristic=" + timeCharacteristic +
                ", autoWatermarkInterval=" + autoWatermarkInterval +
                ",jobName=" + jobName +
                ",unit=" + unit +
                '}';
    }

    @Override
    public boolean equals(Object o) {
        // Identity and exact-class checks come first, so a subclass instance never equals a
        // JobOptions.
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        JobOptions that = (JobOptions) o;

        // Version uses a null-safe equals, while the enum fields are compared by identity, which
        // is exact for enum constants.
        if (autoWatermarkInterval != that.autoWatermarkInterval) return false;
        if (version != null ? !version.equals(that.version) : that.version != null) return false;
        if (backendType != that.backendType) return false;
        return timeCharacteristic == that.timeCharacteristic;

    }

    @Override
    public int hashCode() {
        // Hashes the same four fields that equals compares, keeping equal objects at equal hashes.
        int result = version != null ? version.hashCode() : 0;
        result = 31 * result + (backendType != null ? backendType.hashCode() : 0);
        result = 31 * result + (timeCharacteristic != null ? timeCharacteristic.hashCode() : 0);
        // Folds the 64-bit interval into 32 bits by XOR of its high and low halves, the same
        // mixing as Long.hashCode.
        result = 31 * result + (int) (autoWatermarkInterval ^ (autoWatermarkInterval >>> 32));
        return result;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public final static class Builder {

        /**
         * Defaults are version 1.0.0, no backend, processing time, a 2,000 ms watermark interval,
         * capacity 1024 and max age 1; unit and jobName stay null unless set.
         */
        private String version = "1.0.0";
        private BackendType backendType = BackendType.BackendTypeNone;
        private TimeCharacteristic timeCharacteristic = TimeCharacteristic.ProcessingTime;
        private long autoWatermarkInterval = TimeUnit.SECONDS.toMillis(2);
        /**
         * Public, so callers may also edit the filter list directly before build.
         */
        public List<String> eventFilters = new ArrayList<>();
        private int stateCapacity = 1024;
        private int stateMaxAge = 1;

        private String unit;

        private String jobName;

        private Builder() {

        }

        /**
         * Takes version, backend, time characteristic, watermark interval and the filter list from
         * copy. Capacity, max age, unit and job name start again at the builder defaults.
         */
        private Builder(JobOptions copy) {
            this.version = copy.version;
            this.backendType = copy.backendType;
            this.timeCharacteristic = copy.timeCharacteristic;
            this.autoWatermarkInterval = copy.autoWatermarkInterval;
            this.eventFilters = copy.eventFilters;
        }

        /**
         * Each call creates a new JobOptions from the builder's current values, so one builder can
         * produce several option sets.
         */
        public final JobOptions build() {
            return new JobOptions(this);
        }

        public final Builder version(String val) {
            version = val;
            return this;
        }

        public final Builder unit(String val) {
            unit = val;
            return this;
        }

        public final Builder jobName(String val) {
            jobName = val;
            return this;
        }

        public final Builder backendType(BackendType val) {
            backendType = val;
            return this;
        }

        public final Builder stateCapacity(int val) {
            stateCapacity = val;
            return this;
        }

        public final Builder stateMaxAge(int val) {
            stateMaxAge = val;
            return this;
        }

        public final Builder timeCharacteristic(TimeCharacteristic val) {
            timeCharacteristic = val;
            return this;
        }

        public final Builder autoWatermarkInterval(long val) {
            autoWatermarkInterval = val;
            return this;
        }

        /**
         * Appends with no duplicate check, keeping insertion order; build hands this list itself
         * to the options.
         */
        public final Builder addEvent(String event) {
            eventFilters.add(event);
            return this;
        }

        /**
         * Adds all given names in order; a null list throws NullPointerException from addAll.
         */
        public final Builder addEvents(List<String> events) {
            eventFilters.addAll(events);
            return this;
        }

    }
}

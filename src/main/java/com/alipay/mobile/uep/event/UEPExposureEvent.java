/*
 * Records an exposure phase, a start or end state plus a visible percentage, on top of the
 * UEPAction fields. The Builder collects the state and percent and passes itself to the private
 * constructor. verify() rejects the unset state or a negative percent before deferring to the
 * superclass checks. Parceling appends both values after the superclass fields.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * this event class will be use to track exposure phase
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
        Level = "base-component")
public final class UEPExposureEvent extends UEPAction {
    public static final String BEHAVIOR_TYPE_EXPOSURE = "exposure";

    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public enum ExposureState {
        ExposureStateNone, ExposureStateStart, ExposureStateEnd
    }

    private ExposureState exposureState = ExposureState.ExposureStateNone;
    private int           exposurePercent;

    public final ExposureState getExposureState() {
        return this.exposureState;
    }

    public final int getExposurePercent() {
        return this.exposurePercent;
    }

    /**
     * Returns a fixed constant, whatever type string the builder chain holds.
     */
    @Override
    public final String getType() {
        return BEHAVIOR_TYPE_EXPOSURE;
    }

    @Override
    public final boolean verify() {
        // With the builder defaults (state None, percent -1) verify fails, so both state() and
        // percent() with a value of 0 or more are needed. There is no upper bound: a percent of
        // 150 passes.
        if (this.exposureState == ExposureState.ExposureStateNone) {
            LoggerFactory.getTraceLogger().warn(TAG, "exposureState is wrong");
            return false;
        }
        if (this.exposurePercent < 0) {
            LoggerFactory.getTraceLogger().warn(TAG, "exposurePercent is wrong");
            return false;
        }
        return super.verify();
    }

    public UEPExposureEvent() {

    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("UEPExposureEvent:");
        sb.append(super.toString());
        sb.append(", exposureState=").append(this.exposureState);
        sb.append(", exposurePercent=").append(this.exposurePercent);
        return sb.toString();
    }

    protected UEPExposureEvent(Parcel in) {
        super(in);
        // The state travels as its ordinal, so the order of the ExposureState constants must stay
        // the same on both sides.
        this.exposureState = ExposureState.values()[in.readInt()];
        this.exposurePercent = in.readInt();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.exposureState.ordinal());
        dest.writeInt(this.exposurePercent);
    }

    private UEPExposureEvent(Builder builder) {
        super(builder);
        this.exposureState = builder.state;
        this.exposurePercent = builder.percent;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static final class Builder extends UEPAction.Builder<Builder> {
        private ExposureState state   = ExposureState.ExposureStateNone;
        /**
         * -1 means no percent was given, and it makes verify() fail until percent() is called with
         * a non-negative value.
         */
        private int           percent = -1;

        public Builder(long timestamp) {
            super(timestamp, BEHAVIOR_TYPE_EXPOSURE);
        }

        public Builder(UEPExposureEvent event) {
            super(event);
            this.state = event.getExposureState();
            this.percent = event.getExposurePercent();
        }

        @Override
        public final UEPExposureEvent build() {
            return new UEPExposureEvent(this);
        }

        public final Builder state(ExposureState val) {
            this.state = val;
            return this;
        }

        public final Builder percent(int val) {
            this.percent = val;
            return this;
        }

    }

    /**
     * Android uses this to recreate events from a Parcel through the protected constructor.
     */
    public static final Parcelable.Creator<UEPExposureEvent> CREATOR = new Parcelable.Creator<UEPExposureEvent>() {

        @Override
        public final UEPExposureEvent createFromParcel(Parcel source) {
            return new UEPExposureEvent(source);
        }

        @Override
        public final UEPExposureEvent[] newArray(int size) {
            return new UEPExposureEvent[size];
        }
    };

}

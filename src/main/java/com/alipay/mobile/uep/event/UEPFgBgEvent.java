/*
 * Records a switch between foreground and background, carrying only a FgBgType beyond UEPEvent's
 * timestamp and process. It extends UEPEvent directly, so it has no page fields and its getType()
 * is UEPEvent's empty string. The inherited verify() checks only the timestamp, which lets
 * FgBgTypeNone pass. The builder stores the type for the private constructor, and parceling
 * appends the type's ordinal after the base fields.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;

import com.alipay.mobile.framework.MpaasClassInfo;

/**
 * this event class will be use to track foreground and background switches
 */
@MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
        Level = "base-component")
public final class UEPFgBgEvent extends UEPEvent {

    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static enum FgBgType {
        FgBgTypeNone("none"), FgBgTypeForeground("foreground"), FgBgTypeBackground(
                                                                                   "background");
        private String value;

        private FgBgType(String value) {
            this.value = value;
        }

        public final String value() {
            return this.value;
        }
    }

    private FgBgType fgBgType = FgBgType.FgBgTypeNone;

    public UEPFgBgEvent() {

    }

    public final FgBgType getFgBgType() {
        return this.fgBgType;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("UEPFgBgEvent:");
        sb.append(super.toString());
        sb.append(", fgBgType='").append(this.fgBgType).append('\'');
        return sb.toString();
    }

    protected UEPFgBgEvent(Parcel in) {
        super(in);
        // Reads the ordinal written by writeToParcel, so the FgBgType constants must keep their
        // order.
        this.fgBgType = FgBgType.values()[in.readInt()];
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.fgBgType.ordinal());
    }

    private UEPFgBgEvent(Builder builder) {
        super(builder);
        this.fgBgType = builder.type;
    }

    @MpaasClassInfo(ExportJarName = "unknown", Product = ":android-phone-wallet-uep",
            Level = "base-component")
    public static final class Builder extends UEPEvent.Builder<Builder> {
        /**
         * Stays FgBgTypeNone unless type() is called before build().
         */
        private FgBgType type = FgBgType.FgBgTypeNone;

        public Builder(long timestamp) {
            super(timestamp);
        }

        @Override
        public final UEPFgBgEvent build() {
            return new UEPFgBgEvent(this);
        }

        public final Builder type(FgBgType val) {
            this.type = val;
            return this;
        }
    }

    /**
     * Android reads this static field to rebuild the event from a Parcel; newArray only allocates
     * an array of nulls.
     */
    public static final Parcelable.Creator<UEPFgBgEvent> CREATOR = new Parcelable.Creator<UEPFgBgEvent>() {

        @Override
        public final UEPFgBgEvent createFromParcel(Parcel source) {
            return new UEPFgBgEvent(source);
        }

        @Override
        public final UEPFgBgEvent[] newArray(int size) {
            return new UEPFgBgEvent[size];
        }

    };
}

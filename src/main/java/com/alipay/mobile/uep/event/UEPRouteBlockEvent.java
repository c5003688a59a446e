/*
 * Models an event for a blocked route, holding the url that was blocked and an error code. It is
 * built through the nested Builder and checked by verify. It is written to and read from a Parcel
 * with the base fields first, then url and then error code.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
public final class UEPRouteBlockEvent extends UEPEvent {
    private String url;
    private String errorCode;

    /**
     * 无参数构造
     */
    public UEPRouteBlockEvent() {
    }

    public final String getUrl() {
        return url;
    }

    public final String getErrorCode() {
        return errorCode;
    }

    /**
     * Fields must be read as url and then errorCode, after the base fields, to mirror
     * writeToParcel. Swapping either side would place the error code in url.
     */
    protected UEPRouteBlockEvent(Parcel in) {
        super(in);
        this.url = in.readString();
        this.errorCode = in.readString();
    }

    @Override
    public boolean verify() {
        // Only url is required here; errorCode may stay null and the event still goes on to the
        // base check.
        if (TextUtils.isEmpty(url)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "url is empty");
            return false;
        }
        return super.verify();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPRouteBlockEvent:");
        sb.append(super.toString());
        sb.append(", url='").append(url).append('\'');
        sb.append(", errorCode='").append(errorCode).append('\'');
        return sb.toString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeString(this.errorCode);
    }

    public static final Parcelable.Creator<UEPRouteBlockEvent> CREATOR = new Parcelable.Creator<UEPRouteBlockEvent>() {
        @Override
        public final UEPRouteBlockEvent createFromParcel(Parcel in) {
            return new UEPRouteBlockEvent(in);
        }

        @Override
        public final UEPRouteBlockEvent[] newArray(int size) {
            return new UEPRouteBlockEvent[size];
        }
    };

    /**
     * Builder values are copied straight across, so a builder that never set url produces an event
     * that fails verify.
     */
    private UEPRouteBlockEvent(Builder builder) {
        super(builder);
        this.url = builder.url;
        this.errorCode = builder.errorCode;
    }

    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public static final class Builder extends UEPEvent.Builder<Builder> {
        private String url;
        private String errorCode;

        public Builder(long timestamp) {
            super(timestamp);
        }

        @Override
        public final UEPRouteBlockEvent build() {
            return new UEPRouteBlockEvent(this);
        }

        public final Builder url(String val) {
            this.url = val;
            return this;
        }

        public final Builder errorCode(String errorCode) {
            this.errorCode = errorCode;
            return this;
        }
    }
}

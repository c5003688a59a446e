/*
 * Models a push-message event that records whether a push was shown or clicked, over which
 * channel, its target url and a session id. Values are set on the nested Builder and copied across
 * by the private constructor. The Parcel constructor and writeToParcel carry the same fields
 * between processes, and verify checks the event before it is used. Both enum fields start at
 * their None constant, so an event whose type or channel was never set fails verify.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
public final class UEPPushEvent extends UEPEvent {
    /**
     * PushEventTypeNone means the type was never set, and verify rejects it. A builder must
     * therefore call eventType with one of the other constants.
     */
    private PushEventType pushEventType = PushEventType.PushEventTypeNone;
    private PushChannelType pushChannelType = PushChannelType.PushChannelTypeNone;
    private String url;
    private String sessionId;

    /**
     * Constants are parceled by their ordinal, not their name. Adding or reordering constants
     * changes what parcels written by another build decode to.
     */
    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public enum PushEventType {
        /**
         * 默认，无值
         */
        PushEventTypeNone,
        /**
         * 通知
         */
        PushEventTypeNotify,
        /**
         * 点击
         */
        PushEventTypeClick,
    }

    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public enum PushChannelType {
        /**
         * 默认，无值
         */
        PushChannelTypeNone,
        /**
         * Vendor
         */
        PushChannelTypeVendor,
        PushChannelTypeBuildIn,
        /**
         * Mix
         */
        PushChannelTypeMix,
    }

    /**
     * 无参数构造
     */
    public UEPPushEvent() {}

    public final PushEventType getPushEventType() { return pushEventType; }

    public final PushChannelType getPushChannelType() { return pushChannelType; }

    public final String getUrl() {
        return url;
    }

    public final String getSessionId() {
        return sessionId;
    }

    /**
     * 校验
     */
    @Override
    public boolean verify() {
        // The checks run in this order and stop at the first failure, logging only that one
        // warning. For example, an event with type None and an empty url logs just the
        // pushEventType warning. The base check runs only after all three local checks pass.
        if (pushEventType == PushEventType.PushEventTypeNone) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "pushEventType is wrong");
            return false;
        }
        if (pushChannelType == PushChannelType.PushChannelTypeNone) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "pushChannelType is wrong");
            return false;
        }
        if (TextUtils.isEmpty(url)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "url is empty");
            return false;
        }
        return super.verify();
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("UEPPushEvent:");
        sb.append(super.toString());
        sb.append(", pushEventType=").append(pushEventType);
        sb.append(", pushChannelType=").append(pushChannelType);
        sb.append(", url='").append(url).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        return sb.toString();
    }

    /**
     * Fields must be read in exactly the order writeToParcel writes them after the base part: url,
     * event type ordinal, channel type ordinal, then session id. An ordinal outside an enum's
     * range throws ArrayIndexOutOfBoundsException.
     */
    protected UEPPushEvent(Parcel in) {
        super(in);
        this.url = in.readString();
        this.pushEventType =
                PushEventType.values()[in.readInt()];
        this.pushChannelType =
                PushChannelType.values()[in.readInt()];
        this.sessionId = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.url);
        dest.writeInt(this.pushEventType.ordinal());
        dest.writeInt(this.pushChannelType.ordinal());
        dest.writeString(sessionId);
    }

    /**
     * This is the factory Android's Parcelable contract requires; createFromParcel rebuilds the
     * event through the protected Parcel constructor.
     */
    public static final Parcelable.Creator<UEPPushEvent> CREATOR = new Parcelable.Creator<UEPPushEvent>() {
        @Override
        public final UEPPushEvent createFromParcel(Parcel in) {
            return new UEPPushEvent(in);
        }

        @Override
        public final UEPPushEvent[] newArray(int size) {
            return new UEPPushEvent[size];
        }
    };

    /**
     * sessionId is optional, since verify never checks it; a builder that never called session
     * leaves it null.
     */
    private UEPPushEvent(Builder builder) {
        super(builder);
        this.url = builder.url;
        this.pushEventType = builder.eventType;
        this.pushChannelType = builder.channelType;
        this.sessionId = builder.session;
    }

    @MpaasClassInfo(Product = ":android-phone-wallet-uep", ExportJarName = "unknown", Level = "base-component")
    public static final class Builder extends UEPEvent.Builder<Builder> {
        private PushEventType eventType = PushEventType.PushEventTypeNone;
        private PushChannelType channelType = PushChannelType.PushChannelTypeNone;
        private String url;
        private String session;

        public Builder(long timestamp) {
            super(timestamp);
        }

        public final Builder url(String val) {
            this.url = val;
            return this;
        }

        public final Builder eventType(PushEventType val) {
            this.eventType = val;
            return this;
        }

        public final Builder channelType(PushChannelType val) {
            this.channelType = val;
            return this;
        }

        public final Builder session(String sessionId) {
            this.session = sessionId;
            return this;
        }

        @Override
        public final UEPPushEvent build() {
            return new UEPPushEvent(this);
        }
    }
}

/*
 * Describes entering the app: the entry route as an AppInType plus the page url, bundle id,
 * session id and intent component name. Instances come from the Builder, which starts appInType at
 * AppInTypeNone, or from a Parcel through CREATOR. The Parcel constructor reads fields in the same
 * order writeToParcel writes them, after the superclass fields. verify() requires a url or
 * component name, a type other than AppInTypeNone and a session id before deferring to UEPEvent's
 * own check.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public final class UEPAppInEvent extends UEPEvent {

    /**
     * Lets Android rebuild events from a Parcel; newArray only allocates an empty array of the
     * requested size.
     */
    public final static Parcelable.Creator<UEPAppInEvent> CREATOR = new Parcelable.Creator<UEPAppInEvent>() {

        @Override
        public final UEPAppInEvent createFromParcel(Parcel source) {
            return new UEPAppInEvent(source);
        }

        @Override
        public final UEPAppInEvent[] newArray(int size) {
            return new UEPAppInEvent[size];
        }
    };

    /**
     * The type of AppIn.
     *
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public enum AppInType {
        /**
         * Each constant exposes its lowercase string through value(), but parcels store the
         * ordinal, so adding or reordering constants changes which constant a written ordinal maps
         * back to.
         */
        AppInTypeNone("none"),
        AppInTypePush("push"),
        AppInTypeScheme("schema"),
        AppInTypeDesktop("desktop"),
        AppInTypeComponent("component")
        ;

        private String value;

        private AppInType(String value) {
            this.value = value;
        }

        public final String value() {
            return value;
        }
    }

    /** The url of the page. */
    private String url;

    /** AppIn type. */
    private AppInType appInType = AppInType.AppInTypeNone;

    /** The bundleId of the page. */
    private String bundleId;

    /** The sessionId of the page. */
    private String sessionId;

    /** the intent component name */
    private String componentName;

    public final String getUrl() {
        return url;
    }

    public final AppInType getAppInType() {
        return appInType;
    }

    public final String getBundleId() {
        return bundleId;
    }

    public final String getSessionId() {
        return sessionId;
    }

    public final String getComponentName() {
        return componentName;
    }

    @Override
    public final boolean verify() {
    	// Either url or componentName is enough, so an entry known only by its intent component
    	// passes. A type left at AppInTypeNone fails, as does an empty sessionId. The checks run
    	// in this order and only the first failure is logged.
    	if (TextUtils.isEmpty(url) && TextUtils.isEmpty(componentName)) {
    		LoggerFactory.getTraceLogger().warn("UEPEvent", "url is empty");
    	} else if(appInType == AppInType.AppInTypeNone){
    		LoggerFactory.getTraceLogger().warn("UEPEvent", "appInType is wrong");
    	} else if(TextUtils.isEmpty(sessionId)){
    		LoggerFactory.getTraceLogger().warn("UEPEvent", "sessionId is empty");
    	} else {
    		return super.verify();
    	}
    	return false;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("UEPAppInEvent:");
        sb.append(super.toString());
        sb.append(", appInType=").append(appInType);
        sb.append(", url='").append(url).append('\'');
        sb.append(", bundleId='").append(bundleId).append('\'');
        sb.append(", sessionId='").append(sessionId).append('\'');
        sb.append(", componentName='").append(componentName).append('\'');
        return sb.toString();
    }

    public UEPAppInEvent() {}

    protected UEPAppInEvent(Parcel in) {
        super(in);
        url = in.readString();
        // The int is the ordinal written by writeToParcel; a value outside the constant range
        // throws ArrayIndexOutOfBoundsException.
        appInType = AppInType.values()[in.readInt()];
        bundleId = in.readString();
        sessionId = in.readString();
        componentName = in.readString();
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        // ordinal() needs a non-null appInType, so a builder given type(null) produces an event
        // whose writeToParcel throws NullPointerException.
        dest.writeInt(appInType.ordinal());
        dest.writeString(bundleId);
        dest.writeString(sessionId);
        dest.writeString(componentName);
    }



    /**
     * Builder values are copied as they are; nothing is checked until verify() is called.
     */
    private UEPAppInEvent(Builder builder) {
        super(builder);
        url = builder.url;
        appInType = builder.appInType;
        bundleId = builder.bundleId;
        sessionId = builder.sessionId;
        componentName = builder.componentName;
    }



    /**
     * Builder for UEPAppInEvent.
     *
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public static final class Builder extends UEPEvent.Builder<Builder> {

        /** The url of the page. */
        private String url;

        /** App In type. */
        private AppInType appInType = AppInType.AppInTypeNone;

        /** The bundleId of the page. */
        private String bundleId;

        /** The sessionId of the page. */
        private String sessionId;

        /** the intent component name */
        private String componentName;

        /**
         * Only the timestamp is required up front; the strings stay null and appInType stays
         * AppInTypeNone until their setters run, in any order.
         */
        public Builder(long timestamp) {
            super(timestamp);
        }

        /**
         * set url of the page
         *
         * @param url
         * @return
         */
        public final Builder url(String url) {
            this.url = url;
            return this;
        }

        /**
         * set AppIn type
         *
         * @param type
         * @return
         */
        public final Builder type(AppInType type) {
            // A null type replaces the AppInTypeNone default, so verify's type check passes for
            // it.
            this.appInType = type;
            return this;
        }

        /**
         * set bundleId of the page
         *
         * @param bundleId
         * @return
         */
        public final Builder bundleId(String bundleId) {
            this.bundleId = bundleId;
            return this;
        }

        /**
         * set sessionId of the page
         *
         * @param sessionId
         * @return
         */
        public final Builder sessionId(String sessionId) {
            this.sessionId = sessionId;
            return this;
        }

        /**
         * Optional if url is filled.
         *
         * @param componentName
         * @return
         */
        public final Builder componentName(String componentName) {
            this.componentName = componentName;
            return this;
        }

        @Override
        public final UEPAppInEvent build() {
            // Each call creates a new event from the builder's current values, so one builder can
            // produce several events.
            return new UEPAppInEvent(this);
        }
    }

}

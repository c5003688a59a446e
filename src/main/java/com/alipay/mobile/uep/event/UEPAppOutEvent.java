/*
 * Describes leaving the app for another target, given by a page url, a package name and an intent
 * component name. Events come from the Builder or from a Parcel through CREATOR. The Parcel
 * constructor reads url, packageName and componentName after the superclass fields, in the order
 * writeToParcel writes them. verify() accepts an event once either url or componentName is
 * non-empty, then defers to UEPEvent.
 */
package com.alipay.mobile.uep.event;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public final class UEPAppOutEvent extends UEPEvent {

    /**
     * Lets Android recreate events from a Parcel; createFromParcel delegates to the protected
     * Parcel constructor.
     */
    public final static Parcelable.Creator<UEPAppOutEvent> CREATOR = new Parcelable.Creator<UEPAppOutEvent>() {

        @Override
        public final UEPAppOutEvent createFromParcel(Parcel source) {
            return new UEPAppOutEvent(source);
        }

        @Override
        public final UEPAppOutEvent[] newArray(int size) {
            return new UEPAppOutEvent[size];
        }
    };

    /**
     * The url of the page.
     */
    private String url;
    
    /**
     * the start app package name
     */
    private String packageName;

    /** the intent component name */
    private String componentName;

    public final String getUrl() {
        return url;
    }

    public final String getPackageName() {
        return packageName;
    }

    public final String getComponentName() {
        return componentName;
    }

    /**
     * All three fields stay null, so an instance made this way fails verify() on the url or
     * component check.
     */
    public UEPAppOutEvent() {
    }

    private UEPAppOutEvent(Builder builder){
    	super(builder);
    	url = builder.url;
    	packageName = builder.packageName;
    	componentName = builder.componentName;
    }

    @Override
    public final boolean verify() {
        // packageName plays no part here, so an event carrying only a package name fails, while a
        // component name alone is enough.
        if (TextUtils.isEmpty(url) && TextUtils.isEmpty(componentName)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "url is empty");
        } else {
            return super.verify();
        }
        return false;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("UEPAppOutEvent:");
        sb.append(super.toString());
        sb.append(", url='").append(url).append('\'');
        sb.append(", packageName='").append(packageName).append('\'');
        sb.append(", componentName='").append(componentName).append('\'');
        return sb.toString();
    }

    /**
     * These fields follow the superclass data in the stream, so their order must stay matched with
     * writeToParcel.
     */
    protected UEPAppOutEvent(Parcel in) {
        super(in);
        url = in.readString();
        packageName = in.readString();
        componentName = in.readString();

    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(url);
        dest.writeString(packageName);
        dest.writeString(componentName);
    }

    /**
     * Builder for UEPAppOutEvent.
     *
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public final static class Builder extends UEPEvent.Builder<Builder>{

        private String url;

        private String componentName;
        
        private String packageName;

        /**
         * Takes only the timestamp; url, componentName and packageName stay null until their
         * setters run.
         */
        public Builder(long timestamp){
            super(timestamp);
        }

        @Override
        public final UEPAppOutEvent build() {
            return new UEPAppOutEvent(this);
        }

        /**
         * the url of the page
         *
         * @param url
         * @return
         */
        public final Builder url(String url) {
            this.url = url;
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
        
        public final Builder packageName(String packageName){
        	this.packageName = packageName;
        	return this;
        }
    }
}

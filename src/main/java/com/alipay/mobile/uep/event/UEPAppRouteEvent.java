/*
 * Records a route into a sub-app: app id, source id, birth channel, a startup id and the raw start
 * and scene parameter maps. The Builder derives fields from those maps. startParams sets chInfo
 * and, when appId is "20000067", may replace appId from the url's query. sceneParams turns
 * fullinkSessionId into startupId through UEPUtils.genToken. Both maps are excluded from fastjson
 * serialization but still travel through Parcels, written after the four strings in the order the
 * Parcel constructor reads them.
 */
package com.alipay.mobile.uep.event;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.common.logging.api.LoggerFactory;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.utils.UEPUtils;

import java.util.HashMap;
import java.util.Map;

@MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
public final class UEPAppRouteEvent extends UEPEvent {

    /**
     * Rebuilds events from a Parcel for Android's Parcelable mechanism through the protected
     * Parcel constructor.
     */
    public final static Parcelable.Creator<UEPAppRouteEvent> CREATOR = new Parcelable.Creator<UEPAppRouteEvent>() {

        @Override
        public final UEPAppRouteEvent createFromParcel(Parcel source) {
            return new UEPAppRouteEvent(source);
        }

        @Override
        public final UEPAppRouteEvent[] newArray(int size) {
            return new UEPAppRouteEvent[size];
        }
    };

    /** subappId */
    private String appId;

    /**
     * The source for client side
     */
    private String sourceId;

    /** the birth channel of the app */
    private String chInfo;

    /** the startup id for fulllink */
    private String startupId;

    /** start params */
    @JSONField(serialize = false)
    private Map<String, String> startParams;

    /** scene params */
    @JSONField(serialize = false)
    private Map<String, String> sceneParams;

    public UEPAppRouteEvent() {}

    @Override
    public final String getType() {
        // The type is fixed to "approute", whatever type value the superclass may hold.
        return "approute";
    }

    public final String getAppId() {
        return appId;
    }

    public final String getChInfo() {
        return chInfo;
    }

    public final String getStartupId() {
        return startupId;
    }

    public final String getSourceId() {
        return sourceId;
    }

    /**
     * @return A new copy.
     */
    @JSONField(serialize = false)
    public final Map<String, String> getStartParams() {
        // A null map stays null; otherwise the caller gets a shallow HashMap copy, so changes to
        // it do not reach this event.
        return startParams == null ? null : new HashMap<String, String>(startParams);
    }

    /**
     * @return The scene params.
     */
    @JSONField(serialize = false)
    public final Map<String, String> getSceneParams() {
        // Unlike getStartParams, this returns the stored map itself, so changes made by the caller
        // show up in this event.
        return sceneParams == null ? null : sceneParams;
    }

    @Override
    public final boolean verify() {
        // Only appId is required; sourceId, chInfo, startupId and both maps may be missing.
        if (TextUtils.isEmpty(appId)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "appId is empty");
        } else {
            return super.verify();
        }
        return false;
    }

    @Override
    public final String toString() {
        StringBuffer sb = new StringBuffer("UEPAppRouteEvent:");
        sb.append(super.toString());
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", sourceId='").append(sourceId).append('\'');
        sb.append(", chInfo='").append(chInfo).append('\'');
        sb.append(", startupId='").append(startupId).append('\'');
        return sb.toString();
    }

    protected UEPAppRouteEvent(Parcel in) {
        super(in);
        appId = in.readString();
        sourceId = in.readString();
        chInfo = in.readString();
        startupId = in.readString();
        // A map written as null by writeMap reads back as null, so absent maps stay absent after
        // the round trip.
        startParams = in.readHashMap(UEPAppRouteEvent.class.getClassLoader());
        sceneParams = in.readHashMap(UEPAppRouteEvent.class.getClassLoader());
    }

    @Override
    public final void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(appId);
        dest.writeString(sourceId);
        dest.writeString(chInfo);
        dest.writeString(startupId);
        dest.writeMap(startParams);
        dest.writeMap(sceneParams);
    }

    /**
     * The maps are taken by reference, so later changes to a map handed to the builder are visible
     * in the event.
     */
    private UEPAppRouteEvent(Builder builder) {
        super(builder);
        appId = builder.appId;
        sourceId = builder.sourceId;
        chInfo = builder.chInfo;
        startupId = builder.startupId;
        startParams = builder.startParams;
        sceneParams = builder.sceneParams;
    }

    /**
     * Builder for UEPAppRouteEvent.
     *
     */
    @MpaasClassInfo(ExportJarName="unknown", Level="base-component", Product=":android-phone-wallet-uep")
    public final static class Builder extends UEPEvent.Builder<Builder> {

        /** subappId */
        private String appId;

        /**
         * The source for client side
         */
        private String sourceId;

        /** the birth channel of the app */
        private String chInfo;

        /** start params */
        private Map<String, String> startParams;

        /** for fulllink */
        private String startupId;

        /** scene params */
        private Map<String, String> sceneParams;


        /**
         * All fields start null; chInfo and startupId have no setters of their own and get values
         * only through startParams and sceneParams.
         */
        public Builder(long timestamp) {
            super(timestamp);
        }

        @Override
        public final UEPAppRouteEvent build() {
            return new UEPAppRouteEvent(this);
        }

        /**
         * the appId(sub) of the apk
         *
         * @param appId
         * @return
         */
        public final Builder appId(String appId) {
            this.appId = appId;
            return this;
        }

        /**
         * The source(id) of application (from where)
         *
         * @param sourceId
         * @return
         */
        public final Builder sourceId(String sourceId) {
            this.sourceId = sourceId;
            return this;
        }

        /**
         * start params; also takes the birth channel of the app from them
         *
         * @param startParams
         * @return
         */
        public final Builder startParams(Map<String, String> startParams) {
            // Call appId(...) before this, because the rewrite tests appId at this moment, and a
            // later appId call overwrites any value taken from the url. Example: with appId
            // "20000067" and a url whose query holds appId=123, appId becomes "123". Without that
            // query parameter appId keeps its value.
            this.startParams = startParams;
            // A null map clears startParams but keeps chInfo and appId as earlier calls set them;
            // a map without a "chInfo" key sets chInfo to null.
            if(startParams != null) {
                chInfo = startParams.get("chInfo");
                if ("20000067".equals(appId)) {
                    // Any failure while parsing the url is logged and swallowed, leaving appId
                    // unchanged.
                    try {
                        String url = startParams.get("url");
                        if (url != null) {
                            String gotAppId = Uri.parse(url).getQueryParameter("appId");
                            if (gotAppId != null)
                                appId = gotAppId;
                        }
                    } catch (Throwable e) {
                        LoggerFactory.getTraceLogger().warn("UEPEvent", e);
                    }
                }
            }
            return this;
        }

        /**
         * scene params
         *
         * @param sceneParams
         * @return
         */
        public final Builder sceneParams(Map<String, String> sceneParams) {
            this.sceneParams = sceneParams;
            if (sceneParams != null) {
                // startupId changes only when fullinkSessionId is present, and then holds the
                // token derived from it rather than the raw value. A null map or a missing key
                // keeps any earlier startupId.
                final String originalFullToken = sceneParams.get("fullinkSessionId");
                if (originalFullToken != null)
                    startupId = UEPUtils.genToken(originalFullToken);
            }
            return this;
        }
    }
}

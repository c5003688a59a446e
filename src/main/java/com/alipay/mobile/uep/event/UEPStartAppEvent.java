/*
 * Records a mini-program start (deprecated): the app id, source id, channel info, startup id, and
 * the start and scene parameter maps, which are kept out of JSON serialization. The Builder
 * derives several fields. startParams sets chInfo and may replace appId, and sceneParams turns
 * fullinkSessionId into startupId through UEPUtils.genToken. verify needs a non-empty appId.
 * Parcelling writes the parent's fields, then four strings and two maps, and reads them back in
 * that order.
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

/**
 * 用于追踪小程序的启动事件
 *
 * @deprecated
 */
@Deprecated
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public final class UEPStartAppEvent extends UEPEvent {

    /**
     * 小程序在AppCenter的Id
     */
    private String appId;

    /**
     * 来源Id
     */
    private String sourceId;

    /**
     * 渠道信息字符串
     */
    private String chInfo;

    /**
     * 启动Id
     */
    private String startupId;

    /**
     * 启动参数
     */
    @JSONField(serialize = false)
    private Map<String, String> startParams;

    /**
     * 场景参数
     */
    @JSONField(serialize = false)
    private Map<String, String> sceneParams;

    /**
     * chInfo and startupId come only from what the builder derived from the maps; they have no
     * setters of their own.
     */
    private UEPStartAppEvent(UEPStartAppEvent.Builder builder) {
        super(builder);
        appId = builder.appId;
        sourceId = builder.sourceId;
        chInfo = builder.chInfo;
        startupId = builder.startupId;
        startParams = builder.startParams;
        sceneParams = builder.sceneParams;
    }

    public UEPStartAppEvent() {
    }

    public String getAppId() {
        return appId;
    }

    public String getChInfo() {
        return chInfo;
    }

    public String getStartupId() {
        return startupId;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * Returns a new HashMap copy, so edits by the caller do not reach the event.
     */
    @JSONField(serialize = false)
    public Map<String, String> getStartParams() {
        return startParams == null ? null : new HashMap<String, String>(startParams);
    }

    /**
     * Unlike getStartParams, this returns the stored map itself, not a copy.
     */
    @JSONField(serialize = false)
    public Map<String, String> getSceneParams() {
        return sceneParams == null ? null : sceneParams;
    }

    /**
     * An empty or null appId returns false without the parent's checks.
     */
    @Override
    public boolean verify() {
        boolean verify = false;
        if (TextUtils.isEmpty(appId)) {
            LoggerFactory.getTraceLogger().warn("UEPEvent", "appId is empty");
        } else {
            verify = super.verify();
        }
        return verify;
    }

    @Override
    public String toString() {
        // The two parameter maps are left out of this text.
        final StringBuffer sb = new StringBuffer("UEPStartAppEvent:");
        sb.append(super.toString());
        sb.append(", appId='").append(appId).append('\'');
        sb.append(", sourceId='").append(sourceId).append('\'');
        sb.append(", chInfo='").append(chInfo).append('\'');
        sb.append(", startupId='").append(startupId).append('\'');
        return sb.toString();
    }

    /**
     * Reads in the same order writeToParcel writes. The maps are read with this class's class
     * loader.
     */
    protected UEPStartAppEvent(Parcel in) {
        super(in);
        appId = in.readString();
        sourceId = in.readString();
        chInfo = in.readString();
        startupId = in.readString();
        startParams = in.readHashMap(UEPStartAppEvent.class.getClassLoader());
        sceneParams = in.readHashMap(UEPStartAppEvent.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Parent fields first, to match the super(in) call in the Parcel constructor.
        super.writeToParcel(out, flags);
        out.writeString(appId);
        out.writeString(sourceId);
        out.writeString(chInfo);
        out.writeString(startupId);
        out.writeMap(startParams);
        out.writeMap(sceneParams);
    }

    public static final Parcelable.Creator<UEPStartAppEvent> CREATOR = new Parcelable.Creator<UEPStartAppEvent>() {

        public final UEPStartAppEvent createFromParcel(Parcel in) {
            return new UEPStartAppEvent(in);
        }

        public final UEPStartAppEvent[] newArray(int size) {
            return new UEPStartAppEvent[size];
        }
    };

    @MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
    public static final class Builder extends UEPEvent.Builder<UEPStartAppEvent.Builder> {

        private String appId;
        private String sourceId;
        private String chInfo;
        private String startupId;
        private Map<String, String> startParams;
        private Map<String, String> sceneParams;

        public Builder(long time) {
            super(time);
        }

        public UEPStartAppEvent.Builder appId(String val) {
            this.appId = val;
            return this;
        }

        public UEPStartAppEvent.Builder sourceId(String val) {
            this.sourceId = val;
            return this;
        }

        /**
         * chInfo is always overwritten with the "chInfo" entry, or null if it is missing. appId is
         * replaced only if it already equals "20000067", so appId() must be called before this.
         * Example: appId "20000067" and a url whose query holds appId=A1 make appId "A1". A parse
         * failure is logged and leaves appId unchanged.
         */
        public UEPStartAppEvent.Builder startParams(Map<String, String> startParams) {
            this.startParams = startParams;
            if (startParams != null) {
                chInfo = startParams.get("chInfo");
                if ("20000067".equals(appId)) {
                    try {
                        String url = startParams.get("url");
                        if (url != null) {
                            String realAppId = Uri.parse(url).getQueryParameter("appId");
                            if (realAppId != null) {
                                appId = realAppId;
                            }
                        }
                    } catch (Throwable exp) {
                        LoggerFactory.getTraceLogger().warn("UEPEvent", exp);
                    }
                }
            }
            return this;
        }

        /**
         * startupId changes only when a "fullinkSessionId" entry is present. Otherwise it keeps
         * its earlier value, which is null by default.
         */
        public UEPStartAppEvent.Builder sceneParams(Map<String, String> sceneParams) {
            this.sceneParams = sceneParams;
            if (sceneParams != null) {
                String fullinkSessionId = sceneParams.get("fullinkSessionId");
                if (fullinkSessionId != null) {
                    startupId = UEPUtils.genToken(fullinkSessionId);
                }
            }
            return this;
        }

        public UEPStartAppEvent build() {
            return new UEPStartAppEvent(this);
        }

    }
}

package com.alipay.mobile.uep.jsapi;

import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPageEvent;

import java.util.Map;

/**
 * Page data given by reportUEPData ("uep"). The plugin keeps it as the current page and builds
 * every page event of that page from it; pageType, subPageToken and spmParams come from the
 * bridge call, not from the payload.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPDataModel {

    @JSONField(name = "timestamp")
    public long timestamp;
    @JSONField(name = "appId")
    public String appId;
    @JSONField(name = "appVersion")
    public String appVersion;
    @JSONField(name = "sdkVersion")
    public String sdkVersion;
    /**
     * Page url, sent as the sub page name.
     */
    @JSONField(name = "url")
    public String url;
    @JSONField(name = "spm")
    public String spm;
    @JSONField(name = "scm")
    public String scm;
    @JSONField(name = "bizCode")
    public String bizCode;
    @JSONField(name = "combineType")
    public String combineType;
    @JSONField(name = "params")
    public Map<String, String> params;

    @JSONField(deserialize = false)
    public UEPPageEvent.PageType pageType;
    @JSONField(deserialize = false)
    public String subPageToken;
    @JSONField(deserialize = false)
    public Map<String, String> spmParams;

    @Override
    public String toString() {
        return "UEPDataModel{" +
                "timestamp=" + timestamp +
                ", appId='" + appId + '\'' +
                ", appVersion='" + appVersion + '\'' +
                ", sdkVersion='" + sdkVersion + '\'' +
                ", url='" + url + '\'' +
                ", spm='" + spm + '\'' +
                ", scm='" + scm + '\'' +
                ", bizCode='" + bizCode + '\'' +
                ", combineType='" + combineType + '\'' +
                ", pageType=" + pageType +
                ", subPageToken='" + subPageToken + '\'' +
                ", params=" + params +
                ", spmParams=" + spmParams +
                '}';
    }
}

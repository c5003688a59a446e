package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPageEvent;

import java.util.Map;

/**
 * Fields every behaviour item of handleUEPEvent carries. The plugin parses an item into the model
 * its "type" names, sets subPageToken and pageType from the bridge, then calls emit.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public abstract class UEPBaseModel {

    @JSONField(name = "timestamp")
    public long timestamp;
    @JSONField(name = "spm")
    public String spm;
    @JSONField(name = "scm")
    public String scm;
    @JSONField(name = "xpath")
    public String xpath;
    @JSONField(name = "target")
    public String target;
    @JSONField(name = "bizCode")
    public String bizCode;
    /**
     * auto, manual or mix, as UEPBehavior.CombineType values.
     */
    @JSONField(name = "combineType")
    public String combineType;
    @JSONField(name = "params")
    public Map<String, String> params;

    // Set by the plugin, not read from the item.
    @JSONField(deserialize = false)
    public String subPageToken;
    @JSONField(deserialize = false)
    public UEPPageEvent.PageType pageType;

    /**
     * Builds and emits the model's event for the given page.
     */
    public abstract void emit(Activity activity);
}

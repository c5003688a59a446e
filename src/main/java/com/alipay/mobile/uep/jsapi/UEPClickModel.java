/*
 * Carries a click item from the bridge JSON into a UEPClickEvent: fastjson fills the annotated
 * fields, the plugin adds subPageToken and pageType, and emit copies every field of this class and
 * its base into the builder, with the Activity as page, before emitting.
 */
package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPClickEvent;

import java.util.Map;

/**
 * Click behaviour parsed by the plugin's handleUEPEvent ("type":"click").
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPClickModel extends UEPBaseModel {

    @JSONField(name = "text")
    public String text;
    /**
     * Positions missing from the JSON stay -1, the event's "not set".
     */
    @JSONField(name = "xPos")
    public int xPos = -1;
    @JSONField(name = "yPos")
    public int yPos = -1;
    /**
     * Left false when the JSON has no clickable field.
     */
    @JSONField(name = "clickable")
    public boolean clickable;
    /**
     * Null when absent; emit passes it on as it is.
     */
    @JSONField(name = "accessibility")
    public Map<String, String> accessibility;

    @Override
    public void emit(Activity activity) {
        // The timestamp goes to the builder's constructor rather than a setter, and combineType
        // reaches combine as its raw text.
        new UEPClickEvent.Builder(timestamp)
                .text(text)
                .xPos(xPos)
                .yPos(yPos)
                .clickable(clickable)
                .accessibility(accessibility)
                .page(activity)
                .scm(scm)
                .spm(spm)
                .xPath(xpath)
                .target(target)
                .subPageToken(subPageToken)
                .bizCode(bizCode)
                .combine(combineType)
                .pageType(pageType)
                .params(params)
                .emit();
    }

    @Override
    public String toString() {
        // Leaves out accessibility, bizCode, combineType and pageType.
        return "UEPClickModel{" +
                "text='" + text + '\'' +
                ", xPos=" + xPos +
                ", yPos=" + yPos +
                ", clickable=" + clickable +
                ", timestamp=" + timestamp +
                ", spm='" + spm + '\'' +
                ", scm='" + scm + '\'' +
                ", subPageToken='" + subPageToken + '\'' +
                ", xpath='" + xpath + '\'' +
                ", target='" + target + '\'' +
                ", params=" + params +
                '}';
    }
}

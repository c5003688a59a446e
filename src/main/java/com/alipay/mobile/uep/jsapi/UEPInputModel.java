/*
 * Turns an input item into a UEPInputEvent: emit resolves the inputType text to a
 * UEPInputEvent.InputType, then passes that type, changed and every base field to the builder with
 * the Activity as page, and emits.
 */
package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPInputEvent;

/**
 * Input behaviour parsed by the plugin's handleUEPEvent ("type":"input"). The control kind comes
 * under "inputType", since "type" names the behaviour.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPInputModel extends UEPBaseModel {

    @JSONField(name = "inputType")
    public String inputType;    // text, textarea, select, radio, checkbox, switch
    /**
     * False when the JSON leaves it out.
     */
    @JSONField(name = "changed")
    public boolean changed;

    @Override
    public void emit(Activity activity) {
        // An unknown kind stays InputTypeNone, which the event's verify rejects.
        UEPInputEvent.InputType type = UEPInputEvent.InputType.InputTypeNone;
        // Compares the text with each constant's value(), so inputType "textarea" selects
        // whichever constant reports "textarea", if any. A null inputType matches nothing, since
        // it only ever appears as the argument of equals.
        for (UEPInputEvent.InputType each : UEPInputEvent.InputType.values()) {
            if (each.value().equals(inputType)) {
                type = each;
            }
        }
        // The timestamp goes to the builder's constructor rather than a setter.
        new UEPInputEvent.Builder(timestamp)
                .type(type)
                .changed(changed)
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
        // Leaves out bizCode, combineType and pageType.
        return "UEPInputModel{" +
                "inputType='" + inputType + '\'' +
                ", changed=" + changed +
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

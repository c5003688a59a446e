/*
 * A JS-API model whose fields are filled from JSON by the names in @JSONField, plus fields
 * inherited from UEPBaseModel. emit turns the string state into an ExposureState and builds and
 * emits a UEPExposureEvent for the given activity from this model's fields. @Keep stops code
 * shrinkers from removing or renaming the class.
 */
package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.uep.event.UEPExposureEvent;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPExposureModel extends UEPBaseModel {
    private static final String TAG = "UEPExposureModel";

    @JSONField(name = "state")
    public String state;

    /**
     * Holds 0 when the JSON has no percent, since int has no null.
     */
    @JSONField(name = "percent")
    public int percent;

    @Override
    public void emit(Activity activity) {
        UEPExposureEvent.ExposureState evtState;
        // A missing state sends no event at all; it only logs a warning.
        if (this.state == null) {
            H5Log.w(TAG, "state is null");
            return;
        }
        switch (this.state) {
            case "start":
                evtState = UEPExposureEvent.ExposureState.ExposureStateStart;
                break;
            case "end":
                evtState = UEPExposureEvent.ExposureState.ExposureStateEnd;
                break;
            // default falls through into "none", so any other string, including "Start" (matching
            // is case-sensitive), is sent as ExposureStateNone.
            default:
            case "none":
                evtState = UEPExposureEvent.ExposureState.ExposureStateNone;
                break;
        }
        new UEPExposureEvent.Builder(this.timestamp)
                .state(evtState)
                .page(activity)
                .scm(this.scm)
                .spm(this.spm)
                .xPath(this.xpath)
                .target(this.target)
                .percent(this.percent)
                .subPageToken(this.subPageToken)
                .bizCode(this.bizCode)
                .combine(this.combineType)
                .pageType(this.pageType)
                .params(this.params)
                .emit();
    }

    @Override
    public String toString() {
        // bizCode, combineType and pageType are used by emit but left out of this text.
        return "UEPExposureModel{" +
                "state='" + state + '\'' +
                ", percent=" + percent +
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

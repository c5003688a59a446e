/*
 * Holds one scroll record reported by a web page and turns it into a UEPScrollEvent. fastjson
 * fills the fields from the keys named in JSONField, and the plugin sets subPageToken and pageType
 * before calling emit.
 */
package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.uep.event.UEPScrollEvent;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPScrollModel extends UEPBaseModel {

    private static final String TAG = "UEPScrollModel";

    /**
     * Only "start" and "end" get their own scroll states; "none" and any other text become
     * ScrollStateNone.
     */
    @JSONField(name = "state")
    public String state;    // start, end, none
    /**
     * The offsets are primitives, so a key missing from the JSON leaves 0.
     */
    @JSONField(name = "xOffset")
    public int xOffset;
    @JSONField(name = "yOffset")
    public int yOffset;

    @Override
    public void emit(Activity activity) {
        // A null state emits nothing and only logs a warning.
        if (state == null) {
            H5Log.w(TAG, "state is null");
            return;
        }
        UEPScrollEvent.ScrollState scrollState;
        switch (state) {
            case "start":
                scrollState = UEPScrollEvent.ScrollState.ScrollStateStart;
                break;
            case "end":
                scrollState = UEPScrollEvent.ScrollState.ScrollStateEnd;
                break;
            case "none":
            default:
                scrollState = UEPScrollEvent.ScrollState.ScrollStateNone;
                break;
        }
        // The event takes the model's timestamp and uses the given activity as its page, so the
        // activity passed by the plugin decides which page the scroll is tied to.
        new UEPScrollEvent.Builder(timestamp)
                .state(scrollState)
                .page(activity)
                .scm(scm)
                .spm(spm)
                .xOffset(xOffset)
                .yOffset(yOffset)
                .xPath(xpath)
                .target(target)
                .bizCode(bizCode)
                .subPageToken(subPageToken)
                .combine(combineType)
                .pageType(pageType)
                .params(params)
                .emit();
    }

    /**
     * Prints the fields for logging; combineType, pageType and bizCode are left out.
     */
    @Override
    public String toString() {
        return "UEPScrollModel{" +
                "state='" + state + '\'' +
                ", xOffset=" + xOffset +
                ", yOffset=" + yOffset +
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

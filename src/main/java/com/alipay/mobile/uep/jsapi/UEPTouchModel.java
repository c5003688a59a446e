/*
 * Holds one touch record reported by a web page and turns it into a UEPTouchEvent. fastjson fills
 * the fields from the keys named in JSONField, and the plugin sets subPageToken and pageType
 * before calling emit.
 */
package com.alipay.mobile.uep.jsapi;

import android.app.Activity;
import android.support.annotation.Keep;

import com.alibaba.fastjson.annotation.JSONField;
import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.nebula.util.H5Log;
import com.alipay.mobile.uep.event.UEPTouchEvent;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
@Keep
public class UEPTouchModel extends UEPBaseModel {

    private static final String TAG = "UEPTouchModel";

    /**
     * Only "start" and "end" get their own touch states; "none" and any other text become
     * TouchEventNone.
     */
    @JSONField(name = "state")
    public String state;    // start, end, none
    /**
     * The positions are primitives, so a key missing from the JSON leaves 0.
     */
    @JSONField(name = "xPos")
    public int xPos;
    @JSONField(name = "yPos")
    public int yPos;

    @Override
    public void emit(Activity activity) {
        // A null state emits nothing and only logs a warning.
        if (state == null) {
            H5Log.w(TAG, "state is null");
            return;
        }
        UEPTouchEvent.TouchState touchState;
        switch (state) {
            case "start":
                touchState = UEPTouchEvent.TouchState.TouchEventStart;
                break;
            case "end":
                touchState = UEPTouchEvent.TouchState.TouchEventEnd;
                break;
            case "none":
            default:
                touchState = UEPTouchEvent.TouchState.TouchEventNone;
                break;
        }
        // Unlike the scroll model, the event gets no xpath or target, though toString prints them;
        // it takes the model's timestamp and the given activity as its page.
        new UEPTouchEvent.Builder(timestamp)
                .state(touchState)
                .page(activity)
                .scm(scm)
                .spm(spm)
                .xPos(xPos)
                .yPos(yPos)
                .subPageToken(subPageToken)
                .combine(combineType)
                .pageType(pageType)
                .bizCode(bizCode)
                .params(params)
                .emit();
    }

    /**
     * Prints the fields for logging; combineType, pageType and bizCode are left out.
     */
    @Override
    public String toString() {
        return "UEPTouchModel{" +
                "state='" + state + '\'' +
                ", xPos=" + xPos +
                ", yPos=" + yPos +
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

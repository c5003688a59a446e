/*
 * Records a foreground or background switch as a node under a page, keeping the event type's
 * string value as its status and showing it in toString and toPrintString.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPFgBgEvent;

@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPFgBgNode extends UEPNode<UEPFgBgEvent, UEPPageNode, UEPNode> {

    private String status;

    protected UEPFgBgNode(UEPFgBgEvent event) {
        super(UEPNodeType.NODE_TYPE_FGBG, event);
        // The status is taken once at construction, so the event's fg/bg type must be non-null
        // here.
        this.status = event.getFgBgType().value();
    }

    public String getStatus() {
        return status;
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"timestamp\":").append(getTimestamp());
        stringBuilder.append(",\"type\":\"").append(getType().value()).append("\"");
        stringBuilder.append(",\"status\":\"").append(status).append("\"");
        stringBuilder.append("}");
        return stringBuilder.toString();
    }

    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        sb.append(", status=" + status);
        return sb.toString();
    }
}

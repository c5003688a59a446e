/*
 * Records one scan event as a leaf under a page node. Code, url and link token are read from the
 * stored event on each call. toString shows the url and toPrintString shows the link token.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPScanEvent;

@MpaasClassInfo(ExportJarName = "unknown",Level = "base-component",Product = ":android-phone-wallet-uep")
public class UEPScanNode extends UEPNode<UEPScanEvent, UEPPageNode, UEPNode> {
    /**
     * UEPPageNode.handleEvent creates one of these for each scan event it receives.
     */
    protected UEPScanNode(UEPScanEvent event) {
        super(UEPNodeType.NODE_TYPE_SCAN, event);
    }

    public String getCode() {
        return event.getCode();
    }

    public String getUrl() {
        return event.getUrl();
    }

    public String getLinkToken() {
        return event.getLinkToken();
    }

    @Override
    public String toString() {
        //@formatter:off
        return "{" +
                "\"timestamp\"" + ":" + getTimestamp() + "," +
                "\"type\"" + ":\"" + getType().value() + "\"," +
                "\"url\"" + ":\"" + getUrl() + "\"" +
                "}";
        //@formatter:on
    }

    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        sb.append(", linkToken=" + getLinkToken());
        return sb.toString();
    }
}

/*
 * Records one pay event as a leaf under a page node. Order and trade numbers are read from the
 * stored event on each call, and both string forms report only the order number.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPPayEvent;

@MpaasClassInfo(ExportJarName = "unknown",Level = "base-component",Product = ":android-phone-wallet-uep")
public class UEPPayNode extends UEPNode<UEPPayEvent, UEPPageNode, UEPNode> {
    /**
     * UEPPageNode.handleEvent creates one of these for each pay event it receives.
     */
    protected UEPPayNode(UEPPayEvent event) {
        super(UEPNodeType.NODE_TYPE_PAY, event);
    }

    public String getOrderNo() {
        return event.getOrderNo();
    }

    public String getTradeNo() {
        return event.getTradeNo();
    }

    @Override
    public String toString() {
        //@formatter:off
        return "{" +
                "\"timestamp\"" + ":" + getTimestamp() + "," +
                "\"type\"" + ":\"" + getType().value() + "\"," +
                "\"orderNo\"" + ":\"" + getOrderNo() + "\"" +
                "}";
        //@formatter:on
    }

    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        sb.append(", orderNo=" + getOrderNo());
        return sb.toString();
    }
}

/*
 * Records one click under a page node. spm, scm and params are copied from the click event when
 * the node is built, while entity id and xPath are read from the event on every call. toString
 * writes a JSON-shaped line that also carries the app id and the page name, found by walking up
 * the tree. Values are appended as they are, so a null field prints as the text null inside
 * quotes.
 */
package com.alipay.mobile.uep.node;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.uep.event.UEPClickEvent;

import java.util.Map;

/**
 * UEPClickNode
 * The node about click event.
 * click node is the children node of page node
 *
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "base-component", Product = ":android-phone-wallet-uep")
public class UEPClickNode extends UEPNode<UEPClickEvent, UEPPageNode, UEPNode> {

    private String spm;
    private String scm;
    private Map<String, String> params;

    public UEPClickNode(UEPClickEvent event) {
        super(UEPNodeType.NODE_TYPE_CLICK, event);
        this.spm = event.getSpm();
        this.scm = event.getScm();
        this.params = event.getParams();
    }


    public String getSpm() {
        return spm;
    }

    public String getScm() {
        return scm;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public String getEntityId() {
        return event.getEntityId();
    }

    public String getXpath() {
        return event.getxPath();
    }

    @Override
    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("{");
        stringBuilder.append("\"timestamp\":").append(getTimestamp());
        stringBuilder.append(",\"type\":\"").append(getType().value()).append("\"");
        stringBuilder.append(",\"spm\":\"").append(spm).append("\"");
        stringBuilder.append(",\"scm\":\"").append(scm).append("\"");
        stringBuilder.append(",\"entityId\":\"").append(getEntityId()).append("\"");
        stringBuilder.append(",\"xPath\":\"").append(getXpath()).append("\"");

        // Walks up from page to scene for the scene name, and from scene to app for the app id; if
        // any link in that chain is missing, the matching value stays null.
        UEPPageNode parentNode = this.getParent();
        String pageName = null;
        String appId = null;
        if (parentNode != null) {
            pageName = parentNode.getParent() != null ? parentNode.getParent().getSceneName() : null;
            appId = (parentNode.getParent() != null && parentNode.getParent().getParent()!=null) ? parentNode.getParent().getParent().getAppId() : null;
        }
        stringBuilder.append(",\"appId\":\"").append(appId).append("\"");
        stringBuilder.append(",\"page\":\"").append(pageName).append("\"");

        stringBuilder.append("}");

        return stringBuilder.toString();
    }


    @Override
    public String toPrintString() {
        StringBuilder sb = new StringBuilder(super.toPrintString());
        String val = event.getSpm();
        // Leaves out spm and scm when they are null or empty; the values are read again from the
        // event, not from the copied fields.
        if (val != null && val.length() > 0) {
            sb.append(", spm=" + event.getSpm());
        }
        val = event.getScm();
        if (val != null && val.length() > 0) {
            sb.append(", scm=" + event.getScm());
        }
        return sb.toString();
    }
}

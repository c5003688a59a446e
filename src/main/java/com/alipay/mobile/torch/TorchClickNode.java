/*
 * Models a click step in the gPath: spm, scm and click id are fixed at construction and rendered
 * as a "C:{...}" fragment, alongside a gpathUseless flag that callers set and read.
 */
package com.alipay.mobile.torch;

import com.alipay.mobile.framework.MpaasClassInfo;

@MpaasClassInfo(ExportJarName = "unknown",  Level = "base-component", Product = ":android-phone-wallet-uep")
public class TorchClickNode extends TorchGNode{
    private String spm;
    private String scm;
    private String clickId;
    private boolean gpathUseless;

    public TorchClickNode(String spm, String scm, String clickId) {
        super(ActionType.ActionTypeClick);
        this.spm = spm;
        // A null scm is stored as "" so getDesc and equals never see null for it.
        this.scm = scm == null ? "" : scm;
        this.clickId = clickId;
    }

    @Override
    String getDesc() {
        // For spm "a.b" and clickId "c1" this yields "C:{a.b|", then the encoded scm, then "|c1}".
        return "C:{" + spm + "|" + TorchUtil.encodeScm(scm) + "|" + clickId + "}";
    }

    public String getSpm() {
        return spm;
    }

    public boolean isGpathUseless() {
        return gpathUseless;
    }

    public void setGpathUseless(boolean gpathUseless) {
        this.gpathUseless = gpathUseless;
    }

    /**
     * Compares only spm and scm, where two nulls match, so clicks differing in clickId or
     * gpathUseless are equal; the TorchClickNode parameter makes this an overload, not an override
     * of equals(Object).
     */
    public boolean equals(TorchClickNode node) {
        return node != null && equalsSafe(this.spm, node.spm) && equalsSafe(this.scm, node.scm);
    }

    private static boolean equalsSafe(String a, String b) {
        if (a == null) {
            return b == null;
        }
        return b != null && a.equals(b);
    }
}

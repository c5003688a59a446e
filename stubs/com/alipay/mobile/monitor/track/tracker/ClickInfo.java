// Stand-in for the host behavior tracker's click description (outside code that no registry serves): a plain value handed to BehaviorTracker.autoClick.
package com.alipay.mobile.monitor.track.tracker;

public class ClickInfo {
    private final String seq;
    private final String spm;
    private final String scm;
    private final String xpath;

    public ClickInfo(String seq, String spm, String scm, String xpath) {
        this.seq = seq;
        this.spm = spm;
        this.scm = scm;
        this.xpath = xpath;
    }

    public String getSeq() {
        return seq;
    }

    public String getSpm() {
        return spm;
    }

    public String getScm() {
        return scm;
    }

    public String getXpath() {
        return xpath;
    }
}

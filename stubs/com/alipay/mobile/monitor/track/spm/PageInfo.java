// Stand-in for the host SPM tracker's page record (outside code that no registry serves): SpmTrackIntegrator keeps one per started page.
package com.alipay.mobile.monitor.track.spm;

public class PageInfo {
    public String spm;
    public String scm;
    public String pageSeq;
    public boolean isEnd;
    public boolean justRpc;

    @Override
    public String toString() {
        return "PageInfo{spm=" + spm + ", scm=" + scm + ", pageSeq=" + pageSeq + ", isEnd=" + isEnd + ", justRpc=" + justRpc + "}";
    }
}

// Stand-in for the host behavior tracker's per-page record (outside code that no registry serves): holds where the page was reached from and its trace info; BehaviorTracker fills it.
package com.alipay.mobile.monitor.track.tracker;

public class UserPage {
    /** Trace data kept on the page; the component stores the page's manual torch path here. */
    public static class TraceInfo {
        private volatile String manualGPath;

        public String getManualGPath() {
            return manualGPath;
        }

        public void setManualGPath(String manualGPath) {
            this.manualGPath = manualGPath;
        }
    }

    private final PageInfo pageInfo;
    private final TraceInfo traceInfo = new TraceInfo();
    public boolean ended;

    // Sources seen by the automatic tracking: the page and click before this page started.
    public String autoPageSrc;
    public String autoClickSrc;
    public String autoClickSrcId;
    // Sources from business (SPM) tracking; bizPage is the SPM page when this page is one.
    public String bizPageSrc;
    public String bizClickSrc;
    public String bizClickSrcId;
    public String bizClickSrcScm;
    public Object bizPage;
    // Sources seen by the tracker as a whole, whatever tracked them.
    public String framePageSrc;
    public String frameClickSrc;
    public String frameClickSrcId;

    public UserPage(PageInfo pageInfo) {
        this.pageInfo = pageInfo;
    }

    public PageInfo getPageInfo() {
        return pageInfo;
    }

    public PageInfo.PageType getPageType() {
        return pageInfo.getPageType();
    }

    public TraceInfo getTraceInfo() {
        return traceInfo;
    }

    public boolean isEnded() {
        return ended;
    }

    public String getAutoPageSrc() {
        return autoPageSrc;
    }

    public String getAutoClickSrc() {
        return autoClickSrc;
    }

    public String getAutoClickSrcId() {
        return autoClickSrcId;
    }

    public String getBizPageSrc() {
        return bizPageSrc;
    }

    public String getBizClickSrc() {
        return bizClickSrc;
    }

    public String getBizClickSrcId() {
        return bizClickSrcId;
    }

    public String getBizClickSrcScm() {
        return bizClickSrcScm;
    }

    public Object getBizPage() {
        return bizPage;
    }

    public boolean hasBizPage() {
        return bizPage != null;
    }

    public String getFramePageSrc() {
        return framePageSrc;
    }

    public String getFrameClickSrc() {
        return frameClickSrc;
    }

    public String getFrameClickSrcId() {
        return frameClickSrcId;
    }
}

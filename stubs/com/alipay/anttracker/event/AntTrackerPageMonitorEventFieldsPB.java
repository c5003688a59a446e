// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Fields here are mutable public fields filled in after a no-argument construction. Classes
 * generated by Wire 1.x declare them public final, set them through a constructor, and carry a
 * DEFAULT_ constant for each scalar field; none of these constants exist in this stub.
 */
public final class AntTrackerPageMonitorEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String actionRefer;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String actionSrc;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String actionSrcScm;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String actionSrcSpm;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String appSession;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String appVersion;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String autoClickSrc;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String autoClickSrcSeq;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String autoPageSrc;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String behaviorType;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String chinfo;
    @ProtoField(tag = 12, type = Message.Datatype.INT32)
    public Integer clickCount;
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String combineType;
    @ProtoField(tag = 14, type = Message.Datatype.BOOL)
    public Boolean existManualPage;
    @ProtoField(tag = 15, type = Message.Datatype.STRING)
    public String extParams;
    @ProtoField(tag = 16, type = Message.Datatype.STRING)
    public String frameSrcClick;
    @ProtoField(tag = 17, type = Message.Datatype.STRING)
    public String frameSrcClickSeq;
    @ProtoField(tag = 18, type = Message.Datatype.STRING)
    public String frameSrcPage;
    @ProtoField(tag = 19, type = Message.Datatype.STRING)
    public String gPath;
    @ProtoField(tag = 20, type = Message.Datatype.BOOL)
    public Boolean isFirst;
    @ProtoField(tag = 21, type = Message.Datatype.STRING)
    public String manualGpath;
    @ProtoField(tag = 22, type = Message.Datatype.STRING)
    public String manualSrcClick;
    @ProtoField(tag = 23, type = Message.Datatype.STRING)
    public String manualSrcClickScm;
    @ProtoField(tag = 24, type = Message.Datatype.STRING)
    public String manualSrcClickSeq;
    @ProtoField(tag = 25, type = Message.Datatype.STRING)
    public String manualSrcPage;
    @ProtoField(tag = 26, type = Message.Datatype.STRING)
    public String pageName;
    @ProtoField(tag = 27, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 28, type = Message.Datatype.STRING)
    public String pageSeqRefer;
    @ProtoField(tag = 29, type = Message.Datatype.STRING)
    public String pageSrc;
    @ProtoField(tag = 30, type = Message.Datatype.STRING)
    public String pageSrcScm;
    @ProtoField(tag = 31, type = Message.Datatype.STRING)
    public String pageSrcSpm;
    @ProtoField(tag = 32, type = Message.Datatype.STRING)
    public String pageSubName;
    @ProtoField(tag = 33, type = Message.Datatype.STRING)
    public String pageToken;
    @ProtoField(tag = 34, type = Message.Datatype.STRING)
    public String pageTokenRefer;
    @ProtoField(tag = 35, type = Message.Datatype.STRING)
    public String pageType;
    @ProtoField(tag = 36, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 37, type = Message.Datatype.STRING)
    public String sdkVersion;
    @ProtoField(tag = 38, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 39, type = Message.Datatype.STRING)
    public String spmParams;
    @ProtoField(tag = 40, type = Message.Datatype.STRING)
    public String startUpId;
    @ProtoField(tag = 41, type = Message.Datatype.INT64)
    public Long stayTime;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerPageMonitorEventFieldsPB)) {
            return false;
        }
        AntTrackerPageMonitorEventFieldsPB o = (AntTrackerPageMonitorEventFieldsPB) other;
        return equals(actionRefer, o.actionRefer) && equals(actionSrc, o.actionSrc)
               && equals(actionSrcScm, o.actionSrcScm) && equals(actionSrcSpm, o.actionSrcSpm)
               && equals(appSession, o.appSession) && equals(appVersion, o.appVersion)
               && equals(autoClickSrc, o.autoClickSrc) && equals(autoClickSrcSeq, o.autoClickSrcSeq)
               && equals(autoPageSrc, o.autoPageSrc) && equals(behaviorType, o.behaviorType) && equals(chinfo, o.chinfo)
               && equals(clickCount, o.clickCount) && equals(combineType, o.combineType)
               && equals(existManualPage, o.existManualPage) && equals(extParams, o.extParams)
               && equals(frameSrcClick, o.frameSrcClick) && equals(frameSrcClickSeq, o.frameSrcClickSeq)
               && equals(frameSrcPage, o.frameSrcPage) && equals(gPath, o.gPath) && equals(isFirst, o.isFirst)
               && equals(manualGpath, o.manualGpath) && equals(manualSrcClick, o.manualSrcClick)
               && equals(manualSrcClickScm, o.manualSrcClickScm) && equals(manualSrcClickSeq, o.manualSrcClickSeq)
               && equals(manualSrcPage, o.manualSrcPage) && equals(pageName, o.pageName) && equals(pageSeq, o.pageSeq)
               && equals(pageSeqRefer, o.pageSeqRefer) && equals(pageSrc, o.pageSrc) && equals(pageSrcScm, o.pageSrcScm)
               && equals(pageSrcSpm, o.pageSrcSpm) && equals(pageSubName, o.pageSubName)
               && equals(pageToken, o.pageToken) && equals(pageTokenRefer, o.pageTokenRefer)
               && equals(pageType, o.pageType) && equals(scm, o.scm) && equals(sdkVersion, o.sdkVersion)
               && equals(spm, o.spm) && equals(spmParams, o.spmParams) && equals(startUpId, o.startUpId)
               && equals(stayTime, o.stayTime);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {actionRefer, actionSrc, actionSrcScm, actionSrcSpm, appSession,
                    appVersion, autoClickSrc, autoClickSrcSeq, autoPageSrc, behaviorType, chinfo, clickCount,
                    combineType, existManualPage, extParams, frameSrcClick, frameSrcClickSeq, frameSrcPage, gPath,
                    isFirst, manualGpath, manualSrcClick, manualSrcClickScm, manualSrcClickSeq, manualSrcPage,
                    pageName, pageSeq, pageSeqRefer, pageSrc, pageSrcScm, pageSrcSpm, pageSubName, pageToken,
                    pageTokenRefer, pageType, scm, sdkVersion, spm, spmParams, startUpId, stayTime}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    /**
     * Unlike a builder generated by Wire 1.x, this one has no constructor that copies fields from
     * an existing message, so each builder starts with every field null.
     */
    public static final class Builder extends Message.Builder<AntTrackerPageMonitorEventFieldsPB> {
        public String actionRefer, actionSrc, actionSrcScm, actionSrcSpm, appSession, appVersion, autoClickSrc,
                autoClickSrcSeq, autoPageSrc, behaviorType, chinfo, combineType, extParams, frameSrcClick,
                frameSrcClickSeq, frameSrcPage, gPath, manualGpath, manualSrcClick, manualSrcClickScm,
                manualSrcClickSeq, manualSrcPage, pageName, pageSeq, pageSeqRefer, pageSrc, pageSrcScm, pageSrcSpm,
                pageSubName, pageToken, pageTokenRefer, pageType, scm, sdkVersion, spm, spmParams, startUpId;
        public Integer clickCount;
        public Boolean existManualPage, isFirst;
        public Long stayTime;

        public Builder actionRefer(String v) { actionRefer = v; return this; }
        public Builder actionSrc(String v) { actionSrc = v; return this; }
        public Builder actionSrcScm(String v) { actionSrcScm = v; return this; }
        public Builder actionSrcSpm(String v) { actionSrcSpm = v; return this; }
        public Builder appSession(String v) { appSession = v; return this; }
        public Builder appVersion(String v) { appVersion = v; return this; }
        public Builder autoClickSrc(String v) { autoClickSrc = v; return this; }
        public Builder autoClickSrcSeq(String v) { autoClickSrcSeq = v; return this; }
        public Builder autoPageSrc(String v) { autoPageSrc = v; return this; }
        public Builder behaviorType(String v) { behaviorType = v; return this; }
        public Builder chinfo(String v) { chinfo = v; return this; }
        public Builder clickCount(Integer v) { clickCount = v; return this; }
        public Builder combineType(String v) { combineType = v; return this; }
        public Builder existManualPage(Boolean v) { existManualPage = v; return this; }
        public Builder extParams(String v) { extParams = v; return this; }
        public Builder frameSrcClick(String v) { frameSrcClick = v; return this; }
        public Builder frameSrcClickSeq(String v) { frameSrcClickSeq = v; return this; }
        public Builder frameSrcPage(String v) { frameSrcPage = v; return this; }
        public Builder gPath(String v) { gPath = v; return this; }
        public Builder isFirst(Boolean v) { isFirst = v; return this; }
        public Builder manualGpath(String v) { manualGpath = v; return this; }
        public Builder manualSrcClick(String v) { manualSrcClick = v; return this; }
        public Builder manualSrcClickScm(String v) { manualSrcClickScm = v; return this; }
        public Builder manualSrcClickSeq(String v) { manualSrcClickSeq = v; return this; }
        public Builder manualSrcPage(String v) { manualSrcPage = v; return this; }
        public Builder pageName(String v) { pageName = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder pageSeqRefer(String v) { pageSeqRefer = v; return this; }
        public Builder pageSrc(String v) { pageSrc = v; return this; }
        public Builder pageSrcScm(String v) { pageSrcScm = v; return this; }
        public Builder pageSrcSpm(String v) { pageSrcSpm = v; return this; }
        public Builder pageSubName(String v) { pageSubName = v; return this; }
        public Builder pageToken(String v) { pageToken = v; return this; }
        public Builder pageTokenRefer(String v) { pageTokenRefer = v; return this; }
        public Builder pageType(String v) { pageType = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder sdkVersion(String v) { sdkVersion = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder spmParams(String v) { spmParams = v; return this; }
        public Builder startUpId(String v) { startUpId = v; return this; }
        public Builder stayTime(Long v) { stayTime = v; return this; }

        @Override
        public AntTrackerPageMonitorEventFieldsPB build() {
            AntTrackerPageMonitorEventFieldsPB m = new AntTrackerPageMonitorEventFieldsPB();
            m.actionRefer = actionRefer; m.actionSrc = actionSrc; m.actionSrcScm = actionSrcScm;
            m.actionSrcSpm = actionSrcSpm; m.appSession = appSession; m.appVersion = appVersion;
            m.autoClickSrc = autoClickSrc; m.autoClickSrcSeq = autoClickSrcSeq; m.autoPageSrc = autoPageSrc;
            m.behaviorType = behaviorType; m.chinfo = chinfo; m.clickCount = clickCount; m.combineType = combineType;
            m.existManualPage = existManualPage; m.extParams = extParams; m.frameSrcClick = frameSrcClick;
            m.frameSrcClickSeq = frameSrcClickSeq; m.frameSrcPage = frameSrcPage; m.gPath = gPath; m.isFirst = isFirst;
            m.manualGpath = manualGpath; m.manualSrcClick = manualSrcClick; m.manualSrcClickScm = manualSrcClickScm;
            m.manualSrcClickSeq = manualSrcClickSeq; m.manualSrcPage = manualSrcPage; m.pageName = pageName;
            m.pageSeq = pageSeq; m.pageSeqRefer = pageSeqRefer; m.pageSrc = pageSrc; m.pageSrcScm = pageSrcScm;
            m.pageSrcSpm = pageSrcSpm; m.pageSubName = pageSubName; m.pageToken = pageToken;
            m.pageTokenRefer = pageTokenRefer; m.pageType = pageType; m.scm = scm; m.sdkVersion = sdkVersion;
            m.spm = spm; m.spmParams = spmParams; m.startUpId = startUpId; m.stayTime = stayTime;
            m.setBuilder(this);
            return m;
        }
    }
}

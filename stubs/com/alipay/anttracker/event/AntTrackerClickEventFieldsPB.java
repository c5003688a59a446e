// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire 1.x generated code, whose fields are final and set by a constructor taking the
 * Builder, build() here copies each Builder field onto a bare instance, leaving all twenty-one
 * public fields writable; the Builder also has no constructor that copies an existing message.
 */
public final class AntTrackerClickEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String accessibilityInfo;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String actionSeq;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String actionToken;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String behaviorType;
    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean clickable;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String combineType;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String controlsName;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String entityId;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String extParams;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String pageName;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String pageScm;
    @ProtoField(tag = 12, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String pageSpm;
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public String pageSubName;
    @ProtoField(tag = 15, type = Message.Datatype.STRING)
    public String pageType;
    @ProtoField(tag = 16, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 17, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 18, type = Message.Datatype.STRING)
    public String spmParams;
    @ProtoField(tag = 19, type = Message.Datatype.INT32)
    public Integer xPos;
    @ProtoField(tag = 20, type = Message.Datatype.STRING)
    public String xpath;
    @ProtoField(tag = 21, type = Message.Datatype.INT32)
    public Integer yPos;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerClickEventFieldsPB)) {
            return false;
        }
        AntTrackerClickEventFieldsPB o = (AntTrackerClickEventFieldsPB) other;
        return equals(accessibilityInfo, o.accessibilityInfo) && equals(actionSeq, o.actionSeq)
               && equals(actionToken, o.actionToken) && equals(behaviorType, o.behaviorType)
               && equals(clickable, o.clickable) && equals(combineType, o.combineType)
               && equals(controlsName, o.controlsName) && equals(entityId, o.entityId) && equals(extParams, o.extParams)
               && equals(pageName, o.pageName) && equals(pageScm, o.pageScm) && equals(pageSeq, o.pageSeq)
               && equals(pageSpm, o.pageSpm) && equals(pageSubName, o.pageSubName) && equals(pageType, o.pageType)
               && equals(scm, o.scm) && equals(spm, o.spm) && equals(spmParams, o.spmParams) && equals(xPos, o.xPos)
               && equals(xpath, o.xpath) && equals(yPos, o.yPos);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {accessibilityInfo, actionSeq, actionToken, behaviorType, clickable,
                    combineType, controlsName, entityId, extParams, pageName, pageScm, pageSeq, pageSpm,
                    pageSubName, pageType, scm, spm, spmParams, xPos, xpath, yPos}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerClickEventFieldsPB> {
        public String accessibilityInfo, actionSeq, actionToken, behaviorType, combineType, controlsName, entityId,
                extParams, pageName, pageScm, pageSeq, pageSpm, pageSubName, pageType, scm, spm, spmParams, xpath;
        public Boolean clickable;
        public Integer xPos, yPos;

        public Builder accessibilityInfo(String v) { accessibilityInfo = v; return this; }
        public Builder actionSeq(String v) { actionSeq = v; return this; }
        public Builder actionToken(String v) { actionToken = v; return this; }
        public Builder behaviorType(String v) { behaviorType = v; return this; }
        public Builder clickable(Boolean v) { clickable = v; return this; }
        public Builder combineType(String v) { combineType = v; return this; }
        public Builder controlsName(String v) { controlsName = v; return this; }
        public Builder entityId(String v) { entityId = v; return this; }
        public Builder extParams(String v) { extParams = v; return this; }
        public Builder pageName(String v) { pageName = v; return this; }
        public Builder pageScm(String v) { pageScm = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder pageSpm(String v) { pageSpm = v; return this; }
        public Builder pageSubName(String v) { pageSubName = v; return this; }
        public Builder pageType(String v) { pageType = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder spmParams(String v) { spmParams = v; return this; }
        public Builder xPos(Integer v) { xPos = v; return this; }
        public Builder xpath(String v) { xpath = v; return this; }
        public Builder yPos(Integer v) { yPos = v; return this; }

        @Override
        public AntTrackerClickEventFieldsPB build() {
            AntTrackerClickEventFieldsPB m = new AntTrackerClickEventFieldsPB();
            m.accessibilityInfo = accessibilityInfo; m.actionSeq = actionSeq; m.actionToken = actionToken;
            m.behaviorType = behaviorType; m.clickable = clickable; m.combineType = combineType;
            m.controlsName = controlsName; m.entityId = entityId; m.extParams = extParams; m.pageName = pageName;
            m.pageScm = pageScm; m.pageSeq = pageSeq; m.pageSpm = pageSpm; m.pageSubName = pageSubName;
            m.pageType = pageType; m.scm = scm; m.spm = spm; m.spmParams = spmParams; m.xPos = xPos; m.xpath = xpath;
            m.yPos = yPos;
            m.setBuilder(this);
            return m;
        }
    }
}

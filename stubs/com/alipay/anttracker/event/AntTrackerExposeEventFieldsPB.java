// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire 1.x generated code, whose fields are final and set by a constructor taking the
 * Builder, build() here copies each Builder field onto a bare instance, leaving all eighteen
 * public fields writable; the Builder also has no constructor that copies an existing message.
 */
public final class AntTrackerExposeEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String behaviorType;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String combineType;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String entityId;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer exposeCount;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String exposePercent;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String exposeSeq;
    @ProtoField(tag = 7, type = Message.Datatype.INT64)
    public Long exposeTime;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String exposeToken;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String extParams;
    @ProtoField(tag = 10, type = Message.Datatype.BOOL)
    public Boolean isFirst;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String pageName;
    @ProtoField(tag = 12, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String pageSubName;
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public String pageType;
    @ProtoField(tag = 15, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 16, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 17, type = Message.Datatype.STRING)
    public String spmParams;
    @ProtoField(tag = 18, type = Message.Datatype.STRING)
    public String xpath;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerExposeEventFieldsPB)) {
            return false;
        }
        AntTrackerExposeEventFieldsPB o = (AntTrackerExposeEventFieldsPB) other;
        return equals(behaviorType, o.behaviorType) && equals(combineType, o.combineType)
               && equals(entityId, o.entityId) && equals(exposeCount, o.exposeCount)
               && equals(exposePercent, o.exposePercent) && equals(exposeSeq, o.exposeSeq)
               && equals(exposeTime, o.exposeTime) && equals(exposeToken, o.exposeToken)
               && equals(extParams, o.extParams) && equals(isFirst, o.isFirst) && equals(pageName, o.pageName)
               && equals(pageSeq, o.pageSeq) && equals(pageSubName, o.pageSubName) && equals(pageType, o.pageType)
               && equals(scm, o.scm) && equals(spm, o.spm) && equals(spmParams, o.spmParams) && equals(xpath, o.xpath);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {behaviorType, combineType, entityId, exposeCount, exposePercent,
                    exposeSeq, exposeTime, exposeToken, extParams, isFirst, pageName, pageSeq, pageSubName,
                    pageType, scm, spm, spmParams, xpath}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerExposeEventFieldsPB> {
        public String behaviorType, combineType, entityId, exposePercent, exposeSeq, exposeToken, extParams, pageName,
                pageSeq, pageSubName, pageType, scm, spm, spmParams, xpath;
        public Integer exposeCount;
        public Long exposeTime;
        public Boolean isFirst;

        public Builder behaviorType(String v) { behaviorType = v; return this; }
        public Builder combineType(String v) { combineType = v; return this; }
        public Builder entityId(String v) { entityId = v; return this; }
        public Builder exposeCount(Integer v) { exposeCount = v; return this; }
        public Builder exposePercent(String v) { exposePercent = v; return this; }
        public Builder exposeSeq(String v) { exposeSeq = v; return this; }
        public Builder exposeTime(Long v) { exposeTime = v; return this; }
        public Builder exposeToken(String v) { exposeToken = v; return this; }
        public Builder extParams(String v) { extParams = v; return this; }
        public Builder isFirst(Boolean v) { isFirst = v; return this; }
        public Builder pageName(String v) { pageName = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder pageSubName(String v) { pageSubName = v; return this; }
        public Builder pageType(String v) { pageType = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder spmParams(String v) { spmParams = v; return this; }
        public Builder xpath(String v) { xpath = v; return this; }

        @Override
        public AntTrackerExposeEventFieldsPB build() {
            AntTrackerExposeEventFieldsPB m = new AntTrackerExposeEventFieldsPB();
            m.behaviorType = behaviorType; m.combineType = combineType; m.entityId = entityId;
            m.exposeCount = exposeCount; m.exposePercent = exposePercent; m.exposeSeq = exposeSeq;
            m.exposeTime = exposeTime; m.exposeToken = exposeToken; m.extParams = extParams; m.isFirst = isFirst;
            m.pageName = pageName; m.pageSeq = pageSeq; m.pageSubName = pageSubName; m.pageType = pageType; m.scm = scm;
            m.spm = spm; m.spmParams = spmParams; m.xpath = xpath;
            m.setBuilder(this);
            return m;
        }
    }
}

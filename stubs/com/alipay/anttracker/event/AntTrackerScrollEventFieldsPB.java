// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerScrollEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String behaviorType;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String extParams;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long offsetX;
    @ProtoField(tag = 4, type = Message.Datatype.INT64)
    public Long offsetY;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String pageName;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String pageSubName;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String scrollSeq;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String scrollToken;
    @ProtoField(tag = 11, type = Message.Datatype.INT64)
    public Long speedX;
    @ProtoField(tag = 12, type = Message.Datatype.INT64)
    public Long speedY;
    @ProtoField(tag = 13, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public String xpath;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerScrollEventFieldsPB)) {
            return false;
        }
        AntTrackerScrollEventFieldsPB o = (AntTrackerScrollEventFieldsPB) other;
        return equals(behaviorType, o.behaviorType) && equals(extParams, o.extParams) && equals(offsetX, o.offsetX)
               && equals(offsetY, o.offsetY) && equals(pageName, o.pageName) && equals(pageSeq, o.pageSeq)
               && equals(pageSubName, o.pageSubName) && equals(scm, o.scm) && equals(scrollSeq, o.scrollSeq)
               && equals(scrollToken, o.scrollToken) && equals(speedX, o.speedX) && equals(speedY, o.speedY)
               && equals(spm, o.spm) && equals(xpath, o.xpath);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {behaviorType, extParams, offsetX, offsetY, pageName, pageSeq,
                    pageSubName, scm, scrollSeq, scrollToken, speedX, speedY, spm, xpath}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    /**
     * Unlike a Wire-generated builder, this one has no constructor that starts from an existing
     * message.
     */
    public static final class Builder extends Message.Builder<AntTrackerScrollEventFieldsPB> {
        public String behaviorType, extParams, pageName, pageSeq, pageSubName, scm, scrollSeq, scrollToken, spm, xpath;
        public Long offsetX, offsetY, speedX, speedY;

        public Builder behaviorType(String v) { behaviorType = v; return this; }
        public Builder extParams(String v) { extParams = v; return this; }
        public Builder offsetX(Long v) { offsetX = v; return this; }
        public Builder offsetY(Long v) { offsetY = v; return this; }
        public Builder pageName(String v) { pageName = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder pageSubName(String v) { pageSubName = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder scrollSeq(String v) { scrollSeq = v; return this; }
        public Builder scrollToken(String v) { scrollToken = v; return this; }
        public Builder speedX(Long v) { speedX = v; return this; }
        public Builder speedY(Long v) { speedY = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder xpath(String v) { xpath = v; return this; }

        @Override
        public AntTrackerScrollEventFieldsPB build() {
            // The fields are set one by one after the no-argument constructor and are not final,
            // so they can still change after build(), whereas Wire passes the builder to a
            // constructor and makes the fields final.
            AntTrackerScrollEventFieldsPB m = new AntTrackerScrollEventFieldsPB();
            m.behaviorType = behaviorType; m.extParams = extParams; m.offsetX = offsetX; m.offsetY = offsetY;
            m.pageName = pageName; m.pageSeq = pageSeq; m.pageSubName = pageSubName; m.scm = scm;
            m.scrollSeq = scrollSeq; m.scrollToken = scrollToken; m.speedX = speedX; m.speedY = speedY; m.spm = spm;
            m.xpath = xpath;
            m.setBuilder(this);
            return m;
        }
    }
}

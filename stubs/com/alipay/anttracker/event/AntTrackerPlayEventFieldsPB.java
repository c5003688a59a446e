// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerPlayEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String behaviorType;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long endMediaTime;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String entityId;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String extParams;
    @ProtoField(tag = 5, type = Message.Datatype.BOOL)
    public Boolean isDrag;
    @ProtoField(tag = 6, type = Message.Datatype.BOOL)
    public Boolean isReplay;
    @ProtoField(tag = 7, type = Message.Datatype.BOOL)
    public Boolean isSuccessed;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String manualGpath;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String mediaSrc;
    @ProtoField(tag = 10, type = Message.Datatype.STRING)
    public String pageName;
    @ProtoField(tag = 11, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 12, type = Message.Datatype.STRING)
    public String pageSubName;
    @ProtoField(tag = 13, type = Message.Datatype.INT64)
    public Long playDuration;
    @ProtoField(tag = 14, type = Message.Datatype.STRING)
    public String playScene;
    @ProtoField(tag = 15, type = Message.Datatype.STRING)
    public String playSeq;
    @ProtoField(tag = 16, type = Message.Datatype.FLOAT)
    public Float playSpeed;
    @ProtoField(tag = 17, type = Message.Datatype.STRING)
    public String playToken;
    @ProtoField(tag = 18, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 19, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 20, type = Message.Datatype.INT64)
    public Long startMediaTime;
    @ProtoField(tag = 21, type = Message.Datatype.INT64)
    public Long totalMediaTime;
    @ProtoField(tag = 22, type = Message.Datatype.STRING)
    public String xpath;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerPlayEventFieldsPB)) {
            return false;
        }
        AntTrackerPlayEventFieldsPB o = (AntTrackerPlayEventFieldsPB) other;
        return equals(behaviorType, o.behaviorType) && equals(endMediaTime, o.endMediaTime)
               && equals(entityId, o.entityId) && equals(extParams, o.extParams) && equals(isDrag, o.isDrag)
               && equals(isReplay, o.isReplay) && equals(isSuccessed, o.isSuccessed)
               && equals(manualGpath, o.manualGpath) && equals(mediaSrc, o.mediaSrc) && equals(pageName, o.pageName)
               && equals(pageSeq, o.pageSeq) && equals(pageSubName, o.pageSubName)
               && equals(playDuration, o.playDuration) && equals(playScene, o.playScene) && equals(playSeq, o.playSeq)
               && equals(playSpeed, o.playSpeed) && equals(playToken, o.playToken) && equals(scm, o.scm)
               && equals(spm, o.spm) && equals(startMediaTime, o.startMediaTime)
               && equals(totalMediaTime, o.totalMediaTime) && equals(xpath, o.xpath);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {behaviorType, endMediaTime, entityId, extParams, isDrag, isReplay,
                    isSuccessed, manualGpath, mediaSrc, pageName, pageSeq, pageSubName, playDuration, playScene,
                    playSeq, playSpeed, playToken, scm, spm, startMediaTime, totalMediaTime, xpath}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    /**
     * Unlike a Wire-generated builder, this one has no constructor that starts from an existing
     * message, so a message can't be copied back into a builder here.
     */
    public static final class Builder extends Message.Builder<AntTrackerPlayEventFieldsPB> {
        public String behaviorType, entityId, extParams, manualGpath, mediaSrc, pageName, pageSeq, pageSubName,
                playScene, playSeq, playToken, scm, spm, xpath;
        public Long endMediaTime, playDuration, startMediaTime, totalMediaTime;
        public Boolean isDrag, isReplay, isSuccessed;
        public Float playSpeed;

        public Builder behaviorType(String v) { behaviorType = v; return this; }
        public Builder endMediaTime(Long v) { endMediaTime = v; return this; }
        public Builder entityId(String v) { entityId = v; return this; }
        public Builder extParams(String v) { extParams = v; return this; }
        public Builder isDrag(Boolean v) { isDrag = v; return this; }
        public Builder isReplay(Boolean v) { isReplay = v; return this; }
        public Builder isSuccessed(Boolean v) { isSuccessed = v; return this; }
        public Builder manualGpath(String v) { manualGpath = v; return this; }
        public Builder mediaSrc(String v) { mediaSrc = v; return this; }
        public Builder pageName(String v) { pageName = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder pageSubName(String v) { pageSubName = v; return this; }
        public Builder playDuration(Long v) { playDuration = v; return this; }
        public Builder playScene(String v) { playScene = v; return this; }
        public Builder playSeq(String v) { playSeq = v; return this; }
        public Builder playSpeed(Float v) { playSpeed = v; return this; }
        public Builder playToken(String v) { playToken = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder startMediaTime(Long v) { startMediaTime = v; return this; }
        public Builder totalMediaTime(Long v) { totalMediaTime = v; return this; }
        public Builder xpath(String v) { xpath = v; return this; }

        @Override
        public AntTrackerPlayEventFieldsPB build() {
            // The fields are set one by one after the no-argument constructor and are not final,
            // so they can still change after build(), whereas Wire passes the builder to a
            // constructor and makes the fields final.
            AntTrackerPlayEventFieldsPB m = new AntTrackerPlayEventFieldsPB();
            m.behaviorType = behaviorType; m.endMediaTime = endMediaTime; m.entityId = entityId;
            m.extParams = extParams; m.isDrag = isDrag; m.isReplay = isReplay; m.isSuccessed = isSuccessed;
            m.manualGpath = manualGpath; m.mediaSrc = mediaSrc; m.pageName = pageName; m.pageSeq = pageSeq;
            m.pageSubName = pageSubName; m.playDuration = playDuration; m.playScene = playScene; m.playSeq = playSeq;
            m.playSpeed = playSpeed; m.playToken = playToken; m.scm = scm; m.spm = spm;
            m.startMediaTime = startMediaTime; m.totalMediaTime = totalMediaTime; m.xpath = xpath;
            m.setBuilder(this);
            return m;
        }
    }
}

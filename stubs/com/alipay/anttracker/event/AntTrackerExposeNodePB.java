// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire 1.x generated code, whose fields are final and set by a constructor taking the
 * Builder, build() here assigns these public, non-final fields on a bare instance, and the Builder
 * cannot be made from an existing message.
 */
public final class AntTrackerExposeNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String entityId;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer exposeCount;
    @ProtoField(tag = 3, type = Message.Datatype.INT32)
    public Integer exposePercent;
    @ProtoField(tag = 4, type = Message.Datatype.INT32)
    public Integer exposeTime;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String params;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 8, type = Message.Datatype.INT64)
    public Long timestamp;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerExposeNodePB)) {
            return false;
        }
        AntTrackerExposeNodePB o = (AntTrackerExposeNodePB) other;
        return equals(entityId, o.entityId) && equals(exposeCount, o.exposeCount)
               && equals(exposePercent, o.exposePercent) && equals(exposeTime, o.exposeTime) && equals(params, o.params)
               && equals(scm, o.scm) && equals(spm, o.spm) && equals(timestamp, o.timestamp);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {entityId, exposeCount, exposePercent, exposeTime, params, scm, spm,
                    timestamp}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerExposeNodePB> {
        public String entityId, params, scm, spm;
        public Integer exposeCount, exposePercent, exposeTime;
        public Long timestamp;

        public Builder entityId(String v) { entityId = v; return this; }
        public Builder exposeCount(Integer v) { exposeCount = v; return this; }
        public Builder exposePercent(Integer v) { exposePercent = v; return this; }
        public Builder exposeTime(Integer v) { exposeTime = v; return this; }
        public Builder params(String v) { params = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }

        @Override
        public AntTrackerExposeNodePB build() {
            AntTrackerExposeNodePB m = new AntTrackerExposeNodePB();
            m.entityId = entityId; m.exposeCount = exposeCount; m.exposePercent = exposePercent;
            m.exposeTime = exposeTime; m.params = params; m.scm = scm; m.spm = spm; m.timestamp = timestamp;
            m.setBuilder(this);
            return m;
        }
    }
}

// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire 1.x generated code, whose fields are final and set by a constructor taking the
 * Builder, build() here assigns these public, non-final fields, and the Builder cannot be made
 * from an existing message.
 */
public final class AntTrackerClickNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String entityId;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String params;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long timestamp;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String xPath;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerClickNodePB)) {
            return false;
        }
        AntTrackerClickNodePB o = (AntTrackerClickNodePB) other;
        return equals(entityId, o.entityId) && equals(params, o.params) && equals(scm, o.scm) && equals(spm, o.spm)
               && equals(timestamp, o.timestamp) && equals(xPath, o.xPath);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {entityId, params, scm, spm, timestamp, xPath}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerClickNodePB> {
        public String entityId, params, scm, spm, xPath;
        public Long timestamp;

        public Builder entityId(String v) { entityId = v; return this; }
        public Builder params(String v) { params = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }
        public Builder xPath(String v) { xPath = v; return this; }

        @Override
        public AntTrackerClickNodePB build() {
            AntTrackerClickNodePB m = new AntTrackerClickNodePB();
            m.entityId = entityId; m.params = params; m.scm = scm; m.spm = spm; m.timestamp = timestamp;
            m.xPath = xPath;
            m.setBuilder(this);
            return m;
        }
    }
}

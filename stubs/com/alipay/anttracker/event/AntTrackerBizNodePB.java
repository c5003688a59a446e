// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;
import okio.ByteString;

public final class AntTrackerBizNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.BYTES)
    public ByteString bizData;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String bizId;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerBizNodePB)) {
            return false;
        }
        AntTrackerBizNodePB o = (AntTrackerBizNodePB) other;
        return equals(bizData, o.bizData) && equals(bizId, o.bizId);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {bizData, bizId}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerBizNodePB> {
        public ByteString bizData;
        public String bizId;

        public Builder bizData(ByteString v) { bizData = v; return this; }
        public Builder bizId(String v) { bizId = v; return this; }

        @Override
        public AntTrackerBizNodePB build() {
            AntTrackerBizNodePB m = new AntTrackerBizNodePB();
            m.bizData = bizData; m.bizId = bizId;
            m.setBuilder(this);
            return m;
        }
    }
}

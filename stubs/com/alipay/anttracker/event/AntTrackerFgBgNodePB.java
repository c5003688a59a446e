// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerFgBgNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String status;
    @ProtoField(tag = 2, type = Message.Datatype.INT64)
    public Long timestamp;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerFgBgNodePB)) {
            return false;
        }
        AntTrackerFgBgNodePB o = (AntTrackerFgBgNodePB) other;
        return equals(status, o.status) && equals(timestamp, o.timestamp);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {status, timestamp}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerFgBgNodePB> {
        public String status;
        public Long timestamp;

        public Builder status(String v) { status = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }

        @Override
        public AntTrackerFgBgNodePB build() {
            AntTrackerFgBgNodePB m = new AntTrackerFgBgNodePB();
            m.status = status; m.timestamp = timestamp;
            m.setBuilder(this);
            return m;
        }
    }
}

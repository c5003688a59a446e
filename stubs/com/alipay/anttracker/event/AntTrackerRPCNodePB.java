// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerRPCNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String operation;
    @ProtoField(tag = 2, type = Message.Datatype.INT32)
    public Integer statusCode;
    @ProtoField(tag = 3, type = Message.Datatype.INT64)
    public Long timestamp;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String traceId;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerRPCNodePB)) {
            return false;
        }
        AntTrackerRPCNodePB o = (AntTrackerRPCNodePB) other;
        return equals(operation, o.operation) && equals(statusCode, o.statusCode) && equals(timestamp, o.timestamp)
               && equals(traceId, o.traceId);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {operation, statusCode, timestamp, traceId}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerRPCNodePB> {
        public String operation, traceId;
        public Integer statusCode;
        public Long timestamp;

        public Builder operation(String v) { operation = v; return this; }
        public Builder statusCode(Integer v) { statusCode = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }
        public Builder traceId(String v) { traceId = v; return this; }

        @Override
        public AntTrackerRPCNodePB build() {
            // The fields are set after the no-argument constructor and stay writable after
            // build(), unlike Wire's generated code, which builds through a constructor with final
            // fields.
            AntTrackerRPCNodePB m = new AntTrackerRPCNodePB();
            m.operation = operation; m.statusCode = statusCode; m.timestamp = timestamp; m.traceId = traceId;
            m.setBuilder(this);
            return m;
        }
    }
}

// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.common;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Unlike Wire 1.x generated code, whose fields are final and set by a constructor taking the
 * Builder, build() here assigns these public, non-final fields on a bare instance, so they stay
 * writable; the Builder also has no constructor that copies a message.
 */
public final class AntTrackerCommonFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String appId;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String bizGroup;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String bizType;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String eventId;
    @ProtoField(tag = 5, type = Message.Datatype.INT64)
    public Long eventTime;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String eventType;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerCommonFieldsPB)) {
            return false;
        }
        AntTrackerCommonFieldsPB o = (AntTrackerCommonFieldsPB) other;
        return equals(appId, o.appId) && equals(bizGroup, o.bizGroup) && equals(bizType, o.bizType)
               && equals(eventId, o.eventId) && equals(eventTime, o.eventTime) && equals(eventType, o.eventType);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {appId, bizGroup, bizType, eventId, eventTime, eventType}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerCommonFieldsPB> {
        public String appId, bizGroup, bizType, eventId, eventType;
        public Long eventTime;

        public Builder appId(String v) { appId = v; return this; }
        public Builder bizGroup(String v) { bizGroup = v; return this; }
        public Builder bizType(String v) { bizType = v; return this; }
        public Builder eventId(String v) { eventId = v; return this; }
        public Builder eventTime(Long v) { eventTime = v; return this; }
        public Builder eventType(String v) { eventType = v; return this; }

        @Override
        public AntTrackerCommonFieldsPB build() {
            AntTrackerCommonFieldsPB m = new AntTrackerCommonFieldsPB();
            m.appId = appId; m.bizGroup = bizGroup; m.bizType = bizType; m.eventId = eventId; m.eventTime = eventTime;
            m.eventType = eventType;
            m.setBuilder(this);
            return m;
        }
    }
}

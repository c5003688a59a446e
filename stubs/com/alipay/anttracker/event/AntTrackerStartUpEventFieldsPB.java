// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerStartUpEventFieldsPB extends Message {

    /**
     * Unlike Wire-generated fields, which are final and set once through the message's
     * constructor, these stay assignable after build.
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String bundleId;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String componentName;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String startUpId;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String startUpType;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String startUpUrl;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerStartUpEventFieldsPB)) {
            return false;
        }
        AntTrackerStartUpEventFieldsPB o = (AntTrackerStartUpEventFieldsPB) other;
        return equals(bundleId, o.bundleId) && equals(componentName, o.componentName) && equals(startUpId, o.startUpId)
               && equals(startUpType, o.startUpType) && equals(startUpUrl, o.startUpUrl);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {bundleId, componentName, startUpId, startUpType, startUpUrl}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    /**
     * Only an empty Builder is offered here; Wire-generated builders also have a constructor that
     * copies the fields of an existing message.
     */
    public static final class Builder extends Message.Builder<AntTrackerStartUpEventFieldsPB> {
        public String bundleId, componentName, startUpId, startUpType, startUpUrl;

        public Builder bundleId(String v) { bundleId = v; return this; }
        public Builder componentName(String v) { componentName = v; return this; }
        public Builder startUpId(String v) { startUpId = v; return this; }
        public Builder startUpType(String v) { startUpType = v; return this; }
        public Builder startUpUrl(String v) { startUpUrl = v; return this; }

        @Override
        public AntTrackerStartUpEventFieldsPB build() {
            AntTrackerStartUpEventFieldsPB m = new AntTrackerStartUpEventFieldsPB();
            m.bundleId = bundleId; m.componentName = componentName; m.startUpId = startUpId;
            m.startUpType = startUpType; m.startUpUrl = startUpUrl;
            m.setBuilder(this);
            return m;
        }
    }
}

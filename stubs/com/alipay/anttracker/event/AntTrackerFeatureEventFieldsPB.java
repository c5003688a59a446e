// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

/**
 * Fields here are mutable public fields filled in after a no-argument construction. Classes
 * generated by Wire 1.x instead declare public final fields set through a constructor, and add a
 * DEFAULT_ constant for each scalar field; this stub has no such constants.
 */
public final class AntTrackerFeatureEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String sceneCode;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String triggerType;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerFeatureEventFieldsPB)) {
            return false;
        }
        AntTrackerFeatureEventFieldsPB o = (AntTrackerFeatureEventFieldsPB) other;
        return equals(sceneCode, o.sceneCode) && equals(triggerType, o.triggerType);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {sceneCode, triggerType}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerFeatureEventFieldsPB> {
        public String sceneCode, triggerType;

        public Builder sceneCode(String v) { sceneCode = v; return this; }
        public Builder triggerType(String v) { triggerType = v; return this; }

        @Override
        public AntTrackerFeatureEventFieldsPB build() {
            AntTrackerFeatureEventFieldsPB m = new AntTrackerFeatureEventFieldsPB();
            m.sceneCode = sceneCode; m.triggerType = triggerType;
            m.setBuilder(this);
            return m;
        }
    }
}

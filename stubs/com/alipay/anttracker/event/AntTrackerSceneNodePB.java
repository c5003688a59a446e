// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

public final class AntTrackerSceneNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String name;
    @ProtoField(tag = 2, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerPageNodePB.class)
    public List<AntTrackerPageNodePB> pageList;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String pkgId;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String referPageSeq;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String type;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerSceneNodePB)) {
            return false;
        }
        AntTrackerSceneNodePB o = (AntTrackerSceneNodePB) other;
        return equals(name, o.name) && equals(pageList, o.pageList) && equals(pkgId, o.pkgId)
               && equals(referPageSeq, o.referPageSeq) && equals(type, o.type);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {name, pageList, pkgId, referPageSeq, type}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerSceneNodePB> {
        public String name, pkgId, referPageSeq, type;
        public List<AntTrackerPageNodePB> pageList;

        public Builder name(String v) { name = v; return this; }
        public Builder pageList(List<AntTrackerPageNodePB> v) { pageList = v; return this; }
        public Builder pkgId(String v) { pkgId = v; return this; }
        public Builder referPageSeq(String v) { referPageSeq = v; return this; }
        public Builder type(String v) { type = v; return this; }

        @Override
        public AntTrackerSceneNodePB build() {
            AntTrackerSceneNodePB m = new AntTrackerSceneNodePB();
            // The list is stored as passed, with no null check and no copy, so later changes to
            // the caller's list show in the message; Wire's generated code instead keeps an
            // unmodifiable copy.
            m.name = name; m.pageList = pageList; m.pkgId = pkgId; m.referPageSeq = referPageSeq; m.type = type;
            m.setBuilder(this);
            return m;
        }
    }
}

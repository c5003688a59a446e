// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * sceneList is kept exactly as passed and a null one hashes as 0, unlike Wire 1.x generated code,
 * which rejects null elements in the Builder setter, stores an unmodifiable copy and hashes a null
 * repeated field as 1; the fields here are also non-final.
 */
public final class AntTrackerAppNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String appId;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String referPageSeq;
    @ProtoField(tag = 3, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerSceneNodePB.class)
    public List<AntTrackerSceneNodePB> sceneList;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String sceneParams;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String startParams;
    @ProtoField(tag = 6, type = Message.Datatype.INT64)
    public Long timestamp;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerAppNodePB)) {
            return false;
        }
        AntTrackerAppNodePB o = (AntTrackerAppNodePB) other;
        return equals(appId, o.appId) && equals(referPageSeq, o.referPageSeq) && equals(sceneList, o.sceneList)
               && equals(sceneParams, o.sceneParams) && equals(startParams, o.startParams)
               && equals(timestamp, o.timestamp);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {appId, referPageSeq, sceneList, sceneParams, startParams, timestamp}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerAppNodePB> {
        public String appId, referPageSeq, sceneParams, startParams;
        public List<AntTrackerSceneNodePB> sceneList;
        public Long timestamp;

        public Builder appId(String v) { appId = v; return this; }
        public Builder referPageSeq(String v) { referPageSeq = v; return this; }
        public Builder sceneList(List<AntTrackerSceneNodePB> v) { sceneList = v; return this; }
        public Builder sceneParams(String v) { sceneParams = v; return this; }
        public Builder startParams(String v) { startParams = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }

        @Override
        public AntTrackerAppNodePB build() {
            AntTrackerAppNodePB m = new AntTrackerAppNodePB();
            m.appId = appId; m.referPageSeq = referPageSeq; m.sceneList = sceneList; m.sceneParams = sceneParams;
            m.startParams = startParams; m.timestamp = timestamp;
            m.setBuilder(this);
            return m;
        }
    }
}

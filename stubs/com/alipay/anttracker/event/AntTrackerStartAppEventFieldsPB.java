// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerStartAppEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String appId;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String appSession;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String chInfo;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String gPath;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String referAppSession;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String sceneParams;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String sourceId;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String startParams;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String startUpId;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerStartAppEventFieldsPB)) {
            return false;
        }
        AntTrackerStartAppEventFieldsPB o = (AntTrackerStartAppEventFieldsPB) other;
        return equals(appId, o.appId) && equals(appSession, o.appSession) && equals(chInfo, o.chInfo)
               && equals(gPath, o.gPath) && equals(referAppSession, o.referAppSession)
               && equals(sceneParams, o.sceneParams) && equals(sourceId, o.sourceId)
               && equals(startParams, o.startParams) && equals(startUpId, o.startUpId);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {appId, appSession, chInfo, gPath, referAppSession, sceneParams,
                    sourceId, startParams, startUpId}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    /**
     * Unlike a Wire-generated builder, this one has no constructor that starts from an existing
     * message.
     */
    public static final class Builder extends Message.Builder<AntTrackerStartAppEventFieldsPB> {
        public String appId, appSession, chInfo, gPath, referAppSession, sceneParams, sourceId, startParams, startUpId;

        public Builder appId(String v) { appId = v; return this; }
        public Builder appSession(String v) { appSession = v; return this; }
        public Builder chInfo(String v) { chInfo = v; return this; }
        public Builder gPath(String v) { gPath = v; return this; }
        public Builder referAppSession(String v) { referAppSession = v; return this; }
        public Builder sceneParams(String v) { sceneParams = v; return this; }
        public Builder sourceId(String v) { sourceId = v; return this; }
        public Builder startParams(String v) { startParams = v; return this; }
        public Builder startUpId(String v) { startUpId = v; return this; }

        @Override
        public AntTrackerStartAppEventFieldsPB build() {
            // The fields are set one by one after the no-argument constructor and are not final,
            // so they can still change after build(), whereas Wire passes the builder to a
            // constructor and makes the fields final.
            AntTrackerStartAppEventFieldsPB m = new AntTrackerStartAppEventFieldsPB();
            m.appId = appId; m.appSession = appSession; m.chInfo = chInfo; m.gPath = gPath;
            m.referAppSession = referAppSession; m.sceneParams = sceneParams; m.sourceId = sourceId;
            m.startParams = startParams; m.startUpId = startUpId;
            m.setBuilder(this);
            return m;
        }
    }
}

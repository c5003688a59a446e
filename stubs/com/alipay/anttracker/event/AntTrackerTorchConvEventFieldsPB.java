// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerTorchConvEventFieldsPB extends Message {

    /**
     * Unlike Wire-generated fields, which are final and set once through the message's
     * constructor, these stay assignable after build.
     */
    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String api;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String bizName;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String convParams;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String convType;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String gPath;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String gPathId;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String pageId;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String rpcTraceId;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerTorchConvEventFieldsPB)) {
            return false;
        }
        AntTrackerTorchConvEventFieldsPB o = (AntTrackerTorchConvEventFieldsPB) other;
        return equals(api, o.api) && equals(bizName, o.bizName) && equals(convParams, o.convParams)
               && equals(convType, o.convType) && equals(gPath, o.gPath) && equals(gPathId, o.gPathId)
               && equals(pageId, o.pageId) && equals(rpcTraceId, o.rpcTraceId);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {api, bizName, convParams, convType, gPath, gPathId, pageId, rpcTraceId}) {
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
    public static final class Builder extends Message.Builder<AntTrackerTorchConvEventFieldsPB> {
        public String api, bizName, convParams, convType, gPath, gPathId, pageId, rpcTraceId;

        public Builder api(String v) { api = v; return this; }
        public Builder bizName(String v) { bizName = v; return this; }
        public Builder convParams(String v) { convParams = v; return this; }
        public Builder convType(String v) { convType = v; return this; }
        public Builder gPath(String v) { gPath = v; return this; }
        public Builder gPathId(String v) { gPathId = v; return this; }
        public Builder pageId(String v) { pageId = v; return this; }
        public Builder rpcTraceId(String v) { rpcTraceId = v; return this; }

        @Override
        public AntTrackerTorchConvEventFieldsPB build() {
            AntTrackerTorchConvEventFieldsPB m = new AntTrackerTorchConvEventFieldsPB();
            m.api = api; m.bizName = bizName; m.convParams = convParams; m.convType = convType; m.gPath = gPath;
            m.gPathId = gPathId; m.pageId = pageId; m.rpcTraceId = rpcTraceId;
            m.setBuilder(this);
            return m;
        }
    }
}

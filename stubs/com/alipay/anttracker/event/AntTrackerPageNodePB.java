// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.List;

/**
 * Fields here are mutable public fields filled in after a no-argument construction. Classes
 * generated by Wire 1.x declare them public final, set them through a constructor, and carry
 * DEFAULT_ constants for scalar fields; none exist in this stub.
 */
public final class AntTrackerPageNodePB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerBizNodePB.class)
    public List<AntTrackerBizNodePB> bizNodeList;
    @ProtoField(tag = 2, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerClickNodePB.class)
    public List<AntTrackerClickNodePB> clickList;
    @ProtoField(tag = 3, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerExposeNodePB.class)
    public List<AntTrackerExposeNodePB> exposeList;
    @ProtoField(tag = 4, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerFgBgNodePB.class)
    public List<AntTrackerFgBgNodePB> fgbgList;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String params;
    @ProtoField(tag = 7, type = Message.Datatype.MESSAGE, label = Message.Label.REPEATED,
            messageType = AntTrackerRPCNodePB.class)
    public List<AntTrackerRPCNodePB> rpcList;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String scm;
    @ProtoField(tag = 9, type = Message.Datatype.STRING)
    public String spm;
    @ProtoField(tag = 10, type = Message.Datatype.INT32)
    public Integer stayTime;
    @ProtoField(tag = 11, type = Message.Datatype.INT64)
    public Long timestamp;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerPageNodePB)) {
            return false;
        }
        AntTrackerPageNodePB o = (AntTrackerPageNodePB) other;
        return equals(bizNodeList, o.bizNodeList) && equals(clickList, o.clickList) && equals(exposeList, o.exposeList)
               && equals(fgbgList, o.fgbgList) && equals(pageSeq, o.pageSeq) && equals(params, o.params)
               && equals(rpcList, o.rpcList) && equals(scm, o.scm) && equals(spm, o.spm) && equals(stayTime, o.stayTime)
               && equals(timestamp, o.timestamp);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {bizNodeList, clickList, exposeList, fgbgList, pageSeq, params, rpcList,
                    scm, spm, stayTime, timestamp}) {
                result = result * 37 + (f != null ? f.hashCode() : 0);
            }
            hashCode = result;
        }
        return result;
    }

    public static final class Builder extends Message.Builder<AntTrackerPageNodePB> {
        public List<AntTrackerBizNodePB> bizNodeList;
        public List<AntTrackerClickNodePB> clickList;
        public List<AntTrackerExposeNodePB> exposeList;
        public List<AntTrackerFgBgNodePB> fgbgList;
        public String pageSeq, params, scm, spm;
        public List<AntTrackerRPCNodePB> rpcList;
        public Integer stayTime;
        public Long timestamp;

        /**
         * Repeated-field setters generated by Wire 1.x pass the list through checkForNulls, which
         * rejects null elements; these setters store the list as given, with no check.
         */
        public Builder bizNodeList(List<AntTrackerBizNodePB> v) { bizNodeList = v; return this; }
        public Builder clickList(List<AntTrackerClickNodePB> v) { clickList = v; return this; }
        public Builder exposeList(List<AntTrackerExposeNodePB> v) { exposeList = v; return this; }
        public Builder fgbgList(List<AntTrackerFgBgNodePB> v) { fgbgList = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder params(String v) { params = v; return this; }
        public Builder rpcList(List<AntTrackerRPCNodePB> v) { rpcList = v; return this; }
        public Builder scm(String v) { scm = v; return this; }
        public Builder spm(String v) { spm = v; return this; }
        public Builder stayTime(Integer v) { stayTime = v; return this; }
        public Builder timestamp(Long v) { timestamp = v; return this; }

        @Override
        public AntTrackerPageNodePB build() {
            AntTrackerPageNodePB m = new AntTrackerPageNodePB();
            // Wire 1.x generated code copies each repeated list into an unmodifiable list and
            // turns a null list into an empty one. Here the builder's list reference is stored as
            // is, so a null list stays null and later changes to that list show through in the
            // message.
            m.bizNodeList = bizNodeList; m.clickList = clickList; m.exposeList = exposeList; m.fgbgList = fgbgList;
            m.pageSeq = pageSeq; m.params = params; m.rpcList = rpcList; m.scm = scm; m.spm = spm;
            m.stayTime = stayTime; m.timestamp = timestamp;
            m.setBuilder(this);
            return m;
        }
    }
}

// Stand-in for a host tracker Wire message (outside code no registry serves): public fields, plus the Builder Wire 1.8 needs.
package com.alipay.anttracker.event;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

public final class AntTrackerPayEventFieldsPB extends Message {

    @ProtoField(tag = 1, type = Message.Datatype.STRING)
    public String gPath;
    @ProtoField(tag = 2, type = Message.Datatype.STRING)
    public String linkToken;
    @ProtoField(tag = 3, type = Message.Datatype.STRING)
    public String manualGpath;
    @ProtoField(tag = 4, type = Message.Datatype.STRING)
    public String manualPageId;
    @ProtoField(tag = 5, type = Message.Datatype.STRING)
    public String orderNo;
    @ProtoField(tag = 6, type = Message.Datatype.STRING)
    public String pageSeq;
    @ProtoField(tag = 7, type = Message.Datatype.STRING)
    public String paySession;
    @ProtoField(tag = 8, type = Message.Datatype.STRING)
    public String tradeNo;

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof AntTrackerPayEventFieldsPB)) {
            return false;
        }
        AntTrackerPayEventFieldsPB o = (AntTrackerPayEventFieldsPB) other;
        return equals(gPath, o.gPath) && equals(linkToken, o.linkToken) && equals(manualGpath, o.manualGpath)
               && equals(manualPageId, o.manualPageId) && equals(orderNo, o.orderNo) && equals(pageSeq, o.pageSeq)
               && equals(paySession, o.paySession) && equals(tradeNo, o.tradeNo);
    }

    /** Fields folded in tag order, times 37, a null as 0; cached in the inherited hashCode field. */
    @Override
    public int hashCode() {
        int result = hashCode;
        if (result == 0) {
            for (Object f : new Object[] {gPath, linkToken, manualGpath, manualPageId, orderNo, pageSeq,
                    paySession, tradeNo}) {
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
    public static final class Builder extends Message.Builder<AntTrackerPayEventFieldsPB> {
        public String gPath, linkToken, manualGpath, manualPageId, orderNo, pageSeq, paySession, tradeNo;

        public Builder gPath(String v) { gPath = v; return this; }
        public Builder linkToken(String v) { linkToken = v; return this; }
        public Builder manualGpath(String v) { manualGpath = v; return this; }
        public Builder manualPageId(String v) { manualPageId = v; return this; }
        public Builder orderNo(String v) { orderNo = v; return this; }
        public Builder pageSeq(String v) { pageSeq = v; return this; }
        public Builder paySession(String v) { paySession = v; return this; }
        public Builder tradeNo(String v) { tradeNo = v; return this; }

        @Override
        public AntTrackerPayEventFieldsPB build() {
            // The fields are set one by one after the no-argument constructor and are not final,
            // so they can still change after build(), whereas Wire passes the builder to a
            // constructor and makes the fields final.
            AntTrackerPayEventFieldsPB m = new AntTrackerPayEventFieldsPB();
            m.gPath = gPath; m.linkToken = linkToken; m.manualGpath = manualGpath; m.manualPageId = manualPageId;
            m.orderNo = orderNo; m.pageSeq = pageSeq; m.paySession = paySession; m.tradeNo = tradeNo;
            m.setBuilder(this);
            return m;
        }
    }
}
